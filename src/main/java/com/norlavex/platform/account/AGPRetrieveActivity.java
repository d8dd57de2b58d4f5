/*
 * Runs a password-reset screen where the user picks an email or mobile route, asks for a captcha,
 * then submits the account with that captcha. The field action records the current page; changeUI
 * shows the matching group of views, and onClick and onPressCross both branch on it. onClick
 * checks the input, starts the countdown and sends captcha or reset requests through
 * AGPNativeHelper. handleResultFromPlatform then handles the replies; after a successful reset it
 * clears the stored password of the matching local account row and closes. userAccount is written
 * on each confirm or captcha click and read later by the result handler, so the handler uses the
 * value from the most recent click.
 */
package com.norlavex.platform.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.natives.AGPNativeHelper;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

/**
 * One onClick serves every clickable view; it tells them apart by comparing the clicked view with
 * the bound fields through equals.
 */
public class AGPRetrieveActivity extends AGPBaseActivity implements View.OnClickListener {

    private TextView tvRetrieveTitle;
    private TextView tvRetrieveTip;
    private ImageButton ibRetrieveClose;

    private ImageView btnRetrieveMobile;
    private ImageView ivRetrieveMobile;
    private EglsAutoScaleMinSizeTextView asmstvRetrieveMobile;

    private ImageView btnRetrieveEmail;
    private ImageView ivRetrieveEmail;
    private EglsAutoScaleMinSizeTextView asmstvRetrieveEmail;

    private ImageView ivRetrieveAccount;
    private EditText etRetrieveAccount;
    private ImageView ivRetrieveVerify;
    private EditText etRetrieveVerify;
    private EglsAutoScaleMinSizeTextView asmstvRetrieveVerify;
    private Button btnRetrieveConfirm;
    /**
     * Built once in initViews with a 60000 ms total and 1000 ms steps, so the label counts down
     * about sixty seconds; onDestroy cancels it.
     */
    private VerifyViewCDT mVerifyViewCDT;

    /**
     * Holds the ordinal of an Action.Page value. It starts at 0 until initData sets RETRIEVE_BASE,
     * and it picks both the visible view group and the behaviour of confirm, captcha and close
     * clicks.
     */
    private int action = 0;
    private String userAccount = "";

    /**
     * Used both after a successful reset and when the close button is pressed on the base page.
     */
    private void closeSelf() {
        finish();
    }

    @Override
    protected void initData() {
        action = Action.Page.RETRIEVE_BASE.ordinal();
    }

    @Override
    protected void initViews() {

        setContentView(R.layout.egls_agp_retrieve_layout);

        ibRetrieveClose = findViewById(R.id.ib_retrieve_close);
        ibRetrieveClose.setOnClickListener(this);
        tvRetrieveTitle = findViewById(R.id.tv_retrieve_title);
        tvRetrieveTip = findViewById(R.id.tv_retrieve_tip);

        btnRetrieveMobile = findViewById(R.id.btn_retrieve_mobile);
        btnRetrieveMobile.setOnClickListener(this);
        ivRetrieveMobile = findViewById(R.id.iv_retrieve_mobile);
        asmstvRetrieveMobile = findViewById(R.id.asmstv_retrieve_mobile);

        btnRetrieveEmail = findViewById(R.id.btn_retrieve_email);
        btnRetrieveEmail.setOnClickListener(this);
        ivRetrieveEmail = findViewById(R.id.iv_retrieve_email);
        asmstvRetrieveEmail = findViewById(R.id.asmstv_retrieve_email);

        ivRetrieveAccount = findViewById(R.id.iv_retrieve_account);
        etRetrieveAccount = findViewById(R.id.et_retrieve_account);
        ivRetrieveVerify = findViewById(R.id.iv_retrieve_verify);
        etRetrieveVerify = findViewById(R.id.et_retrieve_verify);
        asmstvRetrieveVerify = findViewById(R.id.asmstv_retrieve_verify);
        asmstvRetrieveVerify.setOnClickListener(this);
        mVerifyViewCDT = new VerifyViewCDT(60000, 1000, asmstvRetrieveVerify);
        btnRetrieveConfirm = findViewById(R.id.btn_retrieve_confirm);
        btnRetrieveConfirm.setOnClickListener(this);
    }

