/*
 * Drives the account sign-in screen. A stack of page ordinals decides which group of views is on
 * screen, and clicks and platform callbacks feed the account passed to SdkHelper.startLogin.
 * initData picks the first page, may load the saved accounts from AccountDatabase, and may
 * redirect to the rules screen. initViews binds the views and the verification-code countdown.
 * changeUI redraws whatever page is on top of the stack. handleResultFromPlatform reacts to the
 * results of verification-code, registration and login requests. Three flags (switching account,
 * password changed, token failed) force the root layout to be visible even when auto or silent
 * login would keep it hidden.
 */
package com.norlavex.platform.account;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.adapter.PlayerListAdapter;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.BannerHelper;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.SdkHelper;
import com.norlavex.platform.natives.AGPNativeHelper;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Both clicks and platform results move between pages by pushing onto pageActionStack and calling
 * changeUI, and the close button pops back one page.
 */
public class AGPSignInActivity extends AGPBaseActivity implements View.OnClickListener {
    // 根布局
    private LinearLayout llSigninRoot;
    // 主内容框
    private ConstraintLayout clSignInFrame;
    /**
     * 初始化
     */
    private ImageButton ibSignInClose;
    private ImageView ivSignInConfirm;
    private ImageView ivSignInGuest;
    private TextView tvSignInConfirm;
    /**
     * 基础界面
     */
    private Button btnSignInChannel;
    private TextView tvSignInHyphen1;
    private Button btnSignInRegister;
    private TextView tvSignInHyphen2;
    private Button btnSignInForget;

    private Button btnSignInGoogle;
    private Button btnSignInFacebook;

    private TextView tvSignInTip;
    private ImageButton ibSignInGuest;
    private ImageButton ibSignInEgls;
    private ImageButton ibSignInGoogle;
    private ImageButton ibSignInFacebook;

    private ListView lvSignInList;
    /**
     * Stays null unless the saved-account query returns at least one row, so a null value sends
     * the account button to the input page instead of the saved-account list.
     */
    private ArrayList<AccountInfo> eglsAgpPlayerList = null;
    /**
     * The account handed to startLogin; its account type is set just before each login, and it is
     * replaced by a fresh object on registration or by a saved entry picked from the list.
     */
    private AccountInfo mAGPPlayer = null;

    private Button btnSignInAdd;
    private ImageView ivSignInAdd;
    /**
     * 云通行证
     */
    private ImageView ivSignInInput1;
    private EditText etSignInInput1;
    private ImageView ivSignInInput2;
    private EditText etSignInInput2;
    private EglsAutoScaleMinSizeTextView asmstvSignInGetVerifyCode; //获取验证
    private ImageView ivSignInInput3;
    private EditText etSignInInput3;
    /**
     * 云通行证 - 注册
     */
    private LinearLayout llSignInAgreement;//协议框
    private ImageButton ibSignInCheck;//协议
    private TextView tvSignInAgreement2;
    /**
     * 云通行证 - 已经登陆
     */
    private ImageView ivSignInHead;
    private TextView tvSignInNickName;
    private ImageButton ibSignInWeChat;
    private ImageButton ibSignInQQ;
    private ImageView ivSignInLineLeft;
    private ImageView ivSignInLineRight;
    private TextView tvSignInOR;
    /**
     * kr 游客入口
     */
    private Button btnSignInGuestKR;
    private ImageView ivSignInLineKR;
    private TextView tvSignInWarningKR;

    /**
     * Read from the intent extra "isSwitchAccount" in initData; when true it suppresses the
     * automatic logins in onCreate and keeps the root layout visible in changeUI.
     */
    private boolean isSwitchAccount = false;
    /**
     * Set when a password login returns AUTHENTICATION_FAIL or through setPasswordChanged; it
     * makes the account field prefill from the bound account and keeps the root layout visible.
     */
    private boolean isPasswordChanged = false;
    /**
     * Set when any login request returns LOGIN_FAIL so that changeUI shows the sign-in views again
     * instead of hiding them for auto or silent login.
     */
    private boolean isTokenFailed = false;
    /**
     * Reset to true and given the matching check image every time the register page's view setup
     * runs, which happens on each page redraw.
     */
    private boolean isAgreementChecked = true;//协议复选框状态

    /**
     * Created in initViews with a 60000 ms span and 1000 ms ticks; it disables the get-code button
     * while a code request is pending.
     */
    private VerifyViewCDT mVerifyViewCDT = null;

    private Intent checkRulesIntent = null;
    /**
     * Holds Action.Page ordinals, with the top being the page on screen. initData pushes exactly
     * one starting page unless it redirects to the rules screen, and a stack of size 1 means the
     * close button cancels the whole login.
     */
    private Stack<Integer> pageActionStack = new Stack<>();

    /**
     * Countdown that locks the get-code button and shows the remaining seconds; onFinish is also
     * called directly when a code request fails, to restore the button early.
     */
    private class VerifyViewCDT extends CountDownTimer {
        private EglsAutoScaleMinSizeTextView verifyView;
        /**
         * Becomes true on the first tick rather than at start(), and goes back to false in
         * onFinish; the click handler uses it to ignore taps while counting down.
         */
        private boolean isStarted = false;

        public VerifyViewCDT(long millisInFuture, long countDownInterval, EglsAutoScaleMinSizeTextView verifyView) {
            super(millisInFuture, countDownInterval);
            this.verifyView = verifyView;
        }

        public boolean isStarted(){
            return isStarted;
        }

        @Override
        public void onFinish() {
            // Restores the clickable button, its normal background and its label, which is how
            // both the natural end of the countdown and a failed send return the button to use.
            verifyView.setClickable(true);
            verifyView.setBackgroundResource(com.norlavex.support.R.drawable
                    .egls_support_selector_common_button_r12);
            verifyView.setText(getString(R.string.egls_agp_newaccount_text_3));
            isStarted = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left between two strings, e.g. millisUntilFinished 42700
            // gives 42700 / 1000 = 42.
            if(verifyView != null) {
                isStarted = true;
                verifyView.setClickable(false);
                verifyView.setBackgroundResource(com.norlavex.support.R.drawable
                        .egls_support_shape_r12_666666);
                verifyView.setText(getString(R.string.egls_agp_sys_tip_34)
                        + millisUntilFinished / 1000
                        + getString(R.string.egls_agp_sys_tip_35));
            }
        }
    }

    /**
     * Clears the three flags that force the root layout visible before finishing, so none of them
     * carries over through this instance.
     */
    private void closeSelf() {
        isPasswordChanged = false;
        isTokenFailed = false;
        isSwitchAccount = false;
        finish();
    }

