/*
 * Shows PlatformConfig.agreementContent in a scrollable text view with a close button. changeUI
 * reads the flag set in initData and the views found in initViews, so it relies on both having run
 * first. The back key and the close button both finish the screen.
 */
package com.norlavex.platform.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.PlatformConfig;

/**
 * Shows the user agreement from the sign-in and bind screens; the extra isHideRootBG draws the
 * root transparent.
 */
public class AGPAgreementActivity extends AGPBaseActivity implements View.OnClickListener {
    private LinearLayout llAgreementRoot;
    private ImageButton ibAgreementClose;
    private TextView tvAgreementContent;
    private boolean isHideRootBg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // Defaults to false, so without the extra the layout's own background stays.
        isHideRootBg = getIntent().getBooleanExtra("isHideRootBG", false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_agreement_layout);
        llAgreementRoot = findViewById(R.id.ll_agreement_root);
        ibAgreementClose = findViewById(R.id.ib_agreement_close);
        ibAgreementClose.setOnClickListener(this);
        tvAgreementContent = findViewById(R.id.tv_agreement_content);
        // The agreement scrolls inside the text view itself, with no ScrollView around it.
        tvAgreementContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    protected void changeUI(View v) {
        if (isHideRootBg) {
            llAgreementRoot.setBackgroundColor(Color.TRANSPARENT);
        }
        // The text is read when changeUI runs, so a later change to the config field is not shown
        // until changeUI runs again.
        tvAgreementContent.setText(PlatformConfig.agreementContent);
    }

    @Override
    protected void handleResultFromPlatform(int group, int requestAction, int responseAction, String message) {
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view this listener is set on.
        if (v.equals(ibAgreementClose)) {
            onPressCross();
        }
    }

    @Override
    protected void onPressCross() {
        finish();
    }
}
