/*
 * Runs one in-app purchase screen. Store-specific builds start the platform order at once from
 * onCreate, while other builds let the user pick Alipay, WeChat or a prepaid card. The order,
 * product and role data come from the launching Intent and are kept in fields for the whole flow.
 * Platform replies arrive in handleResultFromPlatform, which reads the request type and result
 * from AGPNativeHelper and passes the order data to the matching channel helper. Channel outcomes
 * then reach the callback registered in setOnAGSDataSubmitCallback, which tells the pay listener
 * and finishes the activity. onActivityResult sends results from third-party store screens back to
 * those helpers.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.components.AGPBaseActivity;
import com.norlavex.platform.components.AGPLogger;
import com.norlavex.platform.components.SdkHelper;
import com.norlavex.platform.natives.AGPNativeHelper;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnDialogCallback;
import com.norlavex.support.utils.DialogUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AGPPayActivity extends AGPBaseActivity implements View.OnClickListener {

    /**
     * Face values accepted for each prepaid card type. A card option is only enabled when the
     * order amount, parsed as a float, equals one of these values. For example, an amount of "10"
     * allows the mobile card and the J card but not the Unicom card.
     */
    private static final int[] AGPUnicomCard = {20, 30, 50, 100, 300, 500};
    private static final int[] AGPMobileCard = {10, 20, 30, 50, 100, 300};
    private static final int[] AGPTelecomCard = {20, 30, 50, 100};
    private static final int AGPJCard[] = {1, 10, 30, 50, 100, 300, 500};

    /**
     * Static reference to the running instance. The anonymous callbacks use it to post to the UI
     * thread, show toasts and start helpers, so it is set first in initData.
     */
    private static Activity me = null;

    private boolean isSandboxMode = false, isProductMode = false;
    private String cpOrderInfo, amount, productId, productName, payUnit,
            otherParam, flag, eglsUid, serverId, roleId;

    private int roleLevel, vipLevel;
    /**
     * pageAction holds a Page ordinal and chooses which UI set is shown. stepACtion holds the Step
     * ordinal of the chosen card type. The two request codes stay -1 until
     * handleResultFromPlatform assigns a random code, which onActivityResult then matches.
     */
    private int pageAction, stepACtion, googlePlayRequestCode = -1, onestoreRequestCode = -1;

    private ConstraintLayout clPayFrame;
    private ImageButton ibPayClose, ibPayAlipay, ibPayWeChat, ibPayMobile, ibPayUnicom,
            ibPayTelecom, ibPayJcard;
    private TextView tvPayTitle, tvPayMessage, tvPayTip, tvPayAmount, tvPayWarning;
    private EditText etPayNumber, etPayPassword;
    private Button btnPaySubmit;

    /**
     * Reads the order from the Intent extras, so the Intent must carry a non-null extras Bundle.
     * Missing optional values fall back to defaults: cpOrderInfo and flag become "", serverId and
     * roleId become null, roleLevel becomes 0 and vipLevel becomes -1.
     */
    @Override
    protected void initData() {
        me = this;
        Bundle data = getIntent().getExtras();
        amount = data.getString("amount");
        productId = data.getString("productId");
        productName = data.getString("productName");
        cpOrderInfo = data.getString("cpOrderInfo", "");
        payUnit = data.getString("payUnit");
        isSandboxMode = data.getBoolean("isSandboxMode", false);
        isProductMode = data.getBoolean("isProductMode", false);
        otherParam = data.getString("otherParam");
        flag = data.getString("flag", "");

        // subgame, roleId, level, vipLevel
        serverId = data.getString("serverId", null);
        roleId = data.getString("roleId", null);
        roleLevel = data.getInt("roleLevel", 0);
        vipLevel = data.getInt("vipLevel", -1);

        // Role details go to the native layer only when present. Each default value acts as
        // "absent", so vipLevel 0 is sent as "0" but roleLevel 0 is not sent.
        if (!TextUtils.isEmpty(serverId)) {
            AGPNativeHelper.setSubgame(serverId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            AGPNativeHelper.setRoleId(roleId);
        }
        if (roleLevel > 0) {
            AGPNativeHelper.setLevel("" + roleLevel);
        }
        if (vipLevel >= 0) {
            AGPNativeHelper.setVipLevel("" + vipLevel);
        }

        // The submit callback must be registered before any channel starts, because the helpers
        // report their outcomes through it.
        setOnAGSDataSubmitCallback();

        // The flow always starts on the base page; the card buttons move it to the card page.
        pageAction = Action.Page.PAY_BASE.ordinal();
    }

    /**
     * Inflates the layout and wires every clickable view to onClick, which tells them apart by
     * identity.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_pay_layout);

        clPayFrame = findViewById(R.id.cl_pay_frame);

        ibPayClose = findViewById(R.id.ib_pay_close);
        ibPayClose.setOnClickListener(this);
        tvPayTitle = findViewById(R.id.tv_pay_title);
        tvPayMessage = findViewById(R.id.tv_pay_message);
        tvPayTip = findViewById(R.id.tv_pay_tip);
        tvPayAmount = findViewById(R.id.tv_pay_amount);

        ibPayAlipay = findViewById(R.id.ib_pay_alipay);
        ibPayAlipay.setOnClickListener(this);
        ibPayWeChat = findViewById(R.id.ib_pay_wechat);
        ibPayWeChat.setOnClickListener(this);
        ibPayMobile = findViewById(R.id.ib_pay_mobile);
        ibPayMobile.setOnClickListener(this);
        ibPayUnicom = findViewById(R.id.ib_pay_unicom);
        ibPayUnicom.setOnClickListener(this);
        ibPayTelecom = findViewById(R.id.ib_pay_telecom);
        ibPayTelecom.setOnClickListener(this);
        ibPayJcard = findViewById(R.id.ib_pay_jcard);
        ibPayJcard.setOnClickListener(this);

        etPayNumber = findViewById(R.id.et_pay_number);
        etPayPassword = findViewById(R.id.et_pay_password);
        btnPaySubmit = findViewById(R.id.btn_pay_submit);
        btnPaySubmit.setOnClickListener(this);
        tvPayWarning = findViewById(R.id.tv_pay_warning);
    }

    /**
     * Alipay and WeChat show progress and ask SdkHelper for an order; the reply comes back through
     * handleResultFromPlatform. The card buttons only change the page, and the submit button sends
     * the typed card details along with the chosen card type.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(ibPayClose)) {
            onPressCross();
        } else if (view.equals(ibPayAlipay)) {
            showProgress();
            SdkHelper.getInstance().payByChannel(this, productId, productName, amount,
                    cpOrderInfo, "TYPE_FLAG_ALI");
        } else if (view.equals(ibPayWeChat)) {
            showProgress();
            SdkHelper.getInstance().payByChannel(this, productId, productName, amount,
                    cpOrderInfo, "TYPE_FLAG_WECHAT");
        } else if (view.equals(btnPaySubmit)) {
            String cardNumber = etPayNumber.getText().toString();
            String cardPassword = etPayPassword.getText().toString();
            // Card number is checked before password, so when both are empty only the number
            // prompt is shown.
            if (FormatUtil.isEmpty(cardNumber)) {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_46));
            } else {
                if (FormatUtil.isEmpty(cardPassword)) {
                    LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_47));
                } else {
                    SdkHelper.getInstance().payByCard(this, stepACtion, productId, amount,
                            cpOrderInfo, cardNumber, cardPassword);
                }
            }
        } else if (view.equals(ibPayMobile)) {
            // Each card button first checks that the amount is one of that card's face values. If
            // not, the page stays as it is and a toast is shown.
            if (isHaveProduct(amount, AGPMobileCard)) {
                pageAction = Action.Page.PAY_CARD.ordinal();
                stepACtion = Action.Step.MOBILE_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (view.equals(ibPayUnicom)) {
            if (isHaveProduct(amount, AGPUnicomCard)) {
                pageAction = Action.Page.PAY_CARD.ordinal();
                stepACtion = Action.Step.UNICOM_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (view.equals(ibPayTelecom)) {
            if (isHaveProduct(amount, AGPTelecomCard)) {
                pageAction = Action.Page.PAY_CARD.ordinal();
                stepACtion = Action.Step.TELECOM_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
            }
        } else if (view.equals(ibPayJcard)) {
            if (isHaveProduct(amount, AGPJCard)) {
                pageAction = Action.Page.PAY_CARD.ordinal();
                stepACtion = Action.Step.J_CARD_PAY.ordinal();
                changeUI(ibPayMobile);
            } else {
                LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_44));
            }
        }
    }

    /**
     * The page is chosen only from pageAction; the view argument does not affect the result. The
     * current set of views is hidden before the other set is shown.
     */
    @Override
    protected void changeUI(View view) {
        if (pageAction == Action.Page.PAY_CARD.ordinal()) {
            setPayUI4Base(View.GONE);
            setPayUI4Card(View.VISIBLE);
        } else if (pageAction == Action.Page.PAY_BASE.ordinal()) {
            setPayUI4Card(View.GONE);
            setPayUI4Base(View.VISIBLE);
        }
    }

    /**
     * Request codes 0 and 2 skip all channel handling: the activity shows a tip, closes and does
     * not notify the pay listener. Any other code is handled using the action and result read from
     * AGPNativeHelper rather than the method's own parameters.
     */
    @Override
    protected void handleResultFromPlatform(int requestCode, int resultCode, int resultFlag,
                                            String errorInfo) {
        if (requestCode != 2 && requestCode != 0) {
            int action = AGPNativeHelper.getPassportRequestAction();
            AGPLogger.debug("PayReceiver -> onReceive():requestCode = " + action);
            AGPDebugUtil.printInfo("requestCode = " + action);
            int result = AGPNativeHelper.getPassportResponse();
            AGPLogger.debug("PayReceiver -> onReceive():resultCode = " + result);
            AGPDebugUtil.printInfo("resultCode = " + result);
            // Alipay SDK flow: a successful platform reply must carry a non-empty order string,
            // which goes to the Alipay helper. Its raw result is turned into a Step value for the
            // submit callback.
            if (action == Action.Request.ALI.ordinal()) {
                if (result == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = AGPNativeHelper.getPayResult();
                    AGPLogger.debug("PayReceiver -> onReceive():alipay orderInfo = " + orderInfo);
                    if (TextUtils.isEmpty(orderInfo)) {
                        showWarningToast();
                    } else {
                        AGSManager.getAliPayHelper().requestPurchase(me, orderInfo, new AliPayHelper.OnAliPayResultCallback() {
                            @Override
                            public void onPayResult(String payResult) {
                                // Only the exact string "9000" counts as success; every other
                                // value, including null, is reported as ERROR.
                                if (TextUtils.equals(payResult, "9000")) {
                                    if (AGSHelper.onAGSDataSubmitCallback != null) {
                                        AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Step.SUCCESS.ordinal(), null);
                                    }
                                } else {
                                    if (AGSHelper.onAGSDataSubmitCallback != null) {
                                        AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Step.ERROR.ordinal(), null);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    hideProgress();
                    LogUtil.toast(me, AGPNativeHelper.getPassportMessage());
                }
            } else if (action == Action.Request.ALI_WEB.ordinal()) {
                if (result == Action.Response.SUCCESS.ordinal()) {
                    String url = AGPNativeHelper.getPayResult();
                    AGPLogger.debug("PayReceiver -> onReceive():alipay orderInfo = " + url);
                    if (TextUtils.isEmpty(url)) {
                        showWarningToast();
                    } else {
                        Intent intent = new Intent(me, AGPBrowserAcitivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        unlockButton();
                        closeSelf();
                    }
                } else {
                    LogUtil.toast(me, AGPNativeHelper.getPassportMessage());
                }
            } else if (action == Action.Request.WX.ordinal()) {
                if (result == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = AGPNativeHelper.getPayResult();
                    AGPLogger.debug("PayReceiver -> onReceive():wxpay orderInfo = " + orderInfo);
                    if (FormatUtil.isEmpty(orderInfo)) {
                        showWarningToast();
                    } else {
                        try {
                            JSONObject json = new JSONObject(orderInfo);
                            String partnerId = json.optString("partnerid", "");
                            if (!FormatUtil.isEmpty(partnerId)) {
                                String prepayId = json.optString("prepayid", "");
                                if (!FormatUtil.isEmpty(prepayId)) {
                                    String nonceStr = json.optString("noncestr", "");
                                    if (!FormatUtil.isEmpty(nonceStr)) {
                                        String timeStamp = json.optString("timestamp", "");
                                        if (!FormatUtil.isEmpty(timeStamp)) {
                                            String wxSign = json.optString("sign", "");
                                            if (!FormatUtil.isEmpty(wxSign)) {
                                                AGSManager.getWeChatHelper().requestPurchase(me,
                                                        partnerId, prepayId, nonceStr, timeStamp, wxSign, new WeChatHelper.WeChatPurchaseCallback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                if (AGSHelper.onAGSDataSubmitCallback != null) {
                                                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Step.SUCCESS.ordinal(), null);
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(int code, String reason) {
                                                                if (AGSHelper.onAGSDataSubmitCallback != null) {
                                                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Step.ERROR.ordinal(), null);
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancel() {
                                                                if (AGSHelper.onAGSDataSubmitCallback != null) {
                                                                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Step.CANCEL.ordinal(), null);
                                                                }
                                                            }
                                                        });
                                            } else {
                                                AGPLogger.error("PayReceiver -> onReceive():wxpay sign is null");
                                                showWarningToast();
                                            }
                                        } else {
                                            AGPLogger.error("PayReceiver -> onReceive():wxpay timeStamp is null");
                                            showWarningToast();
                                        }
                                    } else {
                                        AGPLogger.error("PayReceiver -> onReceive():wxpay nonceStr is null");
                                        showWarningToast();
                                    }
                                } else {
                                    AGPLogger.error("PayReceiver -> onReceive():wxpay prepayId is null");
                                    showWarningToast();
                                }
                            } else {
                                AGPLogger.error("PayReceiver -> onReceive():wxpay partnerId is null");
                                showWarningToast();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgress();
                            closeSelf();
                        }
                    }
                }
            } else if (action == Action.Request.GOOGLE.ordinal()) {
                if (result == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = AGPNativeHelper.getPayResult();
                    AGPLogger.debug("PayReceiver -> onReceive():googleplay orderInfo = " + orderInfo);
                    googlePlayRequestCode = getRequestCode();
                    if (productId != null && productId.length() != 0) {
                        if (!FormatUtil.isEGLSOrderId(orderInfo)) {
                            showWarningToast();
                        } else {
                            if (googlePlayRequestCode > 0) {
                                SdkHelper.getInstance().getAppsFlyerHelper().setPurchaseParams(amount, cpOrderInfo, productId, productName, orderInfo);
                                AGSManager.getGooglePlayHelper().requestPurchase(me, productId, orderInfo, googlePlayRequestCode);
                            } else {
                                showWarningToast();
                            }
                        }
                    } else {
                        showWarningToast();
                    }
                } else {
                    hideProgress();
                    closeSelf();
                }
            } else if (action == Action.Request.MYCARD.ordinal()) {
                if (result == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = AGPNativeHelper.getPayResult();
                    AGPLogger.debug("PayReceiver -> onReceive():mycard orderInfo = " + orderInfo);
                    if (orderInfo != null && orderInfo.length() != 0) {
                        if (flag != null && flag.equals("TYPE_FLAG_MYCARD_WEB")) {
                            Intent it = new Intent(me, AGPBrowserAcitivity.class);
                            AGPLogger.debug("url = " + orderInfo);
                            it.putExtra("url", orderInfo);
                            startActivity(it);
                            unlockButton();
                            closeSelf();
                        } else {
                            SdkHelper.getInstance().getAppsFlyerHelper().setPurchaseParams(amount, cpOrderInfo, productId, productName, orderInfo);
                            AGSManager.getMyCardHelper().requestPurchase(me, orderInfo);
                        }
                    } else {
                        showWarningToast();
                    }
                } else {
                    hideProgress();
                    closeSelf();
                }
            } else if (action == Action.Request.ONE_STORE.ordinal()) {
                if (result == 0) {
                    String orderInfo = AGPNativeHelper.getPayResult();
                    onestoreRequestCode = getRequestCode();
                    AGPLogger.debug("PayReceiver -> onReceive():onestore orderInfo = " + orderInfo);
                    if (orderInfo == null || orderInfo.length() == 0) {
                        showWarningToast();
                    } else {
                        if (productId == null || productId.length() == 0) {
                            showWarningToast();
                        } else {
                            // Turning an empty name into "" means the helper and AppsFlyer receive
                            // a non-null name.
                            if (FormatUtil.isEmpty(productName)) {
                                productName = "";
                            }
                            SdkHelper.getInstance().getAppsFlyerHelper().setPurchaseParams(amount, cpOrderInfo, productId, productName, orderInfo);
                            AGSManager.getOneStoreHelper().requestPurchase(me, orderInfo, productName, productId, onestoreRequestCode);
                        }
                    }
                } else {
                    hideProgress();
                    closeSelf();
                }
            } else if (action == Action.Request.GASH.ordinal()) {
                if (result == Action.Response.SUCCESS.ordinal()) {
                    String orderInfo = AGPNativeHelper.getPayResult();
                    AGPLogger.debug("PayReceiver -> onReceive():gash orderInfo = " + orderInfo);
                    if (!TextUtils.isEmpty(orderInfo)) {
                        String[] s = AGPNativeHelper.getPayResult().split("\\|");
                        if (s.length > 1) {
                            String token = s[0];
                            String gashOrderId = s[1];
                            SdkHelper.getInstance().getAppsFlyerHelper().setPurchaseParams(amount, cpOrderInfo, productId, productName, orderInfo);
                            AGSManager.getGashHelper().requestPurchase(me, token, gashOrderId);
                            return;
                        }
                    }
                    showWarningToast();
                } else {
                    hideProgress();
                    closeSelf();
                }
            } else if (action == Action.Request.CARD.ordinal()) {
                if (result == Action.Response.SUCCESS.ordinal()) {
                    hideProgress();
                    String content = AGPNativeHelper.getPassportMessage();
                    String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                    String buttonOneStr = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);
                    DialogUtil.showDialog(me, title, content, false, buttonOneStr, new OnDialogCallback() {
                        @Override
                        public void dialogCallBack(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeSelf();
                        }
                    });
                } else {
                    hideProgress();
                    String content = AGPNativeHelper.getPassportMessage();
                    String title = getString(com.norlavex.support.R.string.egls_support_dialog_text_1);
                    String buttonOneStr = getString(com.norlavex.support.R.string.egls_support_dialog_text_2);
                    DialogUtil.showDialog(me, title, content, false, buttonOneStr, new OnDialogCallback() {
                        @Override
                        public void dialogCallBack(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        } else {
            hideProgress();
            LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_5));
            closeSelf();
        }
    }

    /**
     * Every exit path goes through here, so finish() is the only teardown.
     */
    private void closeSelf() {
        finish();
    }

    /**
     * Turns Step values from the channel helpers into UI changes and pay listener calls. START and
     * AGAIN turn on the submit progress on the UI thread. SUCCESS, CANCEL and every other value
     * each notify the listener once and finish the activity.
     */
    private void setOnAGSDataSubmitCallback() {
        AGSHelper.getInstance().setOnAGSDataSubmitCallback(new OnAGSDataSubmitCallback() {
            @Override
            public void onDataSubmit(int stepAction, ContentValues contentValues) {
                AGPLogger.debug("OnAGSDataSubmitCallback -> onDataSubmit():resultCode = " + stepAction);
                if (stepAction == Action.Step.START.ordinal()) {
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSubmitProgress(true);
                        }
                    });
                } else if (stepAction == Action.Step.SUCCESS.ordinal()) {
                    // Success first records analytics. Double.parseDouble requires amount to be
                    // numeric, otherwise it throws before the listener is called.
                    SdkHelper.getInstance().getAppsFlyerHelper().trackEventPurchase(me);
                    SdkHelper.getInstance().getIgawHelper().eventIgawPurchase(me, cpOrderInfo, productId, productId, Double.parseDouble(amount), 1, "GAME_COIN");
                    AGPPayActivity.me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            String success = me.getString(R.string.egls_agp_text_operation_finish);
                            LogUtil.toast(me, success);
                        }
                    });
                    if (SdkHelper.getInstance().getPayListener() != null) {
                        String eglsOrderId = "";
                        // ContentValues.getAsString returns null when the key is absent, so the
                        // listener can receive null as well as an empty string. Any exception
                        // while reading also gives an empty string.
                        if (contentValues != null) {
                            try {
                                eglsOrderId = contentValues.getAsString("eglsOrderId");
                                AGPLogger.debug("OnAGSDataSubmitCallback -> onDataSubmit():eglsOrderId = " + eglsOrderId);
                            } catch (Exception e) {
                                eglsOrderId = "";
                            }
                        }
                        SdkHelper.getInstance().getPayListener().onClientPayFinish(eglsOrderId);
                    }
                    finish();
                } else if (stepAction == Action.Step.AGAIN.ordinal()) {
                    me.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSubmitProgress(true);
                        }
                    });
                } else if (stepAction == Action.Step.CANCEL.ordinal()) {
                    hideProgress();
                    if (SdkHelper.getInstance().getPayListener() != null) {
                        SdkHelper.getInstance().getPayListener().onClientPayCancel();
                    }
                    finish();
                } else {
                    hideProgress();
                    if (SdkHelper.getInstance().getPayListener() != null) {
                        SdkHelper.getInstance().getPayListener().onClientPayError();
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Shared failure path when a channel returns unusable order data. It hides progress, shows a
     * tip and re-enables the card buttons. Outside the EglsPay build the frame is hidden by
     * setPayUI4Base, so the activity closes instead of staying open.
     */
    public void showWarningToast() {
        hideProgress();
        LogUtil.toast(me, me.getString(R.string.egls_agp_sys_tip_45));
        unlockButton();
        if (!EglsBase.isEglsPay()) {
            closeSelf();
        }
    }

    /**
     * Shows or hides the method selection page. Each card icon gets one of two drawables depending
     * on whether the amount is one of that card's face values. For example, "10" enables the
     * mobile and J card icons and disables the Unicom and Telecom icons. Outside the EglsPay build
     * the whole frame is hidden instead.
     */
    private void setPayUI4Base(int visibility) {
        if (EglsBase.isEglsPay()) {
            tvPayTitle.setText(getString(R.string.egls_agp_payment_text_1));
            tvPayMessage.setVisibility(visibility);
            tvPayTip.setVisibility(visibility);
            tvPayAmount.setText(payUnit + " " + amount);
            tvPayAmount.setVisibility(visibility);
            ibPayAlipay.setVisibility(visibility);
            ibPayWeChat.setVisibility(visibility);
            ibPayMobile.setVisibility(visibility);
            ibPayUnicom.setVisibility(visibility);
            ibPayTelecom.setVisibility(visibility);
            ibPayJcard.setVisibility(visibility);
            if (isHaveProduct(amount, AGPMobileCard)) {
                ibPayMobile.setImageResource(R.drawable.ts_09);
            } else {
                ibPayMobile.setImageResource(R.drawable.ts_14);
            }
            if (isHaveProduct(amount, AGPUnicomCard)) {
                ibPayUnicom.setImageResource(R.drawable.ts_10);
            } else {
                ibPayUnicom.setImageResource(R.drawable.ts_15);
            }
            if (isHaveProduct(amount, AGPTelecomCard)) {
                ibPayTelecom.setImageResource(R.drawable.ts_07);
            } else {
                ibPayTelecom.setImageResource(R.drawable.ts_12);
            }
            if (isHaveProduct(amount, AGPJCard)) {
                ibPayJcard.setImageResource(R.drawable.ts_06);
            } else {
                ibPayJcard.setImageResource(R.drawable.ts_11);
            }
        } else {
            clPayFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the card entry page and sets the title from stepACtion. If stepACtion matches
     * none of the four card types, the title is left unchanged.
     */
    private void setPayUI4Card(int visibility) {
        tvPayMessage.setVisibility(visibility);
        tvPayAmount.setVisibility(visibility);
        etPayNumber.setVisibility(visibility);
        etPayPassword.setVisibility(visibility);
        btnPaySubmit.setVisibility(visibility);
        tvPayWarning.setVisibility(visibility);
        if (stepACtion == Action.Step.MOBILE_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinamobile));
        } else if (stepACtion == Action.Step.UNICOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinaunicom));
        } else if (stepACtion == Action.Step.TELECOM_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_chinatelecom));
        } else if (stepACtion == Action.Step.J_CARD_PAY.ordinal()) {
            tvPayTitle.setText(getString(R.string.egls_agp_text_jcard));
        }
    }

    /**
     * Parses price with Float.parseFloat on every loop step and compares it with each int face
     * value. A fractional amount such as "30.5" never matches, and a null or non-numeric price
     * throws.
     */
    private boolean isHaveProduct(String price, int[] array) {
        boolean isHaveProduct = false;
        for (int product : array) {
            if (product == Float.parseFloat(price)) {
                isHaveProduct = true;
                break;
            }
        }
        return isHaveProduct;
    }

    private void lockButton() {
        if (EglsBase.isEglsPay()) {
            ibPayMobile.setClickable(false);
            ibPayUnicom.setClickable(false);
            ibPayTelecom.setClickable(false);
            ibPayJcard.setClickable(false);
        }
    }

    /**
     * Only the four card buttons are re-enabled, and only in the EglsPay build, where they are
     * shown.
     */
    private void unlockButton() {
        if (EglsBase.isEglsPay()) {
            ibPayMobile.setClickable(true);
            ibPayUnicom.setClickable(true);
            ibPayTelecom.setClickable(true);
            ibPayJcard.setClickable(true);
        }
    }

    /**
     * The close button goes back one level: from the card page to the base page, and from the base
     * page it closes the activity.
     */
    @Override
    protected void onPressCross() {
        if (pageAction == Action.Page.PAY_CARD.ordinal()) {
            pageAction = Action.Page.PAY_BASE.ordinal();
            changeUI(ibPayClose);
        } else if (pageAction == Action.Page.PAY_BASE.ordinal()) {
            closeSelf();
        }
    }

    /**
     * Draws a random request code. Math.random() * 999 + 1 gives 1..999 after the int cast, and
     * the loop repeats until the value is above 100, so the result always lies in 101..999 and
     * never equals the fixed codes 1 or 9999.
     */
    private static int getRequestCode() {
        int i = -1;
        while (i <= 100) {
            i = (int) (Math.random() * 999) + 1;
        }
        return i;
    }

    /**
     * Only a logged-in user gets the flow; otherwise the activity finishes at once. The Google,
     * MyCard, ONE store and Gash builds request the order at once with the launch flag and skip
     * the method selection page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AGPNativeHelper.isLogin()) {
            initData();
            if (EglsBase.isGooglePay() || EglsBase.isMycardPay() || EglsBase.isOneStorePay() || EglsBase.isGashPay()) {
                SdkHelper.getInstance().payByChannel(this, productId, productName, amount,
                        cpOrderInfo, flag);
            }
        } else {
            finish();
        }
    }

    /**
     * Store screens report back here. The Google and ONE store branches match the stored random
     * codes, and MyCard and Gash use fixed codes 9999 and 1. Each branch acts only in its own
     * build. A result of 0 for Google, -1 (Activity.RESULT_OK) for MyCard and ONE store, or 1 for
     * Gash is passed to the helper with submit progress shown. Any other result reports CANCEL
     * through the submit callback and then closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGPLogger.debug("AGPPayActivity -> onActivityResult():requestCode = " + requestCode);
        AGPLogger.debug("AGPPayActivity -> onActivityResult():resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == googlePlayRequestCode) {
            if (EglsBase.isGooglePay()) {
                if (resultCode == 0) {
                    setSubmitProgress(true);
                    AGSManager.getGooglePlayHelper().onActivityResult(requestCode, resultCode, data);
                } else {
                    hideProgress();
                    // The static callback is called here without a null check, so it must have
                    // been registered by initData before any store screen was launched.
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Step.CANCEL.ordinal(), null);
                    closeSelf();
                }
            }
        } else if (requestCode == 9999) {
            if (EglsBase.isMycardPay()) {
                if (resultCode == -1) {
                    setSubmitProgress(true);
                    AGSManager.getMyCardHelper().onActivityResult(me, requestCode, resultCode, data);
                } else {
                    hideProgress();
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Step.CANCEL.ordinal(), null);
                    closeSelf();
                }
            }
        } else if (requestCode == 1) {
            if (EglsBase.isGashPay()) {
                if (resultCode == 1) {
                    setSubmitProgress(true);
                    AGSManager.getGashHelper().onActivityResult(this, requestCode, resultCode, data);
                } else {
                    hideProgress();
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Step.CANCEL.ordinal(), null);
                    closeSelf();
                }
            }
        } else if (requestCode == onestoreRequestCode) {
            if (EglsBase.isOneStorePay()) {
                if (resultCode == -1) {
                    setSubmitProgress(true);
                    AGSManager.getOneStoreHelper().onActivityResult(this, requestCode, resultCode, data);
                } else {
                    hideProgress();
                    AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Step.CANCEL.ordinal(), null);
                    closeSelf();
                }
            }
        }
    }
}
