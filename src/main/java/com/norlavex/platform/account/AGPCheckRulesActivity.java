/*
 * Shows the agreement and privacy policy text from PlatformConfig in two scrollable views, with
 * buttons for the full policy and for accepting. Accepting stores the acceptance through
 * PlatformConfig.acceptTerms, starts the sign-in screen and finishes. Closing or pressing back
 * reports onLoginCancel to the login listener, if one is set, and finishes. The two public refresh
 * methods re-read the current config text and can be called again after it changes.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.SdkHelper;

/**
 * Terms screen shown before the first sign-in. It shows the agreement and the privacy policy as
 * they arrive from the passport host; accepting keeps the acceptance and goes on to sign-in,
 * closing cancels the login.
 */
public class AGPCheckRulesActivity extends AGPBaseActivity implements View.OnClickListener {
    private ImageButton ibCheckRulesClose;
    private TextView tvCheckRulesAgreement;
    private TextView tvCheckRulesPolicy;
    private Button btnCheckRulesPolicy;
    private Button btnCheckRulesAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * No intent extras are read; all content comes from PlatformConfig.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_checkrules_layout);
        ibCheckRulesClose = findViewById(R.id.ib_checkrules_close);
        ibCheckRulesClose.setOnClickListener(this);
        tvCheckRulesAgreement = findViewById(R.id.tv_checkrules_agreement);
        tvCheckRulesAgreement.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvCheckRulesPolicy = findViewById(R.id.tv_checkrules_policy);
        tvCheckRulesPolicy.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnCheckRulesPolicy = findViewById(R.id.btn_checkrules_policy);
        btnCheckRulesPolicy.setOnClickListener(this);
        btnCheckRulesAccept = findViewById(R.id.btn_checkrules_accept);
        btnCheckRulesAccept.setOnClickListener(this);
    }

    @Override
    protected void changeUI(View v) {
        // Both views get whatever PlatformConfig holds right now. A text that is still empty stays
        // empty until the matching refresh method runs.
        refreshAgreement();
        refreshOperationPolicy();
    }

    public void refreshAgreement() {
        tvCheckRulesAgreement.setText(PlatformConfig.agreementContent);
    }

    public void refreshOperationPolicy() {
        tvCheckRulesPolicy.setText(PlatformConfig.policyContent);
    }

    @Override
    protected void handleResultFromPlatform(int group, int requestAction, int responseAction, String message) {
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibCheckRulesClose)) {
            onPressCross();
        } else if (v.equals(btnCheckRulesPolicy)) {
            // The policy screen opens on top without finishing this one, so closing it returns
            // here.
            startActivity(new Intent(this, AGPPolicyActivity.class));
        } else if (v.equals(btnCheckRulesAccept)) {
            // Acceptance is stored before sign-in starts, and finish drops this screen from the
            // back stack, so back from sign-in does not return to the terms.
            PlatformConfig.acceptTerms(this);
            startActivity(new Intent(this, AGPSignInActivity.class));
            finish();
        }
    }

    @Override
    protected void onPressCross() {
        // The listener is optional. With none set, the screen only closes and no cancel is
        // reported.
        if (SdkHelper.getInstance().getLoginListener() != null) {
            SdkHelper.getInstance().getLoginListener().onLoginCancel();
        }
        finish();
    }
}