    /**
     * The mobile button appears only when EglsBase.isCNPublishment() is true; otherwise it is GONE
     * even when VISIBLE is passed, while its icon and label still follow visibility.
     */
    private void setRetrieveUI4Base(int visibility){
        this.tvRetrieveTitle.setVisibility(visibility);
        this.tvRetrieveTip.setVisibility(visibility);
        if (EglsBase.isCNPublishment()) {
            this.btnRetrieveMobile.setVisibility(visibility);
        } else {
            this.btnRetrieveMobile.setVisibility(View.GONE);
        }
        this.ivRetrieveMobile.setVisibility(visibility);
        this.asmstvRetrieveMobile.setVisibility(visibility);
        this.btnRetrieveEmail.setVisibility(visibility);
        this.ivRetrieveEmail.setVisibility(visibility);
        this.asmstvRetrieveEmail.setVisibility(visibility);
    }

    /**
     * The email and mobile pages share the same account, captcha and confirm views and differ only
     * in their icons. setImageResource runs whatever visibility is passed, so the icons left in
     * place come from whichever of the two setters ran last.
     */
    private void setRetrieveUI4Email(int visibility){
        this.tvRetrieveTitle.setVisibility(visibility);
        this.ivRetrieveAccount.setVisibility(visibility);
        this.ivRetrieveAccount.setImageResource(R.drawable.kr_114_1);
        this.etRetrieveAccount.setVisibility(visibility);
        this.ivRetrieveVerify.setVisibility(visibility);
        this.ivRetrieveVerify.setImageResource(R.drawable.kr_118_1);
        this.etRetrieveVerify.setVisibility(visibility);
        this.asmstvRetrieveVerify.setVisibility(visibility);
        this.asmstvRetrieveVerify.setVisibility(visibility);
        this.btnRetrieveConfirm.setVisibility(visibility);
        this.btnRetrieveConfirm.setVisibility(visibility);
    }

    /**
     * Same views as the email page, with the mobile icons.
     */
    private void setRetrieveUI4Mobile(int visibility){
        this.tvRetrieveTitle.setVisibility(visibility);
        this.ivRetrieveAccount.setVisibility(visibility);
        this.ivRetrieveAccount.setImageResource(R.drawable.kr_117_1);
        this.etRetrieveAccount.setVisibility(visibility);
        this.ivRetrieveVerify.setVisibility(visibility);
        this.ivRetrieveVerify.setImageResource(R.drawable.kr_112_1);
        this.etRetrieveVerify.setVisibility(visibility);
        this.asmstvRetrieveVerify.setVisibility(visibility);
        this.asmstvRetrieveVerify.setVisibility(visibility);
        this.btnRetrieveConfirm.setVisibility(visibility);
        this.btnRetrieveConfirm.setVisibility(visibility);
    }

    @Override
    protected void changeUI(View view) {

        // In each branch the groups to hide are handled first and the group to show last. Because
        // the email and mobile setters touch the same views, showing one page first and then
        // hiding the other would hide the shared fields again.
        if (this.action == Action.Page.RETRIEVE_BASE.ordinal()) {
            setRetrieveUI4Email(View.GONE);
            setRetrieveUI4Mobile(View.GONE);
            setRetrieveUI4Base(View.VISIBLE);
        } else if (this.action == Action.Page.RETRIEVE_VERIFY_MOBILE.ordinal()) {
            setRetrieveUI4Email(View.GONE);
            setRetrieveUI4Base(View.GONE);
            setRetrieveUI4Mobile(View.VISIBLE);
        } else if (this.action == Action.Page.RETRIEVE_VERIFY_EMAIL.ordinal()) {
            setRetrieveUI4Mobile(View.GONE);
            setRetrieveUI4Base(View.GONE);
            setRetrieveUI4Email(View.VISIBLE);
        }

    }

