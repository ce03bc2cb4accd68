/*
 * Exercises SIM authentication from two entry points: the buttons of the full-screen pop fragment
 * and the JavaScript interface of the home tab's web page. The mock applet from
 * AppTestState.simCard answers commands from a queue, so each step queues exactly the response it
 * needs before triggering the call. Results arrive from a background thread and are polled with
 * await. A launch must start an intent whose "open" query parameter holds JSON with an openUrl
 * carrying the card's random bytes in hex. tearDown releases the UnicomAuth singleton after every
 * test.
 */
package com.renlerix.narrator.biz.home;

import static com.renlerix.narrator.AppTestState.await;
import static com.renlerix.narrator.biz.pi.PortalPage.finished;
import static com.renlerix.narrator.biz.pi.PortalPage.top;
import static com.renlerix.narrator.biz.pi.PortalPage.vai;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlerix.narrator.AppTestState;
import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.pi.BizPresenter;
import com.renlerix.narrator.data.SPUtils;
import com.renlerix.narrator.unicom.UnicomAuth;

import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSecureElementService.MockApplet;

/** The SIM is the host's secure element (AppTestState.simCard). */
@RunWith(RobolectricTestRunner.class)
public class FullPopUnicommFragmentTest {
    private MockApplet card;
    private TabActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestState.reset();
        card = AppTestState.simCard();
        // Consent is stored before the activity is built, so no privacy dialog interrupts start.
        SPUtils.getInstance(RuntimeEnvironment.getApplication()).saveData("PRIVACY_AGREED", true);
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        UnicomAuth.getInstance().release();
    }

    private String launched(String random) throws InterruptedException {
        // The card work runs off the main thread, so the launch intent is polled until it appears.
        Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals("chinaunicom", intent.getData().getScheme());
        String open = new Gson().fromJson(intent.getData().getQueryParameter("open"), JsonObject.class)
                .get("openUrl").getAsString();
        // The encrypt value is the queued response minus its last two bytes, in hex:
        // 01020304050607089000 yields 0102030405060708.
        assertTrue(open, open.contains("&appName=智慧导览&encrypt=" + random + "&t1="));
        // Returns the last command sent to the card so the caller can assert it.
        return Hex.toHexString(card.getAdpuRequests().get(card.getAdpuRequests().size() - 1));
    }

    @Test
    public void screenAndPageCheckTheCardAndLaunchTheOperatorsAppWithItsRandomNumber() throws Exception {
        activity.popFullFragment("https://www.portal.example/apiv2/index/unicomm.html");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pop = top(activity);
        View screen = pop.getView();
        TextView state = screen.findViewById(R.id.txt_testAuthRst);

        // The response is queued before the click, because the applet answers only from its queue.
        card.addApduResponse(Hex.decode("9000"));
        screen.findViewById(R.id.btn_testAuth).performClick();
        // The status text fills in asynchronously; await returns it once it is non-empty.
        assertEquals("可使用联通超级卡", await(() -> state.length() > 0 ? state.getText().toString() : null));
        assertEquals("00480000", Hex.toHexString(card.getAdpuRequests().get(0)));
        card.addApduResponse(Hex.decode("01020304050607089000"));
        screen.findViewById(R.id.btn_testLaunch).performClick();
        assertEquals("0030000000", launched("0102030405060708"));

        WebView web = activity.getHostFragment(0).getBizFragment().getView().findViewById(R.id.native_web);
        finished(web);
        // The JsInterface object lets the test call the page's native methods directly, as page
        // script would.
        BizPresenter.JsInterface vai = vai(web);
        card.addApduResponse(Hex.decode("9000"));
        vai.checkunicomm();
        // The check result reaches the page as an evaluated javascript: call; polling stops at the
        // first script that names checkunicommrst.
        assertEquals("javascript:checkunicommrst('true')", await(() -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            return js != null && js.contains("checkunicommrst") ? js : null;
        }));
        // Different random bytes here show that the page path reads a new value from the card
        // rather than reusing the earlier one.
        card.addApduResponse(Hex.decode("A1A2A3A4A5A6A7A89000"));
        vai.authunicomm();
        assertEquals("0030000000", launched("A1A2A3A4A5A6A7A8"));
    }
}
