/*
 * Enumerations of request, response, page and step identifiers whose codes are their zero-based
 * declaration positions, so order is the contract. Inserting, removing or reordering a constant
 * shifts the code of every constant after it, e.g. adding one before GASH moves GASH from 31 to
 * 32.
 */
package com.norlavex.support.base;

/**
 * 请求、结果、页面与步骤的编号，只使用 ordinal()。
 * SUCCESS 排在 Response 与 Step 的首位(ordinal 0)：宿主把 0 当作成功。
 */
public class Action {

    /**
     * Ordinals run 0 to 31, e.g. LOGIN is 0, REGISTER_MAIL is 6, QUERY_ACCOUNT is 20 and GASH is
     * 31.
     */
    public enum Request {
        LOGIN,
        LOGIN_QUICK,
        LOGIN_THIRD_GOOGLE,
        LOGIN_THIRD_FACEBOOK,
        LOGIN_THIRD_WE_CHAT,
        LOGIN_THIRD_QQ,
        REGISTER_MAIL,
        REGISTER_MOBILE,
        SEND_MAIL_AUTH_CODE,
        SEND_MAIL_REGISTER_AUTH_CODE,
        SEND_MOBILE_AUTH_CODE,
        SEND_MOBILE_REGISTER_AUTH_CODE,
        CAPTCHA_SEND_FOR_PASSWORD_RESET,
        RESET_PASSWORD_MAIL,
        BIND_MAIL,
        BIND_MOBILE,
        BIND_THIRD_GOOGLE,
        BIND_THIRD_FACEBOOK,
        BIND_THIRD_WE_CHAT,
        BIND_THIRD_QQ,
        QUERY_ACCOUNT,
        REAL_NAME_AUTHENTICATION,
        REQUEST_POLICY,
        SDK_ACTIVITY,
        ALI,
        ALI_WEB,
        WX,
        GOOGLE,
        CARD,
        MYCARD,
        ONE_STORE,
        GASH
    }

    /**
     * Ordinals 0 to 6; FAIL is 1 and AUTHENTICATION_FAIL is 6.
     */
    public enum Response {
        SUCCESS,
        FAIL,
        LOGIN_FAIL,
        TOKEN_FAIL,
        ACCOUNT_REPEAT,
        AUTH_CODE_WRONG,
        AUTHENTICATION_FAIL
    }

    /**
     * Ordinals 0 to 13, from SIGN_IN_BASE at 0 through PAY_BASE at 12 and PAY_CARD at 13.
     */
    public enum Page {
        SIGN_IN_BASE,
        SIGN_IN_CHANNEL_SELECT,
        SIGN_IN_EGLS,
        SIGN_IN_PLAYER_LIST,
        SIGN_IN_PLAYER_INFO,
        SIGN_IN_REGISTER_INFO,
        SIGN_IN_REGISTER_VERIFY,
        GUEST_BIND_BASE,
        GUEST_BIND_EGLS,
        RETRIEVE_BASE,
        RETRIEVE_VERIFY_EMAIL,
        RETRIEVE_VERIFY_MOBILE,
        PAY_BASE,
        PAY_CARD
    }

    /**
     * Ordinals 0 to 13; START is 1, ERROR is 4 and J_CARD_PAY is 13.
     */
    public enum Step {
        SUCCESS,
        START,
        AGAIN,
        CANCEL,
        ERROR,
        BIND_EMAIL_SUCCESS,
        BIND_MOBILE_SUCCESS,
        REAL_NAME_AUTHENTICATION_SUCCESS,
        REAL_NAME_AUTHENTICATION_FAILED,
        REAL_NAME_AUTHENTICATION_CANCEL,
        MOBILE_PAY,
        UNICOM_PAY,
        TELECOM_PAY,
        J_CARD_PAY
    }
}
