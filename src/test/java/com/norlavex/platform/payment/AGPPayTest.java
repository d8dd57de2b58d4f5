/*
 * Drives the payment flow end to end under Robolectric. Each test logs in as a guest through the
 * sign-in screen, opens the pay screen with AGPManager.eglsPay and taps its views. It then checks
 * toasts, dialog text, the shared events list of listener callbacks and the orders read back from
 * passport_server.json in the host's files directory. Events are cleared after login, so positions
 * in later asserts count pay callbacks alone. Orders are reread on each call, so their indexes
 * grow with every pay call made in a test. The nested GooglePlayHelper subclass makes a Google
 * Play purchase report success at once.
 */
package com.norlavex.platform.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norlavex.agp.R;
import com.norlavex.platform.AGPTestHost;
import com.norlavex.platform.account.AGPSignInActivity;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.net.AGPBrowserAcitivity;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.googleplay.GooglePlayHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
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

@RunWith(RobolectricTestRunner.class)
public class AGPPayTest {

    /**
     * The billing stand-in set to paid, in the tests only: the purchase sheet answers success
     * with the order at once.
     */
    public static class PaidGooglePlayHelper extends GooglePlayHelper {
        /**
         * Shows no purchase sheet. It hands the order id straight to the data-submit callback with
         * the SUCCESS step, which is the path the store test's last asserts rely on to see
         * payFinish with that order id.
         */
        @Override
        public void requestPurchase(Activity activity, String productId, String eglsOrderId, int requestCode) {
            ContentValues values = new ContentValues();
            values.put("eglsOrderId", eglsOrderId);
            // The callback is read from the static field at call time, so the pay flow must have
            // set it before requestPurchase is reached.
            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(Action.Step.SUCCESS.ordinal(), values);
        }
    }

    /**
     * Starts the host, inits the SDK and accepts terms before eglsLogin, then confirms on the
     * sign-in screen. area and payChannel go to AGPTestHost.start unchanged. events is cleared
     * last so login callbacks do not shift the indexes the pay tests assert on.
     */
    private static void loginAsGuest(int area, int payChannel) throws Exception {
        Activity host = AGPTestHost.start(area, payChannel);
        AGPTestHost.initSdk();
        PlatformConfig.acceptTerms(host);
        AGPManager.eglsLogin(false, AGPTestHost.loginListener);
        click(next(AGPSignInActivity.class), R.id.iv_signin_confirm);
        events.clear();
    }

    /**
     * Derives the product id and cp order info from the amount, so "10" gives gems_10 and cp-10.
     * Returns the pay activity that the call started.
     */
    private static AGPPayActivity pay(String amount) {
        AGPManager.eglsPay(amount, "gems_" + amount, "Gems", "cp-" + amount, AGPTestHost.payListener);
        return next(AGPPayActivity.class);
    }

