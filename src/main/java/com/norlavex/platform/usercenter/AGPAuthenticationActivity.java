/*
 * Collects a real name and an ID number, sends them to the native helper for verification and
 * finishes with a step ordinal as its activity result. initData reads the background flag from the
 * launching intent. initViews binds the form and registers this activity for both buttons, and
 * changeUI then applies the flag. A submit shows progress and calls the native request;
 * handleResultFromPlatform hides it, sets success or failure and closes. The close button reports
 * success or cancel depending on isComplete.
 */
package com.norlavex.platform.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.natives.AGPNativeHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

public class AGPAuthenticationActivity extends AGPBaseActivity implements View.OnClickListener {

    private LinearLayout llAuthenticationRoot;
    private ImageButton ibAuthenticationClose;
    private EditText etAuthenticationRealName;
    private EditText etAuthenticationNumber;
    private Button btnAuthenticationSubmit;

    /**
     * While true, submit sends no request and closing reports success instead of cancel.
     */
    private boolean isComplete = false;


    /**
     * Read from the "isHideRootBG" extra and defaults to false when that extra is absent.
     */
    private boolean isHideRootBg = false;


    private void closeSelf() {
        this.finish();
    }


    @Override
    protected void changeUI(View bindView) {
        // Without the flag the layout keeps its own background.
        if (isHideRootBg) {
            llAuthenticationRoot.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * For example, resultCode 1 at the authentication step with SUCCESS sets the success step,
     * toasts the message and closes, while resultCode 0 closes as failed with no toast.
     */
    @Override
    protected void handleResultFromPlatform(int resultCode, int step, int result, String message) {
        // result codes 0 and 2 end the verification as failed
        if (resultCode != 0 && resultCode != 2) {
            // Callbacks for any other step are ignored, so the progress stays visible and the
            // activity stays open.
            if (step == Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
                if (result == Action.Response.SUCCESS.ordinal()) {
                    hideProgress();
                    setResult(Action.Step.REAL_NAME_AUTHENTICATION_SUCCESS.ordinal());
                    LogUtil.toast(this, message);
                    closeSelf();
                } else {
                    hideProgress();
                    setResult(Action.Step.REAL_NAME_AUTHENTICATION_FAILED.ordinal());
                    LogUtil.toast(this, message);
                    closeSelf();
                }
            }
        } else {
            hideProgress();
            setResult(Action.Step.REAL_NAME_AUTHENTICATION_FAILED.ordinal());
            closeSelf();
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        isHideRootBg = intent.getBooleanExtra("isHideRootBG",false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_authentication_layout);

        llAuthenticationRoot = findViewById(R.id.ll_authentication_root);

        ibAuthenticationClose = findViewById(R.id.ib_authentication_close);
        ibAuthenticationClose.setOnClickListener(this);

        etAuthenticationRealName = findViewById(R.id.et_authentication_realname);
        etAuthenticationNumber = findViewById(R.id.et_authentication_number);

        btnAuthenticationSubmit = findViewById(R.id.btn_authentication_submit);
        btnAuthenticationSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against the two buttons bound in initViews.
        if (v.equals(ibAuthenticationClose)) {
            onPressCross();
        } else if (v.equals(btnAuthenticationSubmit)) {
            String realName = etAuthenticationRealName.getText().toString();
            String idNumber = etAuthenticationNumber.getText().toString();
            // The name is checked first, so with both fields empty only its tip appears, and
            // nothing is sent until both are filled.
            if (FormatUtil.isEmpty(realName)) {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_62));
                return;
            }
            if (FormatUtil.isEmpty(idNumber)) {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_63));
                return;
            }
            if (!isComplete) {
                showProgress();
                AGPNativeHelper.requestEglsIdentityCardVerify(realName, idNumber);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPressCross() {
        // Lets a closed dialog still report success once verification is marked complete.
        if (isComplete) {
            setResult(Action.Step.REAL_NAME_AUTHENTICATION_SUCCESS.ordinal());
        } else {
            setResult(Action.Step.REAL_NAME_AUTHENTICATION_CANCEL.ordinal());
        }
        closeSelf();
    }
}