    /**
     * For a known current account, either auto mode logs straight in with it unless the user asked
     * to switch accounts. isSwitchAccount is only filled from the intent in initData, so this
     * check sees the extra only if initData has already run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SdkHelper.getInstance().getCurrentAccount() != null) {
            if (PlatformConfig.isSilentLogin() && !isSwitchAccount) {
                // 本地存有账户信息，不切换账号，直接登录
                SdkHelper.getInstance().startLogin(
                        this, PlatformConfig.isDirectLogin(), false,
                        SdkHelper.getInstance().getCurrentAccount()
                );
            } else if (PlatformConfig.isAutoLogin() && !isSwitchAccount) {
                SdkHelper.getInstance().startLogin(
                        this, PlatformConfig.isDirectLogin(), false,
                        SdkHelper.getInstance().getCurrentAccount()
                );
            }
        } else {
            // The KR publishment needs both terms and privacy accepted, and other publishments
            // need only the terms; without them this returns before any login, and initData sends
            // the user to the rules screen instead.
            if (!(EglsBase.isKRPublishment()
                    ? PlatformConfig.isTermsAccepted && PlatformConfig.isPrivacyAccepted
                    : PlatformConfig.isTermsAccepted)) {
                return;
            }

            // An event is tracked before the silent check, so it is recorded even when no silent
            // login starts.
            SdkHelper.getInstance().getAppsFlyerHelper().trackEventOneCallLogin();
            if (PlatformConfig.isSilentLogin() && !isSwitchAccount) {
                // Account type "0" makes getLoginRequestAction choose LOGIN_QUICK, so a silent
                // first launch logs in as a guest-style quick login.
                mAGPPlayer.setAccountType("0");
                SdkHelper.getInstance().startLogin(
                        this, PlatformConfig.isDirectLogin(), false, mAGPPlayer);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, which would otherwise keep writing to the verify button of a
        // finished screen.
        mVerifyViewCDT.cancel();
    }

    @Override
    protected void initData() {
        // The switch flag must be read before any page or login decision, since onCreate and
        // changeUI both branch on it.
        isSwitchAccount = getIntent().getBooleanExtra("isSwitchAccount", false);

        mAGPPlayer = new AccountInfo();
        if (SdkHelper.getInstance().getCurrentAccount() != null) {
            if (EglsBase.isKRPublishment()) {
                // With a current account, KR starts on the base page while other publishments
                // start on the logged-in player page and load the saved accounts.
                pageActionStack.push(Action.Page.SIGN_IN_BASE.ordinal());
            } else {
                pageActionStack.push(Action.Page.SIGN_IN_PLAYER_INFO.ordinal());

                // Each saved row becomes an AccountInfo, read by column name; the column "extra_3"
                // is taken as the nickname.
                AccountDatabase accountDatabase = new AccountDatabase(EglsBase.gameActivity);
                Cursor cursor = accountDatabase.queryAccounts();
                // An empty result or a null cursor leaves eglsAgpPlayerList null, which hides the
                // saved-account list and routes the account button to manual input.
                if (cursor != null && cursor.moveToFirst()) {
                    eglsAgpPlayerList = new ArrayList<>();
                    do {
                        AccountInfo agpPlayer = new AccountInfo();
                        agpPlayer.setAccountType(cursor.getString(cursor.getColumnIndex(
                                "account_type")));
                        agpPlayer.setLoginType(cursor.getString(cursor.getColumnIndex(
                                "login_type")));
                        agpPlayer.setUserAccount(cursor.getString(cursor.getColumnIndex(
                                "user_account")), false);
                        agpPlayer.setEglsAccount(cursor.getString(cursor.getColumnIndex(
                                "egls_account")), false);
                        agpPlayer.setUserPassword(cursor.getString(cursor.getColumnIndex(
                                "user_password")), false);
                        agpPlayer.setEglsUid(cursor.getString(cursor.getColumnIndex(
                                "egls_uid")));
                        agpPlayer.setChannelUid(cursor.getString(cursor.getColumnIndex(
                                "channel_uid")));
                        agpPlayer.setEglsToken(cursor.getString(cursor.getColumnIndex(
                                "egls_token")));
                        agpPlayer.setChannelToken(cursor.getString(cursor.getColumnIndex(
                                "channel_token")));
                        agpPlayer.setNickName(cursor.getString(cursor.getColumnIndex(
                                "extra_3")));
                        eglsAgpPlayerList.add(agpPlayer);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed whether or not it had rows, after all rows have been
                // copied.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // 未同意条款时先进入条款界面
            if (EglsBase.isKRPublishment()) {
                // When the rules are not accepted, this opens the rules screen and finishes
                // without pushing any page, so the stack stays empty; changeUI checks the size for
                // that case.
                if (!(PlatformConfig.isTermsAccepted && PlatformConfig.isPrivacyAccepted)) {
                    checkRulesIntent = new Intent(this, AGPCheckRulesActivity.class);
                    startActivity(checkRulesIntent);
                    finish();
                    return;
                }
            } else {
                if (!PlatformConfig.isTermsAccepted) {
                    checkRulesIntent = new Intent(this, AGPCheckRulesActivity.class);
                    startActivity(checkRulesIntent);
                    finish();
                    return;
                }
            }
            // With no current account, the only starting page is the base page, reached here only
            // after the rules check passes.
            pageActionStack.push(Action.Page.SIGN_IN_BASE.ordinal());
        }
    }

    @Override
    protected void initViews() {
        // The layout file depends on the publishment: CN gets its own layout, and every other
        // region shares one.
        BannerHelper.getInstance().hideBanner();

        if (EglsBase.isCNPublishment()) {
            setContentView(R.layout.egls_agp_signin_cn_layout);
        } else {
            setContentView(R.layout.egls_agp_signin_layout);
        }

        llSigninRoot = findViewById(R.id.ll_signin_root);

        clSignInFrame = findViewById(R.id.cl_signin_frame);

        ibSignInClose = findViewById(R.id.ib_signin_close);
        ibSignInClose.setOnClickListener(this);

        ivSignInConfirm = findViewById(R.id.iv_signin_confirm);
        ivSignInConfirm.setOnClickListener(this);

        ivSignInGuest = findViewById(R.id.iv_signin_guest);

        tvSignInConfirm = findViewById(R.id.tv_signin_confirm);

        btnSignInChannel = findViewById(R.id.btn_signin_channel);
        btnSignInChannel.setOnClickListener(this);

        tvSignInHyphen1 = findViewById(R.id.tv_signin_hyphen1);

        btnSignInRegister = findViewById(R.id.btn_signin_register);
        btnSignInRegister.setOnClickListener(this);

        tvSignInHyphen2 = findViewById(R.id.tv_signin_hyphen2);

        btnSignInForget = findViewById(R.id.btn_signin_forget);
        btnSignInForget.setOnClickListener(this);

        btnSignInGoogle = findViewById(R.id.btn_signin_google);
        btnSignInGoogle.setOnClickListener(this);

        btnSignInFacebook = findViewById(R.id.btn_signin_facebook);
        btnSignInFacebook.setOnClickListener(this);

        tvSignInTip = findViewById(R.id.tv_signin_tip);

        ibSignInGuest = findViewById(R.id.ib_signin_guest);
        ibSignInGuest.setOnClickListener(this);

        ibSignInEgls = findViewById(R.id.ib_signin_egls);
        ibSignInEgls.setOnClickListener(this);

        ibSignInGoogle = findViewById(R.id.ib_signin_google);
        ibSignInGoogle.setOnClickListener(this);

        ibSignInFacebook = findViewById(R.id.ib_signin_facebook);
        ibSignInFacebook.setOnClickListener(this);

        lvSignInList = findViewById(R.id.lv_signin_list);

        btnSignInAdd = findViewById(R.id.btn_signin_add);
        btnSignInAdd.setOnClickListener(this);

        ivSignInAdd = findViewById(R.id.iv_signin_add);

        ivSignInInput1 = findViewById(R.id.iv_signin_input1);
        etSignInInput1 = findViewById(R.id.et_signin_input1);
        // On CN, the leading icons follow what is typed. A phone number and an email each set both
        // icons, and any other text changes only the first icon, so the second keeps its last
        // image.
        if (EglsBase.isCNPublishment()) {
            etSignInInput1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // ivSignInInput2 is looked up only after this watcher is attached, so the null
                    // check covers text changes before that lookup.
                    if(s == null || ivSignInInput2 == null){
                        return;
                    }
                    if(FormatUtil.isPhoneNumber(s.toString())){
                        ivSignInInput1.setImageResource(R.drawable.kr_117_1);
                        ivSignInInput2.setImageResource(R.drawable.kr_112_1);
                    }else if(FormatUtil.isEmail(s.toString())){
                        ivSignInInput1.setImageResource(R.drawable.kr_114_1);
                        ivSignInInput2.setImageResource(R.drawable.kr_118_1);
                    } else {
                        ivSignInInput1.setImageResource(R.drawable.kr_115_1);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        ivSignInInput2 = findViewById(R.id.iv_signin_input2);
        etSignInInput2 = findViewById(R.id.et_signin_input2);

        asmstvSignInGetVerifyCode = findViewById(R
                .id.asmstv_signin_getverifycode);
        asmstvSignInGetVerifyCode.setOnClickListener(this);
        // 60000 ms with a 1000 ms interval gives roughly sixty ticks, the first showing 59 or 60
        // depending on timing.
        mVerifyViewCDT = new VerifyViewCDT(60000, 1000, asmstvSignInGetVerifyCode);

        ivSignInInput3 = findViewById(R.id.iv_signin_input3);
        etSignInInput3 = findViewById(R.id.et_signin_input3);

        llSignInAgreement = findViewById(R.id.ll_signin_agreement);

        ibSignInCheck = findViewById(R.id.ib_signin_check);
        ibSignInCheck.setOnClickListener(this);

        tvSignInAgreement2 = findViewById(R.id.tv_signin_agreement2);
        tvSignInAgreement2.setOnClickListener(this);

        ivSignInHead = findViewById(R.id.iv_signin_head);

        tvSignInNickName = findViewById(R.id.tv_signin_nickname);

        ibSignInWeChat = findViewById(R.id.ib_signin_wechat);
        ibSignInWeChat.setOnClickListener(this);

        ibSignInQQ = findViewById(R.id.ib_signin_qq);
        ibSignInQQ.setOnClickListener(this);

        ivSignInLineLeft = findViewById(R.id.iv_signin_line_left);
        ivSignInLineRight = findViewById(R.id.iv_signin_line_right);

        tvSignInOR = findViewById(R.id.tv_signin_or);

        btnSignInGuestKR = findViewById(R.id.btn_signin_guest_kr);
        btnSignInGuestKR.setOnClickListener(this);

        ivSignInLineKR = findViewById(R.id.iv_signin_line_kr);

        tvSignInWarningKR = findViewById(R.id.tv_signin_warning_kr);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity in a single chain, so only the first matching branch runs
        // for each click.
        if (v.equals(ibSignInClose)) {
            onPressCross();
        }
        // CN 选择界面 - 帐户（签入）
        else if (v.equals(ibSignInEgls)) {
            // The account button opens the saved-account list when initData loaded one, and the
            // manual input page otherwise.
            if (eglsAgpPlayerList != null) {
                pageActionStack.push(Action.Page.SIGN_IN_PLAYER_LIST.ordinal());
            } else {
                pageActionStack.push(Action.Page.SIGN_IN_EGLS.ordinal());
            }
            changeUI(v);
        }
        // 游客登录
        else if(v.equals(ibSignInGuest) || v.equals(btnSignInGuestKR)){
            // Guest and KR guest both log in with type "0", which getLoginRequestAction maps to
            // LOGIN_QUICK.
            mAGPPlayer.setAccountType("0");
            SdkHelper.getInstance().startLogin(
                    AGPSignInActivity.this, PlatformConfig.isDirectLogin(), false,
                    mAGPPlayer);
        }
        // Index界面 - 换一个账号
        else if (v.equals(btnSignInChannel)) {
            // From the base page this button opens manual input, and from the player page it opens
            // channel selection; on any other page nothing is pushed, but the current page is
            // still redrawn.
            if (pageActionStack.peek() == Action.Page.SIGN_IN_BASE.ordinal()) {
                pageActionStack.push(Action.Page.SIGN_IN_EGLS.ordinal());
            } else if (pageActionStack.peek() == Action.Page.SIGN_IN_PLAYER_INFO.ordinal()) {
                pageActionStack.push(Action.Page.SIGN_IN_CHANNEL_SELECT.ordinal());
            }
            changeUI(v);
        }
        // 注册
        else if (v.equals(btnSignInRegister)) {
            pageActionStack.push(Action.Page.SIGN_IN_REGISTER_VERIFY.ordinal());
            changeUI(v);
        }
        // 忘记密码
        else if (v.equals(btnSignInForget)) {
            // Password retrieval runs in its own activity and leaves the page stack untouched.
            Intent intent = new Intent(AGPSignInActivity.this, AGPRetrieveActivity.class);
            startActivity(intent);
        }
        // AddUI界面 - 添加帐户
        else if (v.equals(btnSignInAdd)) {
            pageActionStack.push(Action.Page.SIGN_IN_EGLS.ordinal());
            changeUI(v);
        }
        // 勾选协议
        else if (v.equals(ibSignInCheck)) {
            // Only flips the flag and its image; registration checks the flag on confirm, and the
            // register page setup resets it to checked.
            if (isAgreementChecked) {
                isAgreementChecked = false;
                ibSignInCheck.setImageResource(R.drawable.kr_39);
            } else {
                isAgreementChecked = true;
                ibSignInCheck.setImageResource(R.drawable.kr_40);
            }
        }
        // 协议
        else if (v.equals(tvSignInAgreement2)) {
            Intent intent = new Intent(this, AGPAgreementActivity.class);
            intent.putExtra("isHideRootBG", true);
            startActivity(intent);
        }
        // 获取验证码
        else if (v.equals(asmstvSignInGetVerifyCode)) {
            // Taps during a running countdown are ignored. The timer starts before the request is
            // sent, and a failed send later calls onFinish and cancel to unlock the button.
            if (!mVerifyViewCDT.isStarted()) {
                String inputNumberStr = etSignInInput1.getText().toString();

                if (TextUtils.isEmpty(inputNumberStr)) {
                    if (EglsBase.isCNPublishment()) {
                        LogUtil.toast(this,
                                getString(R.string.egls_agp_sys_tip_73));
                    } else {
                        LogUtil.toast(this,
                                getString(R.string.egls_agp_sys_tip_18));
                    }
                } else {
                    boolean isMobileNumber =
                            FormatUtil.isPhoneNumber(inputNumberStr);
                    boolean isMailNumber = FormatUtil.isEmail(inputNumberStr);

                    // CN accepts a phone number or an email and picks the matching request, while
                    // other publishments accept only an email.
                    if (EglsBase.isCNPublishment()) {
                        if (isMobileNumber || isMailNumber) {
                            mVerifyViewCDT.start();
                            if (isMobileNumber) {
                                AGPNativeHelper.requestEglsMobileVerifyForRegister(
                                        inputNumberStr);
                            } else if (isMailNumber) {
                                AGPNativeHelper.requestEglsMailVerifyForRegister(
                                        inputNumberStr);
                            }
                        } else {
                            LogUtil.toast(this,
                                    getString(R.string.egls_agp_sys_tip_74));
                        }
                    } else {
                        if (isMailNumber) {
                            mVerifyViewCDT.start();
                            AGPNativeHelper.
                                    requestEglsMailVerifyForRegister(
                                            inputNumberStr);
                        } else {
                            LogUtil.toast(this,
                                    getString(R.string.egls_agp_sys_tip_22));
                        }
                    }
                }
            }
        }
        // 登陆
        else if (v.equals(ivSignInConfirm)) {
            // The confirm button means something different on each page, chosen by the ordinal on
            // top of the stack.
            if (pageActionStack.peek() == Action.Page.SIGN_IN_BASE.ordinal()) {
                // On the base page the confirm button is the guest entry, so it logs in with
                // quick-login type "0".
                mAGPPlayer.setAccountType("0");
                SdkHelper.getInstance().startLogin(this, PlatformConfig.isDirectLogin(), false, mAGPPlayer);
            } else if (pageActionStack.peek() == Action.Page.SIGN_IN_PLAYER_INFO.ordinal()) {
                // On the player page it logs in again with the stored current account rather than
                // mAGPPlayer.
                SdkHelper.getInstance().startLogin(this, PlatformConfig.isDirectLogin(), false,
                        SdkHelper.getInstance().getCurrentAccount());
            } else if (pageActionStack.peek() == Action.Page.SIGN_IN_EGLS.ordinal()) {
                String inputNumberStr = etSignInInput1.getText().toString();
                String inputPwdStr = etSignInInput3.getText().toString();
                if (FormatUtil.isEmpty(inputNumberStr)) {
                    LogUtil.toast(AGPSignInActivity.this, getString(R.string.egls_agp_sys_tip_1));
                } else {
                    // Pieces from spliteWithSpace are joined and written back to the field, e.g.
                    // pieces "ab" and "c" become "abc"; a single piece leaves the input as typed.
                    String[] ss = FormatUtil.spliteWithSpace(inputNumberStr);
                    if (ss.length > 1) {
                        String temp = "";
                        for (int i = 0; i < ss.length; i++) {
                            temp += ss[i];
                        }
                        inputNumberStr = temp.trim();
                        etSignInInput1.setText(inputNumberStr);
                    }
                    // The password must be non-empty; type "1" then makes getLoginRequestAction
                    // choose the LOGIN request.
                    if (inputPwdStr != null && !inputPwdStr.equals("")) {
                        mAGPPlayer.setUserAccount(inputNumberStr, true);
                        mAGPPlayer.setUserPassword(inputPwdStr, true);
                        mAGPPlayer.setAccountType("1");
                        SdkHelper.getInstance().startLogin(
                                AGPSignInActivity.this,
                                PlatformConfig.isDirectLogin(), false,
                                mAGPPlayer);
                    } else {
                        LogUtil.toast(AGPSignInActivity.this, getString(R.string.egls_agp_sys_tip_2));
                    }
                }
            } else if (pageActionStack.peek() == Action.Page.SIGN_IN_REGISTER_VERIFY.ordinal()) {
                // Registration validates in order: account present, then account format for the
                // region, then code present, then password present, then agreement checked; the
                // first failure shows one toast and stops.
                String inputNumberStr = etSignInInput1.getText().toString();
                String inputVerifyStr = etSignInInput2.getText().toString();
                String inputPwdStr = etSignInInput3.getText().toString();

                if (TextUtils.isEmpty(inputNumberStr)) {
                    if (EglsBase.isCNPublishment()) {
                        LogUtil.toast(this,
                                getString(R.string.egls_agp_sys_tip_73));
                    } else {
                        LogUtil.toast(this,
                                getString(R.string.egls_agp_sys_tip_18));
                    }
                    return;
                }
                boolean isMobile = FormatUtil.isPhoneNumber(inputNumberStr);
                boolean isMail = FormatUtil.isEmail(inputNumberStr);
                if (EglsBase.isCNPublishment()) {
                    if (!isMobile && !isMail) {
                        LogUtil.toast(this,
                                getString(R.string.egls_agp_sys_tip_74));
                        return;
                    }
                } else {
                    if (! isMail) {
                        LogUtil.toast(this,
                                getString(R.string.egls_agp_sys_tip_22));
                        return;
                    }
                }

                if (TextUtils.isEmpty(inputVerifyStr)) {
                    LogUtil.toast(this,
                            getString(R.string.egls_agp_sys_tip_11));
                } else if (TextUtils.isEmpty(inputPwdStr)) {
                    LogUtil.toast(this,
                            getString(R.string.egls_agp_sys_tip_2));
                } else {
                    if (!isAgreementChecked) {
                        LogUtil.toast(this,
                                getString(R.string.egls_agp_sys_tip_27));
                    } else {
                        // mAGPPlayer is replaced by a fresh account holding the new credentials,
                        // which the REGISTER_MOBILE or REGISTER_MAIL success callback later marks
                        // and logs in with. The progress indicator is hidden there on failure.
                        showProgress();
                        mAGPPlayer = new AccountInfo();
                        mAGPPlayer.setUserAccount(inputNumberStr, true);
                        mAGPPlayer.setUserPassword(inputPwdStr, true);

                        if (isMobile) {
                            AGPNativeHelper.
                                    requestEglsMobileRegister(
                                            inputNumberStr, inputPwdStr,
                                            inputVerifyStr);
                        } else if (isMail) {
                            AGPNativeHelper.
                                    requestEglsMailRegister(
                                            inputNumberStr, inputPwdStr,
                                            inputVerifyStr);
                        }
                    }
                }
            }
        }
        // 微信
        else if (v.equals(ibSignInWeChat)) {
            // Type "4" maps to LOGIN_THIRD_WE_CHAT. With a current account, the second startLogin
            // argument is forced to true instead of the configured value; the same pattern repeats
            // for QQ ("5"), Google ("2") and Facebook ("3").
            mAGPPlayer.setAccountType("4");
            if (SdkHelper.getInstance().getCurrentAccount() != null) {
                SdkHelper.getInstance().startLogin(AGPSignInActivity.this, true, false, mAGPPlayer);
            } else {
                SdkHelper.getInstance().startLogin(AGPSignInActivity.this, PlatformConfig.isDirectLogin(), false,
                        mAGPPlayer);
            }
        }
        // QQ
        else if (v.equals(ibSignInQQ)) {
            mAGPPlayer.setAccountType("5");
            if (SdkHelper.getInstance().getCurrentAccount() != null) {
                SdkHelper.getInstance().startLogin(AGPSignInActivity.this, true, false, mAGPPlayer);
            } else {
                SdkHelper.getInstance().startLogin(AGPSignInActivity.this, PlatformConfig.isDirectLogin(), false,
                        mAGPPlayer);
            }
        }
        // Google
        else if (v.equals(
                btnSignInGoogle) || v.equals(ibSignInGoogle)) {
            mAGPPlayer.setAccountType("2");
            if (SdkHelper.getInstance().getCurrentAccount() != null) {
                SdkHelper.getInstance().startLogin(AGPSignInActivity.this, true, false, mAGPPlayer);
            } else {
                SdkHelper.getInstance().startLogin(AGPSignInActivity.this, PlatformConfig.isDirectLogin(), false,
                        mAGPPlayer);
            }
        }
        // Facebook
        else if (v.equals(
                btnSignInFacebook) || v.equals(ibSignInFacebook)) {
            mAGPPlayer.setAccountType("3");
            if (SdkHelper.getInstance().getCurrentAccount() != null) {
                SdkHelper.getInstance().startLogin(AGPSignInActivity.this, true, false, mAGPPlayer);
            } else {
                SdkHelper.getInstance().startLogin(AGPSignInActivity.this, PlatformConfig.isDirectLogin(), false,
                        mAGPPlayer);
            }
        }
    }

    @Override
    protected void changeUI(View v) {
        // First decides whether the sign-in views appear at all. Any of the three flags forces
        // them visible. Otherwise silent login always hides them, and auto login hides them when a
        // current account exists, returning before any page is drawn.
        if (isSwitchAccount || isPasswordChanged || isTokenFailed) {
            llSigninRoot.setVisibility(View.VISIBLE);
        } else {
            if (PlatformConfig.isSilentLogin()) {
                llSigninRoot.setVisibility(View.GONE);
                return;
            }  else if (PlatformConfig.isAutoLogin()) {
                if (SdkHelper.getInstance().getCurrentAccount() != null) {
                    llSigninRoot.setVisibility(View.GONE);
                    return;
                }
            }
        }

        // An empty stack (the rules redirect case) draws nothing. Each known page hides the other
        // six groups before showing its own, because the groups share views such as the confirm
        // image, the input fields and the channel button, and the last call wins. An unknown
        // ordinal changes nothing.
        if (pageActionStack.size() > 0) {
            if (pageActionStack.peek() == Action.Page.SIGN_IN_BASE.ordinal()) {
                setSignInUI4Egls(View.GONE);
                setSignInUI4RegisterVerify(View.GONE);
                setSignInUI4RegisterInfo(View.GONE);
                setSignInUI4PlayerInfo(View.GONE);
                setSignInUI4ChannelSelect(View.GONE);
                setSignInUI4PlayerList(View.GONE);
                setSignInUI4Base(View.VISIBLE);
            } else if (pageActionStack.peek() == Action.Page.SIGN_IN_EGLS.ordinal()) {
                setSignInUI4Base(View.GONE);
                setSignInUI4RegisterVerify(View.GONE);
                setSignInUI4RegisterInfo(View.GONE);
                setSignInUI4PlayerInfo(View.GONE);
                setSignInUI4ChannelSelect(View.GONE);
                setSignInUI4PlayerList(View.GONE);
                setSignInUI4Egls(View.VISIBLE);
            } else if(pageActionStack.peek() == Action.Page.SIGN_IN_REGISTER_VERIFY.ordinal()) {
                setSignInUI4Base(View.GONE);
                setSignInUI4Egls(View.GONE);
                setSignInUI4RegisterInfo(View.GONE);
                setSignInUI4PlayerInfo(View.GONE);
                setSignInUI4ChannelSelect(View.GONE);
                setSignInUI4PlayerList(View.GONE);
                setSignInUI4RegisterVerify(View.VISIBLE);
            } else if(pageActionStack.peek() == Action.Page.SIGN_IN_REGISTER_INFO.ordinal()) {
                setSignInUI4Base(View.GONE);
                setSignInUI4Egls(View.GONE);
                setSignInUI4RegisterVerify(View.GONE);
                setSignInUI4PlayerInfo(View.GONE);
                setSignInUI4ChannelSelect(View.GONE);
                setSignInUI4PlayerList(View.GONE);
                setSignInUI4RegisterInfo(View.VISIBLE);
            } else if(pageActionStack.peek() == Action.Page.SIGN_IN_PLAYER_INFO.ordinal()) {
                setSignInUI4Egls(View.GONE);
                setSignInUI4RegisterVerify(View.GONE);
                setSignInUI4RegisterInfo(View.GONE);
                setSignInUI4Base(View.GONE);
                setSignInUI4ChannelSelect(View.GONE);
                setSignInUI4PlayerList(View.GONE);
                setSignInUI4PlayerInfo(View.VISIBLE);
            } else if(pageActionStack.peek() == Action.Page.SIGN_IN_CHANNEL_SELECT.ordinal()) {
                setSignInUI4Egls(View.GONE);
                setSignInUI4RegisterVerify(View.GONE);
                setSignInUI4RegisterInfo(View.GONE);
                setSignInUI4Base(View.GONE);
                setSignInUI4PlayerInfo(View.GONE);
                setSignInUI4PlayerList(View.GONE);
                setSignInUI4ChannelSelect(View.VISIBLE);
            } else if(pageActionStack.peek() == Action.Page.SIGN_IN_PLAYER_LIST.ordinal()){
                setSignInUI4Egls(View.GONE);
                setSignInUI4RegisterVerify(View.GONE);
                setSignInUI4RegisterInfo(View.GONE);
                setSignInUI4Base(View.GONE);
                setSignInUI4PlayerInfo(View.GONE);
                setSignInUI4ChannelSelect(View.GONE);
                setSignInUI4PlayerList(View.VISIBLE);
            }
        }
    }

    /**
     * 用户输入帐号密码界面
     *
     * @param visibility
     */
    private void setSignInUI4Egls(int visibility) {
        ivSignInInput1.setVisibility(visibility);
        etSignInInput1.setVisibility(visibility);
        // After a failed password login, the account field holds the decoded bound account with
        // the cursor at its end, so only the password needs retyping.
        if (isPasswordChanged) {
            etSignInInput1.setText(
                    AppUtil.deCode(SdkHelper.getInstance().getBoundAccount().getUserAccount()));
            etSignInInput1.setFocusable(true);
            etSignInInput1.requestFocus();
            etSignInInput1.setSelection(etSignInInput1.getText().toString().length());
        } else {
            etSignInInput1.setText("");
        }

        // The verification row is hidden whatever visibility is passed, because manual login never
        // uses a code.
        ivSignInInput2.setVisibility(View.GONE);
        etSignInInput2.setVisibility(View.GONE);
        asmstvSignInGetVerifyCode.setVisibility(View.GONE);

        ivSignInInput3.setVisibility(visibility);
        etSignInInput3.setVisibility(visibility);
        etSignInInput3.setText("");

        ivSignInConfirm.setVisibility(visibility);
        tvSignInConfirm.setText(getString(R.string.egls_agp_accountLogin_text_1));

        // Both branches give the same result: the channel link and its hyphen are hidden, and
        // register and forget follow the requested visibility.
        if (SdkHelper.getInstance().getCurrentAccount() != null) {
            btnSignInChannel.setVisibility(View.GONE);
            tvSignInHyphen1.setVisibility(View.GONE);

            btnSignInRegister.setVisibility(visibility);
            tvSignInHyphen2.setVisibility(visibility);

            btnSignInForget.setVisibility(visibility);
        } else {
            btnSignInChannel.setVisibility(View.GONE);
            tvSignInHyphen1.setVisibility(View.GONE);

            btnSignInRegister.setVisibility(visibility);
            tvSignInHyphen2.setVisibility(visibility);

            btnSignInForget.setVisibility(visibility);
        }
    }