    /**
     * Gives the resource id the button's drawable was created from, so a test can tell which image
     * a channel button shows without comparing bitmaps.
     */
    private static int image(Activity activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads and parses the whole file on each call, so orders made by later pay calls appear. The
     * tests index entries by the order of their pay calls.
     */
    private static JSONArray orders() throws Exception {
        File file = new File(AGPTestHost.host.getFilesDir(), "passport_server.json");
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("orders");
    }

    /**
     * EGLS pay: the chooser marks the cards that take the amount; a card checks the amount and
     * its fields and is declined; Alipay and WeChat Pay end unpaid. The order carries the role.
     */
    @Test
    public void eglsPayCardsAlipayAndWeChatEndUnpaid() throws Exception {
        loginAsGuest(1, 1);
        Bundle role = new Bundle();
        role.putString("serverId", "s1");
        role.putString("roleId", "r9");
        role.putInt("roleLevel", 12);
        role.putInt("vipLevel", 3);
        // The role is set before paying because the order carries it: roleId, serverId as subgame,
        // and roleLevel as level are checked below.
        AGPManager.setRoleInfo(role);
        AGPManager.setProductMode(true);
        AGPPayActivity pay = pay("10");
        assertEquals("Choose Payment Method", text(pay, R.id.tv_pay_title));
        assertEquals("CNY 10", text(pay, R.id.tv_pay_amount));
        // Each card button's image is compared by resource id for the amount 10.
        assertEquals(R.drawable.ts_09, image(pay, R.id.ib_pay_mobile));
        assertEquals(R.drawable.ts_15, image(pay, R.id.ib_pay_unicom));
        assertEquals(R.drawable.ts_12, image(pay, R.id.ib_pay_telecom));
        assertEquals(R.drawable.ts_06, image(pay, R.id.ib_pay_jcard));
        // A card that refuses the amount shows a toast and stays on the chooser, so the card
        // number field remains hidden.
        click(pay, R.id.ib_pay_unicom);
        assertEquals("This card does not support this amount.", toast());
        assertFalse(shown(pay, R.id.et_pay_number));

        click(pay, R.id.ib_pay_mobile);
        assertEquals("China Mobile Card", text(pay, R.id.tv_pay_title));
        // Submit checks the number first and then the password, one toast per missing field.
        click(pay, R.id.btn_pay_submit);
        assertEquals("Please enter the card number.", toast());
        type(pay, R.id.et_pay_number, "1234567890");
        click(pay, R.id.btn_pay_submit);
        assertEquals("Please enter the card password.", toast());
        type(pay, R.id.et_pay_password, "9876543210");
        click(pay, R.id.btn_pay_submit);
        // The unpaid result arrives as a dialog rather than a toast, and its message is read
        // through the support library's view ids.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(com.norlavex.support.R.id.message)).getText().toString();
        assertTrue(message, message.contains("is unpaid"));
        // This is the first order of the test, made by the card submit. level comes back as the
        // string "12" though it was set with putInt.
        JSONObject order = orders().getJSONObject(0);
        assertEquals("card-m", order.getString("channel"));
        assertEquals("r9", order.getString("roleId"));
        assertEquals("s1", order.getString("subgame"));
        assertEquals("12", order.getString("level"));
        // Confirming the dialog keeps the pay screen open. The first close goes from the card form
        // back to the chooser, and the second finishes the screen.
        dialog.findViewById(com.norlavex.support.R.id.positiveButton).performClick();
        AGPTestHost.idle();
        assertFalse(pay.isFinishing());
        click(pay, R.id.ib_pay_close);
        assertTrue(shown(pay, R.id.ib_pay_alipay));
        click(pay, R.id.ib_pay_close);
        assertTrue(pay.isFinishing());
        // The list is empty, so closing the screen by hand reports nothing to the pay listener.
        assertEquals(Arrays.asList(), events);

        pay = pay("10");
        click(pay, R.id.ib_pay_alipay);
        // Runs queued work for 600 ms so the channel's result reaches events before the assert.
        AGPTestHost.idleFor(600);
        assertEquals(Arrays.asList("payError"), events);
        assertTrue(pay.isFinishing());

        pay = pay("10");
        click(pay, R.id.ib_pay_wechat);
        AGPTestHost.idleFor(600);
        // events keeps Alipay's payError, so WeChat's payCancel is second. Orders index 2 is
        // WeChat's because the card and Alipay orders came first.
        assertEquals(Arrays.asList("payError", "payCancel"), events);
        assertEquals("wechat", orders().getJSONObject(2).getString("channel"));
    }

    /**
     * Store channels start at once and end unpaid through their stand-ins; MyCard's web payment
     * opens the browser on the passport's page; Google Play set to paid finishes with the order.
     */
    @Test
    public void storeChannelsEndUnpaidWebPageOpensPaidFinishes() throws Exception {
        // Logs in with channel 2, but the loop then writes EglsBase.eglsPayChannel directly before
        // each pay.
        loginAsGuest(0, 2);
        String[] channels = {"google", "mycard", "onestore", "gash"};
        // Channel n maps to channels[n - 2]. For example, channel 4 expects the onestore order at
        // index 2 and payCancel as the third event.
        for (int channel = 2; channel <= 5; channel++) {
            EglsBase.eglsPayChannel = channel;
            AGPPayActivity pay = pay("30");
            // The chooser frame stays hidden because store channels start at once.
            assertEquals(View.GONE, pay.findViewById(R.id.cl_pay_frame).getVisibility());
            AGPTestHost.idleFor(600);
            assertEquals("payCancel", events.get(channel - 2));
            assertTrue(pay.isFinishing());
            assertEquals(channels[channel - 2], orders().getJSONObject(channel - 2).getString("channel"));
        }

        EglsBase.eglsPayChannel = 2;
        // Built by hand to add the TYPE_FLAG_MYCARD_WEB flag extra. With it, the activity finishes
        // and starts the browser.
        Intent intent = new Intent(AGPTestHost.host, AGPPayActivity.class);
        intent.putExtra("amount", "30");
        intent.putExtra("productId", "gems_30");
        intent.putExtra("productName", "Gems");
        intent.putExtra("cpOrderInfo", "cp-30");
        intent.putExtra("flag", "TYPE_FLAG_MYCARD_WEB");
        AGPPayActivity web = Robolectric.buildActivity(AGPPayActivity.class, intent).setup().get();
        AGPTestHost.idle();
        assertTrue(web.isFinishing());
        AGPBrowserAcitivity browser = next(AGPBrowserAcitivity.class);
        // Index 4 is the web order, after the four orders from the loop. The browser URL must end
        // with this order's pay path.
        String orderId = orders().getJSONObject(4).getString("orderId");
        assertTrue(browser.getIntent().getStringExtra("url").endsWith("/pay?order=" + orderId));

        // Replaces AGSManager's googlePlayHelper field with the paid subclass. Channel 2, still
        // set above, maps to google, so this pay goes through it.
        AGPTestHost.set(AGSManager.class, "googlePlayHelper", new PaidGooglePlayHelper());
        AGPPayActivity paid = pay("30");
        orderId = orders().getJSONObject(5).getString("orderId");
        // Four payCancel events from the loop come first, so payFinish is at events index 4. The
        // order is index 5, after the web order.
        assertEquals("payFinish:" + orderId, events.get(4));
        assertEquals("Payment completed.", toast());
        assertTrue(paid.isFinishing());
    }
}
