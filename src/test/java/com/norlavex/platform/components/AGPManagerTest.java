/*
 * Tests AGPManager's lifecycle around the login screens: the order of initSDK's steps around the
 * storage permission, the portal web view, and the welcome banner, floating menu and teardown
 * after a login. Each test starts a fresh process through AGPTestHost.start. The tests check what
 * reached the host's listeners through the events list, what SdkHelper reports, and the views
 * added to the host activity's content view. The first test drives the permission answer by hand,
 * so it calls initSDK directly instead of AGPTestHost.initSdk.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.AGPTestHost;
import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.account.AGPSignInActivity;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.AGPNativeHelper;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import static com.norlavex.platform.AGPTestHost.click;
import static com.norlavex.platform.AGPTestHost.events;
import static com.norlavex.platform.AGPTestHost.next;
import static com.norlavex.platform.AGPTestHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AGPManagerTest {

    /**
     * initSDK reads the saved account, asks for storage, and only once it is allowed loads the
     * settings, registers the receivers, reports init and loads the SDK profile.
     */
    @Test
    public void initReadsSavedAccountWaitsForStorageThenLoadsProfile() throws Exception {
        Activity host = AGPTestHost.start(0, -1);
        // Saves an account before init. The value read back is decoded with AppUtil.deCode, so it
        // is held encoded.
        AccountInfo saved = new AccountInfo();
        saved.setAccountType("1");
        saved.setUserAccount("amy@mail.com", true);
        saved.setUserPassword("secret1", true);
        saved.setEglsAccount("eg_amy", true);
        AccountDatabase database = new AccountDatabase(host);
        database.insertAccount(saved);
        database.close();

        AGPManager.initSDK(host, "1.0", AGPTestHost.initListener);
        // The saved account is read before the permission is asked for.
        assertEquals("amy@mail.com", com.norlavex.support.utils.AppUtil.deCode(
                SdkHelper.getInstance().getCurrentAccount().getUserAccount()));
        // Continuing on the permission screen leads to the system request, which stays unanswered
        // for now.
        click(next(EglsPermissionActivity.class), com.norlavex.support.R.id.btn_permission_continue);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Without storage, init reports nothing yet and the SDK is not ready.
        assertEquals(Collections.emptyList(), events);
        assertFalse(SdkHelper.getInstance().isSdkReady());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Forwards the granted result as the game activity would, which lets init continue.
        AGPManager.onRequestPermissionsResult(host, request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AGPTestHost.waitForTexts();
        assertEquals(Arrays.asList("init:0"), events);
        assertTrue(SdkHelper.getInstance().isSdkReady());
        assertTrue(AGPNativeHelper.getPassportHost().startsWith("127.0.0.1:"));
        // The passport host that was loaded is also kept in shared preferences.
        assertEquals(AGPNativeHelper.getPassportHost(), FileUtil.getSPString(host, "egls_passport_host", ""));
        assertTrue(PlatformConfig.agreementContent.startsWith("Terms of service"));
        assertTrue(PlatformConfig.policyContent.startsWith("Privacy policy"));

        // the saved account opens on its own page; switching shows the channels init enabled
        AGPManager.eglsLogin(false, AGPTestHost.loginListener);
        AGPSignInActivity signIn = next(AGPSignInActivity.class);
        // The nickname is shown masked: "amy" becomes "a*y".
        assertEquals("a*y@mail.com", AGPTestHost.text(signIn, R.id.tv_signin_nickname));
        assertEquals(R.drawable.kr_75, shadowOf(((android.widget.ImageView) signIn.findViewById(R.id.iv_signin_head))
                .getDrawable()).getCreatedFromResId());
        click(signIn, R.id.btn_signin_channel);
        // Google and Facebook show because initListener enabled them on code 0; WeChat is absent
        // outside the CN area.
        assertTrue(shown(signIn, R.id.ib_signin_google));
        assertTrue(shown(signIn, R.id.ib_signin_facebook));
        assertTrue(shown(signIn, R.id.ib_signin_guest));
        assertFalse(shown(signIn, R.id.ib_signin_wechat));
    }

    /**
     * The portal web view, when requested before init completes, replaces the game view and
     * loads the portal address of the SDK profile; the OK of a page's alert answers the page.
     */
    @Test
    public void requestedPortalShowsInWebView() throws Exception {
        Activity host = AGPTestHost.start(0, -1);
        // Storage is granted before init, so only the permission screen stands between init and
        // its completion.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AGPManager.initSDK(host, "1.0", AGPTestHost.initListener);
        // The web view is requested while init is still waiting on that screen.
        SdkHelper.getInstance().setWebViewRequested(true);
        click(next(EglsPermissionActivity.class), com.norlavex.support.R.id.btn_permission_continue);
        AGPTestHost.waitForTexts();
        WebView webView = SdkHelper.getInstance().getWebView();
        // The web view becomes the first child of the content view, in place of the game view.
        assertEquals(webView, ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("http://" + AGPNativeHelper.getPassportHost() + "/portal", shadowOf(webView).getLastLoadedUrl());

        // the page's alert: its button answers the page, whose script goes on
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, "", "Hello", new JsResult(r -> events.add("alert")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AGPTestHost.idle();
        assertTrue(events.contains("alert"));
    }

    /**
     * After a login: the welcome banner shows and gives way on onEnterGame; the floating menu
     * opens the user center; onDestroy removes the menu and stops the SDK's receiver.
     */
    @Test
    public void bannerFloatingMenuAndLifecycle() throws Exception {
        Activity host = AGPTestHost.start(0, -1);
        AGPTestHost.initSdk();
        PlatformConfig.acceptTerms(host);
        AGPManager.eglsLogin(false, AGPTestHost.loginListener);
        click(next(AGPSignInActivity.class), R.id.iv_signin_confirm);
        assertEquals(Arrays.asList("login:0:0:Guest:token"), events);
        // The banner is found by its text among the direct children of the content view.
        TextView banner = findText(host, "Welcome, Guest");
        assertTrue(banner != null);

        AGPManager.onResume();
        AGPManager.onEnterGame();
        // After onEnterGame, the banner is no longer attached to any parent.
        assertNull(banner.getParent());

        AGPManager.showFloateMenu();
        Button menu = (Button) findText(host, "User Center");
        assertEquals(View.VISIBLE, menu.getVisibility());
        // As a guest is logged in, the User Center opens the guest bind screen.
        menu.performClick();
        next(AGPGuestBindActivity.class);
        AGPManager.hideFloateMenu();
        assertEquals(View.GONE, menu.getVisibility());

        AGPManager.showFloateMenu();
        AGPManager.onPause();
        // onDestroy hides the menu that was shown again above and unregisters the receiver.
        AGPManager.onDestroy();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new android.content.Intent("com.norlavex.support.RECEIVER")).size());
    }

    /**
     * Searches only the direct children of the content view and returns the first TextView whose
     * text matches exactly, or null when none does.
     */
    static TextView findText(Activity activity, String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }
}