    /**
     * 显示用户头像
     */
    private void setHeadImage() {
        // The avatar is chosen by the current account's type string. A type other than "0" to "5"
        // leaves the previous image, and with no current account nothing changes.
        if (SdkHelper.getInstance().getCurrentAccount() != null) {
            String type = SdkHelper.getInstance().getCurrentAccount().getAccountType();
            if ("0".equals(type)) {
                ivSignInHead.setImageResource(R.drawable.kr_76);
            } else if ("1".equals(type)) {
                ivSignInHead.setImageResource(R.drawable.kr_75);
            } else if ("4".equals(type)) {
                ivSignInHead.setImageResource(R.drawable.kr_111);
            } else if ("5".equals(type)) {
                ivSignInHead.setImageResource(R.drawable.kr_102);
            } else if ("2".equals(type)) {
                ivSignInHead.setImageResource(R.drawable.kr_70_1);
            } else if ("3".equals(type)) {
                ivSignInHead.setImageResource(R.drawable.kr_69);
            }
        }
    }

    /**
     * 显示用户昵称
     */
    private void setNickName() {
        // Falls back to the decoded user account when no nickname is stored, then masks it if it
        // is an email or a phone number before showing it.
        if (SdkHelper.getInstance().getCurrentAccount() != null) {
            String nick = SdkHelper.getInstance().getCurrentAccount().getNickName();
            if (FormatUtil.isEmpty(nick)) {
                nick = AppUtil.deCode(
                        SdkHelper.getInstance().getCurrentAccount().getUserAccount());
            }
            if (FormatUtil.isEmail(nick)) {
                nick = FormatUtil.hideEmail(nick);
            } else if (FormatUtil.isPhoneNumber(nick)) {
                nick = FormatUtil.hidePhoneNumber(nick);
            }
            tvSignInNickName.setText(nick);
        }
    }

