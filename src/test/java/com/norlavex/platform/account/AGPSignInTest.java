/*
 * Exercises the SDK's sign-in flows end to end under Robolectric. Each test starts a fresh process
 * through AGPTestHost.start and initSdk, opens the sign-in screen through AGPManager, and then
 * works the screens the way a user would: typing, clicking, and reading verification codes from
 * the passport outbox. Results are checked on the events list that the host's listeners fill, on
 * toasts and views, and on the rows of AccountDatabase. A login event reads as
 * "login:code:type:nick", with ":token" added only when a token came back. Steps inside a test
 * depend on one another, because each later step relies on the accounts and logins that earlier
 * steps saved.
 */
package com.norlavex.platform.account;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.norlavex.agp.R;
import com.norlavex.platform.AGPTestHost;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.SdkHelper;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.natives.AGPNativeHelper;
import com.norlavex.support.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static com.norlavex.platform.AGPTestHost.click;
import static com.norlavex.platform.AGPTestHost.events;
import static com.norlavex.platform.AGPTestHost.next;
import static com.norlavex.platform.AGPTestHost.shown;
import static com.norlavex.platform.AGPTestHost.text;
import static com.norlavex.platform.AGPTestHost.toast;
import static com.norlavex.platform.AGPTestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs every test under Robolectric. Stored app data, such as the account database, lasts for the
 * whole of one test even across AGPTestHost.start calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AGPSignInTest {

    /**
     * Returns the resource id that an ImageView's current drawable was created from, so the tests
     * can compare icons by their R.drawable ids.
     */
    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Asks AGPManager for a login and returns the sign-in activity that it started. The activity
     * may already be finishing, for example when the terms screen takes its place or when auto
     * login completes.
     */
    private static AGPSignInActivity login(boolean autoLogin) {
        AGPManager.eglsLogin(autoLogin, AGPTestHost.loginListener);
        return next(AGPSignInActivity.class);
    }

    /**
     * Registers an account on the open sign-in screen's register page and logs in with it.
     */
    private static void register(AGPSignInActivity signIn, String account, String password) throws Exception {
        // Expects the register page to be open. The verification code is requested first, so that
        // the outbox holds the code sent to this address before it is typed.
        type(signIn, R.id.et_signin_input1, account);
        click(signIn, R.id.asmstv_signin_getverifycode);
        type(signIn, R.id.et_signin_input2, AGPTestHost.outbox(account));
        type(signIn, R.id.et_signin_input3, password);
        click(signIn, R.id.iv_signin_confirm);
    }

    /**
     * Until the terms are accepted, sign-in gives way to the terms screen, which shows the
     * fetched agreement and policy; closing it cancels the login. Once accepted (and kept), the
     * confirm button of the first page logs in as a guest: the account is saved, analytics hear
     * the login (not its token) and the listener gets code 0.
     */
    @Test
    public void termsFirstThenGuestLogin() throws Exception {
        Activity host = AGPTestHost.start(0, -1);
        AGPTestHost.initSdk();
        // The terms have not been accepted yet, so the sign-in screen finishes at once and starts
        // the terms screen in its place.
        assertTrue(login(false).isFinishing());
        AGPCheckRulesActivity rules = next(AGPCheckRulesActivity.class);
        assertEquals(PlatformConfig.agreementContent, text(rules, R.id.tv_checkrules_agreement));
        assertEquals(PlatformConfig.policyContent, text(rules, R.id.tv_checkrules_policy));
        click(rules, R.id.btn_checkrules_policy);
        assertEquals(PlatformConfig.policyContent, text(next(AGPPolicyActivity.class), R.id.tv_policy_content));
        // Closing the terms screen ends the login attempt, and only a cancel reaches the listener.
        click(rules, R.id.ib_checkrules_close);
        assertEquals(Arrays.asList("loginCancel"), events);

        // A second attempt goes through the terms screen again, because the first one was closed
        // without accepting.
        login(false);
        click(next(AGPCheckRulesActivity.class), R.id.btn_checkrules_accept);
        AGPSignInActivity signIn = next(AGPSignInActivity.class);
        assertEquals("Play as Guest", text(signIn, R.id.tv_signin_confirm));
        assertTrue(shown(signIn, R.id.btn_signin_google));
        click(signIn, R.id.iv_signin_confirm);
        // The login is at index 1 because "loginCancel" from the first attempt is still at index
        // 0. Account type 0 here belongs to the guest login.
        assertEquals("login:0:0:Guest:token", events.get(1));
        assertTrue(signIn.isFinishing());
        Cursor cursor = new AccountDatabase(host).queryAccounts();
        assertTrue(cursor.moveToFirst());
        assertEquals("0", cursor.getString(cursor.getColumnIndex("account_type")));
        assertEquals("Guest", cursor.getString(cursor.getColumnIndex("extra_3")));
        String analytics = ShadowLog.getLogsForTag("AGPLogger").toString();
        assertTrue(analytics.contains("AppsFlyerHelper -> event login:"));
        // The saved token must not appear anywhere in the analytics log, even though the login
        // event itself is logged.
        assertFalse(analytics.contains(cursor.getString(cursor.getColumnIndex("egls_token"))));

        // a new process with no saved account: the acceptance is kept, no terms screen
        new AccountDatabase(host).deleteBy("account_type", "0");
        // Ends the SDK as a process end would, and then starts anew: start resets the statics
        // while the stored data stays.
        AGPManager.onDestroy();
        AGPTestHost.start(0, -1);
        AGPTestHost.initSdk();
        signIn = login(false);
        assertFalse(signIn.isFinishing());
        // the passport answers no login: one retry, then the failure is reported
        AGPTestHost.set(AGPNativeHelper.class, "profileLoaded", false);
        // Clicks directly instead of through AGPTestHost.click, so the looper is not drained in
        // one go. Tasks then run one at a time, at most 50, until the listener reports, which lets
        // the retry play out.
        signIn.findViewById(R.id.iv_signin_confirm).performClick();
        for (int i = 0; i < 50 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("Request failed. Please check your network and try again.", toast());
        ViewGroup content = signIn.findViewById(android.R.id.content);
        // The topmost child of the content view must be hidden again after the failure, so the
        // screen is not left covered.
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        click(signIn, R.id.ib_signin_close);
        // The failure arrives as code 1 with no type, no nick and no token; closing the screen
        // afterwards adds the cancel.
        assertEquals(Arrays.asList("login:1:null:null", "loginCancel"), events);
    }

    /**
     * Mail registration: empty account, the code button's countdown, the agreement box; then the
     * account page's tips, a wrong password, the saved-account list and Google/Facebook.
     */
    @Test
    public void registrationAccountLoginSavedListAndChannels() throws Exception {
        Activity host = AGPTestHost.start(0, -1);
        AGPTestHost.initSdk();
        // Records the acceptance directly, so this login skips the terms screen.
        PlatformConfig.acceptTerms(host);
        AGPSignInActivity signIn = login(false);
        click(signIn, R.id.btn_signin_register);
        assertEquals("Register", text(signIn, R.id.tv_signin_confirm));
        // Confirming with an empty account is refused with a toast, before any request is made.
        click(signIn, R.id.iv_signin_confirm);
        assertEquals("Please enter your email address.", toast());
        type(signIn, R.id.et_signin_input1, "bob@mail.com");
        click(signIn, R.id.asmstv_signin_getverifycode);
        View getCode = signIn.findViewById(R.id.asmstv_signin_getverifycode);
        assertTrue(text(signIn, R.id.asmstv_signin_getverifycode).startsWith("Resend ("));
        assertFalse(getCode.isClickable());
        // Advances the main looper by 61 seconds, which is enough for the resend countdown to end
        // and the button to become clickable again.
        AGPTestHost.idleFor(61000);
        assertEquals("Get Code", text(signIn, R.id.asmstv_signin_getverifycode));
        assertTrue(getCode.isClickable());
        // Requests a second code, so the outbox now holds the latest one, which is the one typed
        // next.
        click(signIn, R.id.asmstv_signin_getverifycode);
        type(signIn, R.id.et_signin_input2, AGPTestHost.outbox("bob@mail.com"));
        type(signIn, R.id.et_signin_input3, "pass123");
        click(signIn, R.id.ib_signin_check);
        // Clicking the agreement box once turns acceptance off, as the refusal that follows shows;
        // the box shows a different drawable afterwards.
        assertEquals(R.drawable.kr_39, image(signIn, R.id.ib_signin_check));
        click(signIn, R.id.iv_signin_confirm);
        assertEquals("Please read and accept the user agreement.", toast());
        click(signIn, R.id.ib_signin_check);
        assertEquals(R.drawable.kr_40, image(signIn, R.id.ib_signin_check));
        click(signIn, R.id.iv_signin_confirm);
        // Type 1 is the mail account, and its nick is the address itself.
        assertEquals(Arrays.asList("login:0:1:bob@mail.com:token"), events);

        // switching: account page tips, wrong password, then the right one
        AGPManager.eglsSwitch();
        signIn = next(AGPSignInActivity.class);
        // The switch opens on the page of the saved mail account, shown with this head drawable.
        assertEquals(R.drawable.kr_75, image(signIn, R.id.iv_signin_head));
        click(signIn, R.id.btn_signin_channel);
        click(signIn, R.id.ib_signin_egls);
        ListView list = signIn.findViewById(R.id.lv_signin_list);
        // The saved list holds exactly one row, the mail account; the earlier logins with it did
        // not add rows.
        assertEquals(1, list.getAdapter().getCount());
        // Opens a blank account page to test the checks made before the password.
        click(signIn, R.id.btn_signin_add);
        click(signIn, R.id.iv_signin_confirm);
        assertEquals("Please enter your account.", toast());
        type(signIn, R.id.et_signin_input1, "bob@mail.com");
        click(signIn, R.id.iv_signin_confirm);
        assertEquals("Please enter your password.", toast());
        type(signIn, R.id.et_signin_input3, "wrong99");
        click(signIn, R.id.iv_signin_confirm);
        assertEquals("The password is wrong", toast());
        // A wrong password keeps both the screen and the typed account, so the user can correct
        // only the password.
        assertEquals("bob@mail.com", text(signIn, R.id.et_signin_input1));
        assertFalse(signIn.isFinishing());
        type(signIn, R.id.et_signin_input3, "pass123");
        click(signIn, R.id.iv_signin_confirm);
        // Index 1 because the registration login is still at index 0.
        assertEquals("login:0:1:bob@mail.com:token", events.get(1));

        // the saved-account list logs in with the saved password
        AGPManager.eglsSwitch();
        signIn = next(AGPSignInActivity.class);
        click(signIn, R.id.btn_signin_channel);
        click(signIn, R.id.ib_signin_egls);
        list = signIn.findViewById(R.id.lv_signin_list);
        // Clicks the first row through the list's item-click path, building that row's view from
        // the adapter. Since this bypasses click(), the looper is idled next.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AGPTestHost.idle();
        assertEquals("login:0:1:bob@mail.com:token", events.get(2));

        // Google and Facebook through the channel page
        for (int[] channel : new int[][]{{R.id.ib_signin_google, 2}, {R.id.ib_signin_facebook, 3}}) {
            AGPManager.eglsSwitch();
            signIn = next(AGPSignInActivity.class);
            click(signIn, R.id.btn_signin_channel);
            click(signIn, channel[0]);
            String event = events.get(events.size() - 1);
            // Checks only the prefix of the event, because the nick goes on after "Google player "
            // or "Facebook player ".
            assertTrue(event, event.startsWith("login:0:" + channel[1] + ":" + (channel[1] == 2 ? "Google" : "Facebook") + " player "));
        }
        Cursor cursor = new AccountDatabase(host).queryAccounts();
        // Three rows remain: the mail account and one each for Google and Facebook.
        assertEquals(3, cursor.getCount());
    }

    /**
     * CN layout: a mobile number switches the input icons and registers by SMS code; WeChat and
     * QQ log in from the channel page.
     */
    @Test
    public void cnMobileRegistrationWeChatAndQQ() throws Exception {
        // Publishment area 1 selects the CN layout, in which WeChat and QQ replace Google.
        Activity host = AGPTestHost.start(1, -1);
        AGPTestHost.initSdk();
        PlatformConfig.acceptTerms(host);
        AGPSignInActivity signIn = login(false);
        assertTrue(shown(signIn, R.id.ib_signin_wechat));
        assertTrue(shown(signIn, R.id.ib_signin_qq));
        assertFalse(shown(signIn, R.id.btn_signin_google));
        click(signIn, R.id.ib_signin_egls);
        click(signIn, R.id.btn_signin_register);
        // The input icon follows what is typed: plain text, a mail address and a mobile number
        // each give a different drawable.
        type(signIn, R.id.et_signin_input1, "abc");
        assertEquals(R.drawable.kr_115_1, image(signIn, R.id.iv_signin_input1));
        type(signIn, R.id.et_signin_input1, "bob@mail.com");
        assertEquals(R.drawable.kr_114_1, image(signIn, R.id.iv_signin_input1));
        assertEquals(R.drawable.kr_118_1, image(signIn, R.id.iv_signin_input2));
        // Registers with a mobile number, so the code arrives in the outbox under the number.
        register(signIn, "13812345678", "pass123");
        assertEquals(R.drawable.kr_117_1, image(signIn, R.id.iv_signin_input1));
        assertEquals(R.drawable.kr_112_1, image(signIn, R.id.iv_signin_input2));
        assertEquals(Arrays.asList("login:0:1:13812345678:token"), events);

        // Each triple holds the channel button, the expected account type, and the head drawable
        // of the account logged in before it. The WeChat pass follows the mobile login, and the QQ
        // pass follows the WeChat login.
        for (int[] channel : new int[][]{{R.id.ib_signin_wechat, 4, R.drawable.kr_75}, {R.id.ib_signin_qq, 5, R.drawable.kr_111}}) {
            AGPManager.eglsSwitch();
            signIn = next(AGPSignInActivity.class);
            // The head shows the previous login: after the mobile account (type 1) it is the same
            // drawable as for the mail account in the test above, and after WeChat it changes.
            assertEquals(channel[2], image(signIn, R.id.iv_signin_head));
            click(signIn, R.id.btn_signin_channel);
            click(signIn, channel[0]);
            String event = events.get(events.size() - 1);
            assertTrue(event, event.startsWith("login:0:" + channel[1] + ":" + (channel[1] == 4 ? "WeChat" : "QQ") + " player "));
        }
    }

    /**
     * Forgot password: a wrong code is refused and the screen stays usable; the reset by mail code
     * clears the saved password, and the new password that the passport sends then logs in.
     */
    @Test
    public void forgotPasswordResetThenNewPasswordLogsIn() throws Exception {
        Activity host = AGPTestHost.start(0, -1);
        AGPTestHost.initSdk();
        PlatformConfig.acceptTerms(host);
        AGPSignInActivity signIn = login(false);
        click(signIn, R.id.btn_signin_register);
        register(signIn, "cat@mail.com", "pass123");

        AGPManager.eglsSwitch();
        signIn = next(AGPSignInActivity.class);
        click(signIn, R.id.btn_signin_channel);
        click(signIn, R.id.ib_signin_egls);
        // Adds a blank account page, where the forgot-password button is reached.
        click(signIn, R.id.btn_signin_add);
        click(signIn, R.id.btn_signin_forget);
        AGPRetrieveActivity retrieve = next(AGPRetrieveActivity.class);
        // The retrieve screen must be what SdkHelper tracks as the top activity.
        assertEquals(retrieve, SdkHelper.getInstance().getTopActivity());
        // Outside the CN area, the mobile option is hidden and only mail retrieval is offered.
        assertFalse(shown(retrieve, R.id.btn_retrieve_mobile));
        click(retrieve, R.id.btn_retrieve_email);
        click(retrieve, R.id.asmstv_retrieve_verify);
        // Asking for a code without an account is refused with a toast.
        assertEquals("Please enter your email or phone number.", toast());
        type(retrieve, R.id.et_retrieve_account, "cat@mail.com");
        click(retrieve, R.id.asmstv_retrieve_verify);
        type(retrieve, R.id.et_retrieve_verify, "wrong");
        click(retrieve, R.id.btn_retrieve_confirm);
        assertEquals("The verify code is wrong", toast());
        ViewGroup content = retrieve.findViewById(android.R.id.content);
        // After the refusal, the topmost child of the content view is hidden again, so the screen
        // stays usable.
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
        // The outbox now holds the code that was just sent, and this one is accepted.
        type(retrieve, R.id.et_retrieve_verify, AGPTestHost.outbox("cat@mail.com"));
        click(retrieve, R.id.btn_retrieve_confirm);
        assertTrue(retrieve.isFinishing());
        // Accounts are stored encoded, so the lookup encodes the address the same way.
        Cursor cursor = new AccountDatabase(host).queryByField("user_account", AppUtil.enCode("cat@mail.com"));
        assertTrue(cursor.moveToFirst());
        assertEquals("", cursor.getString(cursor.getColumnIndex("user_password")));

        type(signIn, R.id.et_signin_input1, "cat@mail.com");
        // After the reset, the latest mail to this address is the new password, not the code.
        type(signIn, R.id.et_signin_input3, AGPTestHost.outbox("cat@mail.com"));
        click(signIn, R.id.iv_signin_confirm);
        assertEquals("login:0:1:cat@mail.com:token", events.get(1));
    }

    /**
     * A new process with a saved account: auto login and silent login log it in without showing
     * the screen; a switch shows it all the same.
     */
    @Test
    public void autoAndSilentLoginOfSavedAccount() throws Exception {
        Activity host = AGPTestHost.start(0, -1);
        AGPTestHost.initSdk();
        PlatformConfig.acceptTerms(host);
        // Saves a guest account that the new processes below can log in with.
        click(login(false), R.id.iv_signin_confirm);

        for (boolean silent : new boolean[]{false, true}) {
            AGPManager.onDestroy();
            AGPTestHost.start(0, -1);
            AGPTestHost.initSdk();
            // The flag is set on every pass, because reset() does not restore it: the first pass
            // tests auto login and the second tests silent login.
            AGPTestHost.set(PlatformConfig.class, "silentLogin", silent);
            AGPSignInActivity signIn = login(!silent);
            // The root layout stays hidden, so the user never sees the screen.
            assertEquals(View.GONE, signIn.findViewById(R.id.ll_signin_root).getVisibility());
            // events was cleared by start, so this is the only event of this process.
            assertEquals(Arrays.asList("login:0:0:Guest:token"), events);
            assertTrue(signIn.isFinishing());
        }

        // switching account shows the screen even under silent login
        AGPManager.eglsSwitch();
        AGPSignInActivity signIn = next(AGPSignInActivity.class);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.ll_signin_root).getVisibility());
        // The nickname being shown means that the switch opened on the saved account's page.
        assertTrue(shown(signIn, R.id.tv_signin_nickname));
        // Opening the switch screen reports nothing; the single event is still the silent login.
        assertEquals(1, events.size());
    }
}
