/*
 * Tests the guest account paths of the user center under Robolectric. A guest logs in, and
 * eglsUserCenter then opens the bind screen while the account is a guest and the real-name check
 * once it is bound. Each screen's toasts and result codes are checked. One static bind listener,
 * registered on SdkHelper in each test, writes its callbacks as strings into the shared events
 * list, so asserts compare by position alongside the login callbacks. The first test binds a mail
 * address and the second a mobile number, after a refused WeChat bind.
 */
package com.norlavex.platform.usercenter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.norlavex.agp.R;
import com.norlavex.platform.AGPTestHost;
import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.account.AGPSignInActivity;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.SdkHelper;
import com.norlavex.platform.interfaces.AGPGuestBindProcessListener;
import com.norlavex.support.base.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.norlavex.platform.AGPTestHost.click;
import static com.norlavex.platform.AGPTestHost.events;
import static com.norlavex.platform.AGPTestHost.next;
import static com.norlavex.platform.AGPTestHost.shown;
import static com.norlavex.platform.AGPTestHost.toast;
import static com.norlavex.platform.AGPTestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AGPUserCenterTest {

    /**
     * Formats each result as bind:code:type:info, so a null type or info shows as the text "null".
     */
    private static final AGPGuestBindProcessListener bindListener = new AGPGuestBindProcessListener() {
        @Override
        public void onGuestBindProcess(int code, String type, String info) {
            events.add("bind:" + code + ":" + type + ":" + info);
        }

        @Override
        public void onGuestBindCancel() {
            events.add("bindCancel");
        }
    };

    /**
     * Starts login with the shared login listener and returns the sign-in screen that the call
     * opened.
     */
    private static AGPSignInActivity signIn() {
        AGPManager.eglsLogin(false, AGPTestHost.loginListener);
        return next(AGPSignInActivity.class);
    }

    /**
     * Only prepares the session: it inits the SDK, accepts terms and registers bindListener. The
     * sign-in tap is left to the caller.
     */
    private static void guestLoginThenUserCenter(Activity host) throws Exception {
        AGPTestHost.initSdk();
        PlatformConfig.acceptTerms(host);
        SdkHelper.getInstance().setGuestBindListener(bindListener);
    }

    /**
     * A guest opens the bind screen from the user center (closing it cancels) and binds a mail
     * account by code; the guest itself then fails to log in (a token failure). The bound account
     * gets the real-name check, which refuses empty fields and reports failure, success or cancel
     * as its result.
     */
    @Test
    public void guestBindsMailThenRealNameCheck() throws Exception {
        Activity host = AGPTestHost.start(0, -1);
        guestLoginThenUserCenter(host);
        // Confirms as guest and clears events, so the bind cancel below is at index 0.
        click(signIn(), R.id.iv_signin_confirm);
        events.clear();

        AGPManager.eglsUserCenter();
        AGPGuestBindActivity bind = next(AGPGuestBindActivity.class);
        // With area 0 the Google bind button shows and WeChat is hidden; the CN test checks the
        // reverse.
        assertTrue(shown(bind, R.id.ib_guestbind_google));
        assertFalse(shown(bind, R.id.ib_guestbind_wechat));
        // Closing reports onGuestBindCancel rather than a bind result.
        click(bind, R.id.ib_guestbind_close);
        assertEquals(Arrays.asList("bindCancel"), events);

        AGPManager.eglsUserCenter();
        bind = next(AGPGuestBindActivity.class);
        click(bind, R.id.ib_guestbind_egls);
        // Confirming with an empty address is refused by toast before any other field is checked.
        click(bind, R.id.btn_guestbind_confirm);
        assertEquals("Please enter your email address.", toast());
        type(bind, R.id.et_guestbind_input1, "dan@mail.com");
        // The code sent for this address is read back with AGPTestHost.outbox for the same
        // address.
        click(bind, R.id.asmstv_guestbind_getverifycode);
        type(bind, R.id.et_guestbind_input2, AGPTestHost.outbox("dan@mail.com"));
        // The password is checked after the address and the code.
        click(bind, R.id.btn_guestbind_confirm);
        assertEquals("Please enter your password.", toast());
        type(bind, R.id.et_guestbind_input3, "pass123");
        click(bind, R.id.btn_guestbind_confirm);
        // Index 1, because bindCancel is at 0. The bind reports code 0, type 1 and the address,
        // and the current account's type becomes "1".
        assertEquals("bind:0:1:dan@mail.com", events.get(1));
        assertEquals(Action.Step.BIND_EMAIL_SUCCESS.ordinal(), shadowOf(bind).getResultCode());
        assertTrue(bind.isFinishing());
        assertEquals("1", SdkHelper.getInstance().getCurrentAccount().getAccountType());

        // Switching back to the guest now fails: tokenFailure is reported and the sign-in root
        // stays visible.
        AGPManager.eglsSwitch();
        AGPSignInActivity signIn = next(AGPSignInActivity.class);
        click(signIn, R.id.btn_signin_channel);
        click(signIn, R.id.ib_signin_guest);
        assertEquals("tokenFailure", events.get(2));
        assertEquals("Login with Guest failed. Please log in again.", toast());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.ll_signin_root).getVisibility());
        click(signIn, R.id.ib_signin_close);

        // With the account bound, the user center opens the real-name check instead of the bind
        // screen.
        AGPManager.eglsUserCenter();
        AGPAuthenticationActivity check = next(AGPAuthenticationActivity.class);
        click(check, R.id.btn_authentication_submit);
        assertEquals("Please enter your real name.", toast());
        type(check, R.id.et_authentication_realname, "Dan Lee");
        click(check, R.id.btn_authentication_submit);
        assertEquals("Please enter your ID card number.", toast());
        // This number gives FAILED, while the next one, which differs only in its last character,
        // gives SUCCESS.
        type(check, R.id.et_authentication_number, "110105194912310021");
        click(check, R.id.btn_authentication_submit);
        assertEquals(Action.Step.REAL_NAME_AUTHENTICATION_FAILED.ordinal(), shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());

        AGPManager.eglsUserCenter();
        check = next(AGPAuthenticationActivity.class);
        type(check, R.id.et_authentication_realname, "Dan Lee");
        type(check, R.id.et_authentication_number, "11010519491231002X");
        click(check, R.id.btn_authentication_submit);
        assertEquals(Action.Step.REAL_NAME_AUTHENTICATION_SUCCESS.ordinal(), shadowOf(check).getResultCode());

        AGPManager.eglsUserCenter();
        check = next(AGPAuthenticationActivity.class);
        // Closing without submitting sets the CANCEL step as the result code.
        click(check, R.id.ib_authentication_close);
        assertEquals(Action.Step.REAL_NAME_AUTHENTICATION_CANCEL.ordinal(), shadowOf(check).getResultCode());
    }

    /**
     * CN: binding a WeChat account that another account already uses is refused; a mobile number
     * then binds by SMS code.
     */
    @Test
    public void cnGuestBindRefusesUsedWeChatThenBindsMobile() throws Exception {
        Activity host = AGPTestHost.start(1, -1);
        guestLoginThenUserCenter(host);
        // events is not cleared here, so the WeChat tap's callback comes first and the guest login
        // after the switch is at index 1.
        click(signIn(), R.id.ib_signin_wechat);
        AGPManager.eglsSwitch();
        AGPSignInActivity signIn = next(AGPSignInActivity.class);
        click(signIn, R.id.btn_signin_channel);
        click(signIn, R.id.ib_signin_guest);
        assertEquals("login:0:0:Guest:token", events.get(1));

        AGPManager.eglsUserCenter();
        AGPGuestBindActivity bind = next(AGPGuestBindActivity.class);
        assertFalse(shown(bind, R.id.ib_guestbind_google));
        // The WeChat account is already linked. Bind reports ACCOUNT_REPEAT with null type and
        // info, and the screen stays open for another choice.
        click(bind, R.id.ib_guestbind_wechat);
        assertEquals("This WeChat account is already linked to another account.", toast());
        assertEquals("bind:" + Action.Response.ACCOUNT_REPEAT.ordinal() + ":null:null", events.get(2));
        assertFalse(bind.isFinishing());

        click(bind, R.id.ib_guestbind_egls);
        // A mobile number switches the input icons, which are checked by drawable resource id.
        type(bind, R.id.et_guestbind_input1, "13900001111");
        assertEquals(R.drawable.kr_117_1, shadowOf(((ImageView) bind.findViewById(R.id.iv_guestbind_input1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.kr_112_1, shadowOf(((ImageView) bind.findViewById(R.id.iv_guestbind_input2)).getDrawable()).getCreatedFromResId());
        click(bind, R.id.asmstv_guestbind_getverifycode);
        type(bind, R.id.et_guestbind_input2, AGPTestHost.outbox("13900001111"));
        type(bind, R.id.et_guestbind_input3, "pass123");
        click(bind, R.id.btn_guestbind_confirm);
        // Index 3 follows the repeat result at 2. BIND_MOBILE_SUCCESS, not BIND_EMAIL_SUCCESS,
        // marks this as a mobile bind.
        assertEquals("bind:0:1:13900001111", events.get(3));
        assertEquals(Action.Step.BIND_MOBILE_SUCCESS.ordinal(), shadowOf(bind).getResultCode());
    }
}