    /**
     * 注册信息2（输入验证码、密码、协议）
     *
     * @param visibility
     */
    private void setSignInUI4RegisterVerify(int visibility) {
        // Clearing both account and code fields here means they are emptied on every redraw,
        // including when another page is shown.
        ivSignInInput1.setVisibility(visibility);
        etSignInInput1.setVisibility(visibility);
        etSignInInput1.setText("");

        ivSignInInput2.setVisibility(visibility);
        etSignInInput2.setVisibility(visibility);
        etSignInInput2.setText("");
        asmstvSignInGetVerifyCode.setVisibility(visibility);

        ivSignInInput3.setVisibility(visibility);
        etSignInInput3.setVisibility(visibility);

        ivSignInConfirm.setVisibility(visibility);
        tvSignInConfirm.setText(getString(R.string.egls_agp_register_text_4));

        llSignInAgreement.setVisibility(visibility);
        // If neither agreement variant is configured, the link keeps whatever text it already had.
        if(PlatformConfig.isDefaultAgreement()) {
            tvSignInAgreement2.setText(getString(R.string.egls_agp_newaccount_text_5));
        } else if(PlatformConfig.isExtendedAgreement()) {
            tvSignInAgreement2.setText(getString(R.string.egls_agp_newaccount_text_11));
        }

        // Every redraw re-checks the agreement box, so an unchecked state does not survive a page
        // change.
        isAgreementChecked = true;
        ibSignInCheck.setImageResource(R.drawable.kr_40);
    }

