/*
 * Checks DialogUtil.showDialog in its two-button and one-button forms by reading the latest
 * Robolectric dialog: title, message, button texts, the cancelable flag and which callback each
 * button calls. Every callback comes from record, which appends the name, the button code and
 * whether the dialog it received is an EglsDialog to calls. Asserts can therefore check both the
 * order of clicks and their arguments.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.support.R;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.interfaces.OnDialogCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
    /**
     * A new list for each test, appended to in click order.
     */
    private final List<String> calls = new ArrayList<String>();

    private OnDialogCallback record(final String name) {
        return new OnDialogCallback() {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                calls.add(name + ":" + which + ":" + (dialog instanceof EglsDialog));
            }
        };
    }

    @Test
    public void twoButtonDialogShowsTextsAndCallsEachButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Arguments are title, message, cancelable, positive text and callback, then negative text
        // and callback. Both texts are null here.
        DialogUtil.showDialog(activity, "Exit", "Leave the game?", true, null, record("yes"), null, record("no"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Leave the game?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        Button positive = dialog.findViewById(R.id.positiveButton);
        Button negative = dialog.findViewById(R.id.negativeButton);
        // null button texts take the defaults
        assertEquals(activity.getString(R.string.egls_support_dialog_text_2), positive.getText().toString());
        assertEquals(activity.getString(R.string.egls_support_dialog_text_3), negative.getText().toString());

        // Negative is clicked first, so calls[0] holds BUTTON_NEGATIVE and calls[1] holds
        // BUTTON_POSITIVE, each with a true EglsDialog flag.
        negative.performClick();
        positive.performClick();
        assertEquals("no:" + DialogInterface.BUTTON_NEGATIVE + ":true", calls.get(0));
        assertEquals("yes:" + DialogInterface.BUTTON_POSITIVE + ":true", calls.get(1));
    }

    @Test
    public void oneButtonDialogHidesTheOtherAndKeepsGivenText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-button form takes a single text and callback, and false makes the dialog not
        // cancelable.
        DialogUtil.showDialog(activity, "Notice", "Paid.", false, "Close", record("close"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        Button positive = dialog.findViewById(R.id.positiveButton);
        assertEquals("Close", positive.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        positive.performClick();
        assertEquals(1, calls.size());
        // The same dialog is still the latest, so the click opened no other dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