    @Override
    protected void handleResultFromPlatform(int result, int reqCode, int resCode,
                                            String message) {
        // Only the message is toasted, whatever resCode is. The countdown was already started in
        // onClick, so a failed send still keeps the captcha button locked until the timer ends.
        if (reqCode == Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal()) {
            LogUtil.toast(this, message);
        }else if (reqCode == Action.Request.RESET_PASSWORD_MAIL.ordinal() && resCode == Action.Response.SUCCESS.ordinal()) {
            AGPDebugUtil.printInfo(getString(R.string.egls_agp_sys_tip_13));

            // The three lookups run in a fixed order: user_account, then extra_1, then extra_2.
            // Each runs only while nothing has been found, so the first column that holds the
            // encoded account wins.
            String currentField = null;
            //拿到AccountDatabase的数据库对象
            AccountDatabase accountDatabase = new AccountDatabase(this);

            //在user_account字段中查找该账号
            if (null == currentField) {
                // The account is passed through AppUtil.enCode before querying, so matching works
                // on the encoded form held in the table.
                Cursor cursor = accountDatabase.queryByField("user_account", AppUtil.enCode(userAccount));
                if (null != cursor && cursor.moveToFirst()) {
                    currentField = "user_account";
                }
                cursor.close();
            }

            //在extra_1字段中查找该账号
            if (null == currentField) {
                Cursor cursor = accountDatabase.queryByField("extra_1", AppUtil.enCode(userAccount));
                if (null != cursor && cursor.moveToFirst()) {
                    currentField = "extra_1";
                }
                cursor.close();
            }

            //在extra_2字段中查找该账号
            if (null == currentField) {
                Cursor cursor = accountDatabase.queryByField("extra_2", AppUtil.enCode(userAccount));
                if (null != cursor && cursor.moveToFirst()) {
                    currentField = "extra_2";
                }
                cursor.close();
            }

            //创建一个contentvalues对象，清空password
            ContentValues values = new ContentValues();
            // Only user_password is put into the values, so the update changes just that column of
            // the matching rows and leaves the other account data as it was.
            values.put("user_password", "");

            //按找到的字段更新该账号的记录
            accountDatabase.update(values, currentField, new String[]{AppUtil.enCode(userAccount)});
            accountDatabase.close();
            // Hides the progress shown when confirm sent the reset request.
            hideProgress();
            LogUtil.toast(this, message);
            closeSelf();
        } else if (reqCode == Action.Request.RESET_PASSWORD_MAIL.ordinal()) {
            hideProgress();
            LogUtil.toast(this, message);
        }
    }

    /**
     * 倒计时View
     */
    private class VerifyViewCDT extends CountDownTimer {
        private EglsAutoScaleMinSizeTextView verifyView;
        /**
         * Becomes true on the first tick and false in onFinish. CountDownTimer.cancel does not
         * invoke onFinish, so after a cancel it keeps its last value.
         */
        private boolean isStarted = false;

        public boolean isStarted() {
            return isStarted;
        }

        /**
         * @param millisInFuture
         *            总倒计时
         * @param countDownInterval
         *            倒计时间隔
         * @param verifyView
         *            点击获取验证码的View
         */
        public VerifyViewCDT(long millisInFuture, long countDownInterval, EglsAutoScaleMinSizeTextView verifyView) {
            super(millisInFuture, countDownInterval);
            this.verifyView = verifyView;
        }