    /**
     * 注册信息1（输入密码）
     *
     * @param visibility
     */
    private void setSignInUI4RegisterInfo(int visibility) {
        // Only the password row and confirm button follow the visibility; the account and code
        // rows are always hidden.
        ivSignInInput1.setVisibility(View.GONE);
        etSignInInput1.setVisibility(View.GONE);

        ivSignInInput2.setVisibility(View.GONE);
        etSignInInput2.setVisibility(View.GONE);

        asmstvSignInGetVerifyCode.setVisibility(View.GONE);

        ivSignInInput3.setVisibility(visibility);
        etSignInInput3.setVisibility(visibility);
        etSignInInput3.setText("");

        ivSignInConfirm.setVisibility(visibility);
        tvSignInConfirm.setText(getString(R.string.egls_agp_newaccount_text_7));
    }

    /**
     * 基础登录界面UI
     *
     * @param visibility
     */
    private void setSignInUI4Base(int visibility){
        // KR shows Google, Facebook and the guest button by config. Other non-CN layouts use the
        // button pair plus the confirm-as-guest image. CN shows icon entries for the account,
        // WeChat and QQ.
        if(EglsBase.isKRPublishment()){
            // Disabled providers are not touched at all, so their visibility stays as the layout
            // set it.
            if(PlatformConfig.isGoogleEnabled) {
                btnSignInGoogle.setVisibility(visibility);
            }
            if(PlatformConfig.isFacebookEnabled) {
                btnSignInFacebook.setVisibility(visibility);
            }
            // A disabled KR guest entry is set to INVISIBLE whatever visibility is passed, keeping
            // its space on every page.
            if(PlatformConfig.isGuestEnabled) {
                btnSignInGuestKR.setVisibility(visibility);
            } else {
                // 游客入口不显示，位置占位显示
                btnSignInGuestKR.setVisibility(View.INVISIBLE);
            }

            ivSignInLineKR.setVisibility(visibility);
            tvSignInWarningKR.setVisibility(visibility);

            btnSignInChannel.setVisibility(View.GONE);
            tvSignInHyphen1.setVisibility(View.GONE);
            btnSignInRegister.setVisibility(View.GONE);
            tvSignInHyphen2.setVisibility(View.GONE);
            btnSignInForget.setVisibility(View.GONE);
        } else if(EglsBase.isCNPublishment()){
            tvSignInTip.setVisibility(visibility);

            ibSignInEgls.setVisibility(visibility);

            if(PlatformConfig.isWeChatEnabled) {
                ibSignInWeChat.setVisibility(visibility);
            }
            if(PlatformConfig.isQQEnabled) {
                ibSignInQQ.setVisibility(visibility);
            }

            ivSignInLineLeft.setVisibility(visibility);
            ivSignInLineRight.setVisibility(visibility);
            tvSignInOR.setVisibility(visibility);

            // Guest Option
            ivSignInConfirm.setVisibility(visibility);
            tvSignInConfirm.setText(R.string.egls_agp_index_text_1);
            ivSignInGuest.setVisibility(visibility);
            // Guest Start
            tvSignInConfirm.setVisibility(View.VISIBLE);

            btnSignInChannel.setVisibility(View.GONE);
            tvSignInHyphen1.setVisibility(View.GONE);
            btnSignInRegister.setVisibility(View.GONE);
            tvSignInHyphen2.setVisibility(View.GONE);
            btnSignInForget.setVisibility(View.GONE);
        } else {
            if(PlatformConfig.isGoogleEnabled) {
                btnSignInGoogle.setVisibility(visibility);
            }
            if(PlatformConfig.isFacebookEnabled) {
                btnSignInFacebook.setVisibility(visibility);
            }

            // Guest Option
            ivSignInConfirm.setVisibility(visibility);
            tvSignInConfirm.setText(R.string.egls_agp_index_text_1);
            ivSignInGuest.setVisibility(visibility);
            // Guest Start
            tvSignInConfirm.setVisibility(View.VISIBLE);

            // Outside KR and CN, the channel button on the base page leads to manual input, per
            // the click handler.
            btnSignInChannel.setVisibility(visibility);
            btnSignInChannel.setText(getString(R.string.egls_agp_index_text_2));

            tvSignInHyphen1.setVisibility(visibility);
            btnSignInRegister.setVisibility(visibility);
            tvSignInHyphen2.setVisibility(View.GONE);
            btnSignInForget.setVisibility(View.GONE);
        }
    }

