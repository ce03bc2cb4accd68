/*
 * Drives the VR web screen end to end under Robolectric. The activity is opened with a URL extra,
 * and the test then acts through the WebView's shadow, its installed WebViewClient and
 * WebChromeClient, the back key and the close button. The JavaScript dialog checks share one
 * result receiver and each reads the latest AlertDialog, so each dialog is answered before the
 * next one opens. The main looper is idled after each answer so that posted callbacks run before
 * the result is checked.
 */
package com.renlerix.narrator.biz.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.renlerix.narrator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class VrActivityTest {

    @Test
    public void loadsPageWalksBackAnswersDialogsAndCloses() {
        String url = "http://127.0.0.1/vr/hall.html";
        // The page address travels in the "VR_URL" extra, and the activity loads it during setup,
        // as the next assertion checks.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VrActivity.class).putExtra("VR_URL", url);
        VrActivity a = Robolectric.buildActivity(VrActivity.class, open).setup().get();
        WebView web = a.findViewById(R.id.native_web);
        ShadowWebView sw = shadowOf(web);
        assertEquals(url, sw.getLastLoadedUrl());
        // This entry and the room2 entry pushed below give the view a page to go back to, so back
        // walks the history instead of closing the screen.
        sw.pushEntryToHistory(url);

        // a link in the page opens in this same view, and back returns to the page before
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/vr/room2.html"));
        assertEquals("http://127.0.0.1/vr/room2.html", sw.getLastLoadedUrl());
        sw.pushEntryToHistory("http://127.0.0.1/vr/room2.html");
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(a.isFinishing());

        WebChromeClient chrome = sw.getWebChromeClient();
        // A one-slot array lets the lambda receiver record the answer; it is reset to null before
        // the prompt so that a stale TRUE cannot pass.
        final Boolean[] answer = new Boolean[1];
        JsResult.ResultReceiver receiver = r -> answer[0] = r.getResult();
        assertTrue(chrome.onJsConfirm(web, url, "进入展厅？", new JsResult(receiver)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("进入展厅？", shadowOf(dialog).getMessage().toString());
        // The positive button answers the confirm, but the receiver only sees TRUE after the
        // looper idles.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, answer[0]);

        answer[0] = null;
        JsPromptResult prompt = new JsPromptResult(receiver);
        chrome.onJsPrompt(web, url, "名字", "访客", prompt);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, answer[0]);
        // Accepting a prompt without editing it returns the prompt's default text.
        assertEquals("访客", prompt.getStringResult());

        // back on a confirm or a prompt answers it as cancelled
        JsResult confirm = new JsResult(receiver);
        chrome.onJsConfirm(web, url, "进入展厅？", confirm);
        ShadowAlertDialog.getLatestDialog().cancel();
        prompt = new JsPromptResult(receiver);
        chrome.onJsPrompt(web, url, "名字", "", prompt);
        ShadowAlertDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(confirm).wasCancelled());
        assertTrue(shadowOf(prompt).wasCancelled());

        JsResult alert = new JsResult(receiver);
        chrome.onJsAlert(web, url, "欢迎", alert);
        // Dismissing an alert, not only cancelling it, still reports the result as cancelled.
        ShadowAlertDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alert).wasCancelled());

        a.findViewById(R.id.btn_pop_close).performClick();
        assertTrue(a.isFinishing());
        // Closing also loads about:blank into the view as the activity finishes.
        assertEquals("about:blank", sw.getLastLoadedUrl());
    }
}
