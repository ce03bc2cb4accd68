/*
 * Checks the privacy dialog that TabActivity shows on first start. Agreeing stores consent, sets
 * the MobSDK context and moves on to the location explanation; refusing stores nothing and opens
 * nothing. It also checks the clickable agreement link in the message, building the dialog without
 * a message, and PrivacyActivity rendering its HTML as plain text. Each test starts from
 * AppTestState.reset, so the dialog singletons and the MobSDK context begin empty.
 */
package com.renlerix.narrator.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.mob.MobSDK;
import com.renlerix.narrator.AppTestState;
import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.home.TabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    private TabActivity activity;
    private Dialog dialog;

    @Before
    public void firstStart() throws Exception {
        AppTestState.reset();
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Idling lets the dialog posted during start show before it is captured as the test's
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
    }

    private TextView view(int id) {
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void agreeStoresConsentAndStartsServices() {
        assertTrue(dialog.isShowing());
        view(R.id.tv_sava_dialog_confirg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(Permissions.isAgreedPrivacy(activity));
        // reset nulls the MobSDK context, so a non-null value here shows that agreeing started the
        // SDK.
        assertNotNull(MobSDK.getContext());
        // The location permission is asked next.
        Dialog next = ShadowDialog.getLatestDialog();
        // A new showing dialog means the flow moved on to the location explanation.
        assertTrue(next != dialog && next.isShowing());
    }

    @Test
    public void refuseStoresNothingAndStartsNothing() {
        view(R.id.tv_sava_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(Permissions.isAgreedPrivacy(activity));
        assertNull(MobSDK.getContext());
        // The latest dialog is unchanged, which shows that refusing opened no further dialog.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void agreementLinkInMessageOpensTheAgreement() {
        Spanned message = (Spanned) view(R.id.tv_sava_dialog_message).getText();
        // The message is spanned text; the first ClickableSpan must cover exactly the bracketed
        // agreement title.
        ClickableSpan[] spans = message.getSpans(0, message.length(), ClickableSpan.class);
        assertEquals("《用户协议》", message.subSequence(message.getSpanStart(spans[0]), message.getSpanEnd(spans[0])).toString());
        spans[0].onClick(view(R.id.tv_sava_dialog_message));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Only the path suffix is checked, so the host in the opened URL does not matter.
        assertTrue(opened.getDataString().endsWith("/login/agreement.html"));
    }

    @Test
    public void dialogShowsWhenNoMessageWasGiven() {
        dialog.dismiss();
        // The builder is used without a message call and with a null listener; create must still
        // show a new dialog.
        new PrivacyDialog().sure("同意").cancel("拒绝").setOnTipItemClickListener(null).create(activity);
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void privacyActivityShowsAgreementAsText() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        String text = ((TextView) privacy.findViewById(R.id.tv_privacy_html)).getText().toString();
        assertTrue(text.contains("位置信息"));
        // No literal tags remain, so the HTML was parsed into styled text rather than set raw.
        assertFalse(text.contains("<p>"));
    }
}