    /**
     * 登录界面
     *
     * @param visibility
     */
    private void setSignInUI4PlayerInfo(int visibility) {
        // 显示图像
        setHeadImage();
        // Avatar and nickname are refreshed on every redraw, even when this page is being hidden.
        ivSignInHead.setVisibility(visibility);

        // 显示名字
        setNickName();
        tvSignInNickName.setVisibility(visibility);

        ivSignInConfirm.setVisibility(visibility);
        tvSignInConfirm.setText(getString(R.string.egls_agp_newaccount_text_7));

        // Here the channel button leads to channel selection, and its label is changed to match.
        btnSignInChannel.setVisibility(visibility);
        btnSignInChannel.setText(R.string.egls_agp_loggedin_text_2);
        tvSignInHyphen1.setVisibility(visibility);
        btnSignInRegister.setVisibility(visibility);
    }

    /**
     * 渠道选择界面（账户、游客、谷歌、脸书）
     *
     * @param visibility
     */
    private void setSignInUI4ChannelSelect(int visibility) {
        // Without a current account this page is never set up, and its views are not hidden
        // either.
        if (SdkHelper.getInstance().getCurrentAccount() == null) {
            return;
        }
        // 显示文字
        tvSignInTip.setVisibility(visibility);
        // 当前非游客账户时显示游客选项
        if(!SdkHelper.getInstance().getCurrentAccount().isGuest()) {
            ibSignInGuest.setVisibility(visibility);
        }
        // 显示账户
        ibSignInEgls.setVisibility(visibility);

        if(EglsBase.isCNPublishment()) {
            if(PlatformConfig.isWeChatEnabled) {
                ibSignInWeChat.setVisibility(visibility);
            }
            if(PlatformConfig.isQQEnabled) {
                ibSignInQQ.setVisibility(visibility);
            }
        } else {
            if(PlatformConfig.isGoogleEnabled) {
                ibSignInGoogle.setVisibility(visibility);
            }
            if(PlatformConfig.isFacebookEnabled) {
                ibSignInFacebook.setVisibility(visibility);
            }
        }
    }