        /**
         * Makes the captcha view clickable again and restores its normal background and label.
         */
        @Override
        public void onFinish() {
            // 获取验证码
            this.verifyView.setClickable(true);
            this.verifyView.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_selector_common_button_r12);
            this.verifyView.setText(getString(R.string.egls_agp_newaccount_text_3));
            this.isStarted = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the view so no new captcha can be requested during the countdown.
            // Seconds come from integer division; for example, 59400 ms left gives 59400 / 1000 =
            // 59, placed between two string resources.
            if (verifyView != null) {
                // 重新获取
                this.isStarted = true;
                this.verifyView.setClickable(false);
                this.verifyView.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_shape_r12_666666);
                this.verifyView.setText(getString(R.string.egls_agp_sys_tip_34) + millisUntilFinished / 1000 + getString(R.string.egls_agp_sys_tip_35));
            }
        }
    }

    /**
     * 重写点击事件
     */
    @Override
    public void onClick(View view) {
        // Both fields must be non-empty before any format check. If action is still the base page,
        // neither check below matches, so nothing is sent.
        if (view.equals(this.btnRetrieveConfirm)) {//点击找回按钮
            userAccount = etRetrieveAccount.getText().toString();
            String inputCaptCode = etRetrieveVerify.getText().toString();

            //检验合法性
            if (TextUtils.isEmpty(userAccount)) {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_10));
                return;

            } else if (TextUtils.isEmpty(inputCaptCode)) {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
                return;
            }


            // On the email page the account must pass FormatUtil.isEmail. After the request is
            // sent, progress stays shown until handleResultFromPlatform hides it.
            if (this.action == Action.Page.RETRIEVE_VERIFY_EMAIL.ordinal()) {
                if (FormatUtil.isEmail(userAccount)) {
                    AGPNativeHelper.requestEglsPasswordReset(userAccount, inputCaptCode);
                    showProgress();
                } else {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
                }
            }

            // The mobile page uses the same path but checks the account with
            // FormatUtil.isPhoneNumber.
            if (this.action == Action.Page.RETRIEVE_VERIFY_MOBILE.ordinal()) {
                if (FormatUtil.isPhoneNumber(userAccount)) {
                    AGPNativeHelper.requestEglsPasswordReset(userAccount, inputCaptCode);
                    showProgress();
                } else {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_21));
                }
            }

        } else if (view.equals(this.asmstvRetrieveVerify)) {//点击获取验证码按钮
            userAccount = etRetrieveAccount.getText().toString();

            //检验合法性
            if (TextUtils.isEmpty(userAccount)) {
                LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_10));
                return;
            }
            if (this.action == Action.Page.RETRIEVE_VERIFY_EMAIL.ordinal()) {
                if (FormatUtil.isEmail(userAccount)) {
                    // The timer starts before the request is sent, which locks the button at once.
                    // The channel is "MAIL", and the CAPTCHA_SEND_FOR_PASSWORD_RESET ordinal goes
                    // as a string, the same ordinal handleResultFromPlatform compares reqCode
                    // against.
                    mVerifyViewCDT.start();
                    AGPNativeHelper.requestEglsCaptchaSend(userAccount, "MAIL", "" + Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal());
                } else {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
                    return;
                }
            }

            if (this.action == Action.Page.RETRIEVE_VERIFY_MOBILE.ordinal()) {
                if (FormatUtil.isPhoneNumber(userAccount)) {
                    mVerifyViewCDT.start();
                    // The mobile route sends "MOBILE" as the channel with the same request
                    // ordinal.
                    AGPNativeHelper.requestEglsCaptchaSend(userAccount, "MOBILE", "" + Action.Request.CAPTCHA_SEND_FOR_PASSWORD_RESET.ordinal());
                } else {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_21));
                    return;
                }
            }

        } else if (view.equals(this.btnRetrieveEmail)) {
            // Choosing a route only sets action and redraws; the text already typed in the shared
            // fields is kept.
            this.action = Action.Page.RETRIEVE_VERIFY_EMAIL.ordinal();
            changeUI(view);
        } else if (view.equals(this.btnRetrieveMobile)) {
            this.action = Action.Page.RETRIEVE_VERIFY_MOBILE.ordinal();
            changeUI(view);
        } else if (view.equals(this.ibRetrieveClose)) {
            onPressCross();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any further ticks, so onTick and onFinish do not update the captcha view after the
        // activity is destroyed.
        mVerifyViewCDT.cancel();
    }

    @Override
    protected void onPressCross() {
        // The close button goes back one level. Only on the base page does it finish the activity;
        // on either verify page it returns to the base page and leaves any running countdown
        // going.
        if (this.action == Action.Page.RETRIEVE_BASE.ordinal()){
            closeSelf();
        } else if (this.action == Action.Page.RETRIEVE_VERIFY_MOBILE.ordinal()) {
            this.action = Action.Page.RETRIEVE_BASE.ordinal();
            changeUI(this.ibRetrieveClose);
        } else if (this.action == Action.Page.RETRIEVE_VERIFY_EMAIL.ordinal()) {
            this.action = Action.Page.RETRIEVE_BASE.ordinal();
            changeUI(this.ibRetrieveClose);
        }
    }
}