    /**
     * 帐户列表界面
     *
     * @param visibility
     */
    private void setSignInUI4PlayerList(int visibility) {
        // Without saved accounts the list and the add button are left as they are.
        if (eglsAgpPlayerList == null) {
            return;
        }

        lvSignInList.setVisibility(visibility);
        // A new adapter and click listener are attached on every redraw, including hides.
        lvSignInList.setAdapter(new PlayerListAdapter(AGPSignInActivity.this, eglsAgpPlayerList));

        lvSignInList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(eglsAgpPlayerList == null) {
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("position", position);

                // The tapped saved account becomes mAGPPlayer and is logged in with its own stored
                // type, launched from SdkHelper's top activity.
                mAGPPlayer = eglsAgpPlayerList.get(position);

                if (mAGPPlayer != null) {
                    SdkHelper.getInstance().startLogin(
                            SdkHelper.getInstance().getTopActivity(),
                            PlatformConfig.isDirectLogin(), false,
                            mAGPPlayer
                    );
                }
            }
        });

        btnSignInAdd.setVisibility(visibility);
        ivSignInAdd.setVisibility(visibility);
    }

    @Override
    protected void handleResultFromPlatform(int group,
            int requestAction, int responseCode, String responseMsg) {
        // Group 0 or 2 is handled before any request action. It asks for the SDK profile when no
        // passport host is known yet, and it closes the screen under auto or silent login.
        if (group == 0
                || group == 2) {
            if (FormatUtil.
                    isEmpty(AGPNativeHelper.getPassportHost())) {
                // The server value is passed as a string by concatenating it with an empty
                // literal.
                AGPNativeHelper.requestEglsSdkProfile(
                        "" + EglsBase.eglsPlatformServer);
            }

            if (PlatformConfig.isAutoLogin()
                    || PlatformConfig.isSilentLogin()) {
                closeSelf();
            }
        } else if (requestAction == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE
                .ordinal()) {
            // send mobile verify success.
            if (responseCode
                    == Action.Response.SUCCESS.ordinal()) {
                AGPDebugUtil.printInfo(
                        getString(R.string.egls_agp_sys_tip_16));
                LogUtil.
                        toast(this, responseMsg);
            } else {
                // onFinish is called directly to unlock and relabel the button at once, and cancel
                // then stops the remaining ticks.
                mVerifyViewCDT.onFinish();
                mVerifyViewCDT.cancel();
                LogUtil.
                        toast(this, responseMsg);
            }
        } else if (requestAction == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE
                .ordinal()) {
            // send mail verify success.
            if (responseCode
                    == Action.Response.SUCCESS.ordinal()) {
                AGPDebugUtil.printInfo(
                        getString(R.string.egls_agp_sys_tip_12));
                LogUtil.
                        toast(this, responseMsg);
            } else {
                mVerifyViewCDT.onFinish();
                mVerifyViewCDT.cancel();
                LogUtil.
                        toast(this, responseMsg);
            }
        } else if (requestAction == Action.Request.REGISTER_MOBILE
                .ordinal()) {
            // register mobile account callback.
            if (responseCode
                    == Action.Response.SUCCESS.ordinal()) {
                AGPDebugUtil.printInfo(
                        getString(R.string.egls_agp_sys_tip_28));
                // On success the new account is recorded as a mobile account and typed "1", so the
                // follow-up login uses the LOGIN request with the just-registered credentials.
                mAGPPlayer.setMobile(
                        mAGPPlayer.getUserAccount(),
                        false);
                mAGPPlayer.setAccountType("1");
                SdkHelper.getInstance().startLogin(
                        this, false, false,
                        mAGPPlayer);
            } else if (responseCode
                    == Action.Response.AUTH_CODE_WRONG.ordinal()) {
                // A wrong code clears and focuses only the code field, keeping the account and
                // password so the user can retype the code.
                hideProgress();
                etSignInInput2.setFocusable(true);
                etSignInInput2.requestFocus();
                etSignInInput2.setText("");
                etSignInInput2.setSelection(0);
                LogUtil.
                        toast(this, responseMsg);
            } else {
                hideProgress();
                LogUtil.
                        toast(this, responseMsg);
            }
            // The register listener hears every outcome, success or not, with the passport message
            // rather than responseMsg.
            if (SdkHelper.getInstance().getRegisterListener(

            ) != null) {
                SdkHelper.getInstance().getRegisterListener().onRegisterProcess(
                        responseCode,
                        AGPNativeHelper.getPassportMessage()
                );
            }
        } else if (requestAction == Action.Request.REGISTER_MAIL
                .ordinal()) {
            // register mail account callback.
            if (responseCode
                    == Action.Response.SUCCESS.ordinal()) {
                AGPDebugUtil.printInfo(
                        getString(R.string.egls_agp_sys_tip_28));
                // Same as the mobile path, but the account is recorded as a mail account.
                mAGPPlayer.setMail(
                        mAGPPlayer.getUserAccount(),
                        false);
                mAGPPlayer.setAccountType("1");
                SdkHelper.getInstance().startLogin(
                        this, false, false,
                        mAGPPlayer);
            } else if (responseCode
                    == Action.Response.AUTH_CODE_WRONG.ordinal()) {
                hideProgress();
                etSignInInput2.setFocusable(true);
                etSignInInput2.requestFocus();
                etSignInInput2.setText("");
                etSignInInput2.setSelection(0);
                LogUtil.
                        toast(this, responseMsg);
            } else {
                hideProgress();
                LogUtil.
                        toast(this, responseMsg);
            }
            if (SdkHelper.getInstance().getRegisterListener(

            ) != null) {
                SdkHelper.getInstance().getRegisterListener().onRegisterProcess(
                        responseCode,
                        AGPNativeHelper.getPassportMessage()
                );
            }
        } else if (requestAction == Action.Request.LOGIN
                .ordinal()) {
            // A rejected password either just shows the server message when manual input is
            // already on top, or shows a prompt and pushes the input page. Setting
            // isPasswordChanged before changeUI makes the root visible and prefills the bound
            // account.
            if (responseCode
                    == Action.Response.AUTHENTICATION_FAIL.ordinal
                    ()) {
                // 如果当前在输入账户界面，只提醒验证失败；否则进入输入账户界面
                if (pageActionStack.peek() ==
                        Action.Page.SIGN_IN_EGLS.ordinal()) {
                    LogUtil.toast(this, responseMsg);
                } else {
                    LogUtil.
                            toast(this, getString(R.string.egls_agp_sys_tip_9));
                    pageActionStack.push(Action.Page.SIGN_IN_EGLS.ordinal());
                }
                // 密码已改变
                isPasswordChanged = true;
                changeUI(null);
            } else if (responseCode
                    == Action.Response.LOGIN_FAIL.ordinal()) {
                // 第三方验证失败
                isTokenFailed = true;
                changeUI(null);
            }
        } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT
                .ordinal()) {
            if (responseCode
                    == Action.Response.LOGIN_FAIL.ordinal()) {
                // 第三方验证失败
                isTokenFailed = true;
                changeUI(null);
            }
        } else if (requestAction == Action.Request.LOGIN_THIRD_QQ
                .ordinal()) {
            if (responseCode
                    == Action.Response.LOGIN_FAIL.ordinal()) {
                // 第三方验证失败
                isTokenFailed = true;
                changeUI(null);
            }
        } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE
                .ordinal()) {
            if (responseCode
                    == Action.Response.LOGIN_FAIL.ordinal()) {
                // 第三方验证失败
                isTokenFailed = true;
                changeUI(null);
            }
        } else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK
                .ordinal()) {
            if (responseCode
                    == Action.Response.LOGIN_FAIL.ordinal()) {
                // 第三方验证失败
                isTokenFailed = true;
                changeUI(null);
            }
        } else if (requestAction == Action.Request.QUERY_ACCOUNT
                .ordinal()) {
            // Progress is hidden for every account-query result. Success always closes the screen,
            // while a token failure closes it only under auto or silent login and otherwise leaves
            // it open.
            hideProgress();
            if (responseCode
                    == Action.Response.SUCCESS.ordinal()) {
                closeSelf();
            } else if (responseCode
                    == Action.Response.TOKEN_FAIL.ordinal()) {
                if (PlatformConfig.isAutoLogin()
                        || PlatformConfig.isSilentLogin()) {
                    closeSelf();
                }
            }
        }
    }



    @Override
    protected void onPressCross() {
        // With only the starting page left, both region branches notify the login listener of the
        // cancel and close. Otherwise one page is popped and the previous one is redrawn.
        // Stack.pop on an empty stack throws EmptyStackException.
        if(pageActionStack.size() == 1) {
            if (EglsBase.isKRPublishment()) {
                if (SdkHelper.getInstance().getLoginListener() != null) {
                    SdkHelper.getInstance().getLoginListener().onLoginCancel();
                }

                closeSelf();
            } else {
                if (SdkHelper.getInstance().getLoginListener() != null) {
                    SdkHelper.getInstance().getLoginListener().onLoginCancel();
                }

                closeSelf();
            }
        } else {
            pageActionStack.pop();
            changeUI(ibSignInClose);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);

    }

    public int getAction() {
        // Returns the ordinal on top of the stack; Stack.peek throws EmptyStackException when it
        // is empty.
        return pageActionStack.peek();
    }

    public void setAction(int action) {
        // Lets outside code open a page. Since the page is pushed, the close button returns to the
        // page beneath it.
        pageActionStack.push(action);
        changeUI(null);
    }

    public void setPasswordChanged(boolean isPasswordChanged) {
        // Takes effect on the next redraw, where it forces the root visible and prefills the
        // account field.
        this.isPasswordChanged = isPasswordChanged;
    }

    public int getLoginRequestAction() {
        int action = 0;
        // Maps the current account type to a request ordinal, e.g. "3" gives LOGIN_THIRD_FACEBOOK.
        // A number outside 0 to 5 returns 0, and a non-numeric or null type makes Integer.parseInt
        // throw NumberFormatException.
        int type = Integer.parseInt(mAGPPlayer.getAccountType());
        if (type == 0) {
            action = Action.Request.LOGIN_QUICK.ordinal();
        } else if (type == 1) {
            action = Action.Request.LOGIN.ordinal();
        } else if (type == 2) {
            action = Action.Request.LOGIN_THIRD_GOOGLE.ordinal();
        } else if (type == 3) {
            action = Action.Request.LOGIN_THIRD_FACEBOOK.ordinal();
        } else if (type == 4) {
            action = Action.Request.LOGIN_THIRD_WE_CHAT.ordinal();
        } else if (type == 5) {
            action = Action.Request.LOGIN_THIRD_QQ.ordinal();
        }
        return action;
    }
}
