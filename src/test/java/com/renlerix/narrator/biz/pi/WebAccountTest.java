/*
 * Exercises the account, payment, messaging, sharing and scanning calls that the home tab's page
 * makes through its "VAI" JavaScript object. Each test builds a PortalPage, which resets app
 * state, points the app at a shared loopback portal and clears that portal's texts and log. The
 * test then starts the tab activity and marks the home page finished. Outcomes are read from
 * toasts, the WebView's last loaded URL or evaluated script, stored user info, the shadow SMS
 * manager, dialogs and activities started for a result.
 */
package com.renlerix.narrator.biz.pi;

import static com.renlerix.narrator.biz.pi.PortalPage.finished;
import static com.renlerix.narrator.biz.pi.PortalPage.idle;
import static com.renlerix.narrator.biz.pi.PortalPage.js;
import static com.renlerix.narrator.biz.pi.PortalPage.url;
import static com.renlerix.narrator.biz.pi.PortalPage.vai;
import static com.renlerix.narrator.biz.pi.PortalPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.renlerix.narrator.biz.find.InputCodeActivity;
import com.renlerix.narrator.data.DataSourceProvider;
import com.renlerix.narrator.net.MyNetworker;
import com.renlerix.narrator.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zbar.lib.CaptureActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebAccountTest {
    /**
     * Serves both as the login phone and as the user id expected after a successful login.
     */
    private static final String PHONE = "13800000000";
    private PortalPage page;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        page = new PortalPage();
        web = page.start().web(0);
        finished(web);
    }

    /**
     * Reads the logged-in user id from stored user info. The tests expect "0" when no one is
     * logged in.
     */
    private String userId() {
        return DataSourceProvider.provideUserInfoSource(page.app).getUserInfo().getUserid();
    }

    @Test
    public void phoneLoginTakesTheTextedCodeAndRefusesAWrongOne() throws Exception {
        // The portal records the verification text in PortalPage.texts instead of sending it.
        vai(web).validatephone(PHONE);
        waitFor(() -> "已发送验证短信，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        String text = PortalPage.texts.get(0);
        // The code is everything after the full-width colon, so a text ending "：482913" yields
        // "482913".
        String code = text.substring(text.indexOf('：') + 1);
        // Feeding the same text back through SmsReceiver makes the app fill the code into the
        // page.
        page.receiveSms("1069000012", text);
        assertEquals("javascript:fillcode('" + code + "')", js(web));

        // Picks a six-digit code that cannot equal the real one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        vai(web).dologinphone(PHONE, wrong);
        waitFor(() -> "未能通过验证，请核对验证码并重试登录！".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the user id at "0".
        assertEquals("0", userId());
        vai(web).dologinphone(PHONE, code);
        waitFor(() -> PHONE.equals(userId()));
        // After success the page gets wxlogin with the phone as its first two arguments, then an
        // empty string and 'null'.
        assertEquals("javascript:wxlogin('" + PHONE + "','" + PHONE + "','','null')", js(web));
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        vai(web).setuserinfo("{\"token\":\"t1\"}");
        DataSourceProvider.provideUserInfoSource(page.app).saveUserInfo(new com.renlerix.narrator.data.models.UserInfo() {{
            setUserid(PHONE);
        }});
        assertEquals(PHONE, userId());
        // Logout resets the user id to "0" and empties what getuserinfo returns.
        vai(web).dologout();
        assertEquals("0", userId());
        assertEquals("", vai(web).getuserinfo());
    }

    @Test
    public void alipayUnpaidLandsOnTheResultPageWithResultZero() throws Exception {
        // biz_content is URL-encoded JSON. Its out_trade_no, A100, reappears as tradeno in the
        // result page URL.
        String biz = URLEncoder.encode("{\"out_trade_no\":\"A100\",\"total_amount\":\"1.00\"}", StandardCharsets.UTF_8);
        vai(web).dopayali("app_id=1&method=alipay.trade.app.pay&biz_content=" + biz, "3");
        idle();
        idle();
        // result=0 because no payment completed; entry=3 comes from the second dopayali argument.
        assertEquals(MyNetworker.GET_ALIPAY_RESULT_URL + "tradeno=A100&result=0&entry=3", url(web));
    }

    @Test
    public void wechatPayResultLandsOnTheResultPage() {
        // The trade number W200 and entry 2 are carried into the result URL.
        vai(web).dopayweixin("wx1", "1700000000", "n1", "s1", "W200", "2");
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // An errCode of 0 delivered through WXPayEntryActivity produces result=1.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        idle();
        assertEquals(MyNetworker.GET_WXPAY_RESULT_URL + "tradeno=W200&result=1&entry=2", url(web));
    }

    @Test
    public void smsPaymentSendsTheOrderAndLandsUnpaidWhenNoReplyComes() {
        // The JSON's phone becomes the SMS destination and its content becomes the message body;
        // tradeno is kept for the result page.
        vai(web).dopaysms("{\"phone\":\"10660000\",\"content\":\"DG S300\",\"tradeno\":\"S300\"}");
        ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10660000", sent.getDestinationAddress());
        assertEquals("DG S300", sent.getText());
        // No result page has loaded at 59 s, but by 61 s the unpaid page has. So the reply timeout
        // falls between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(url(web).contains("phonepayappresult"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MyNetworker.GET_SMSPAY_RESULT_URL + "tradeno=S300&result=0", url(web));
    }

    @Test
    public void smsPaymentReplyLandsPaidWithTheRepliedTradeNumber() {
        vai(web).dopaysms("{\"phone\":\"10660000\",\"content\":\"DG S300\",\"tradeno\":\"S300\"}");
        // The trade number in the reply, between the full-width colon and the full stop, replaces
        // S300, and result=1 marks the order paid.
        page.receiveSms("10660208", "支付成功，订单号：S3000000000000000001。");
        assertEquals(MyNetworker.GET_SMSPAY_RESULT_URL + "tradeno=S3000000000000000001&result=1", url(web));
        // Sixty-one more seconds leave the URL unchanged, so a reply stops the unpaid timeout from
        // firing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(MyNetworker.GET_SMSPAY_RESULT_URL + "tradeno=S3000000000000000001&result=1", url(web));
    }

    @Test
    public void eachTextedMessageIsToldDeliveredOnce() throws Exception {
        System.setProperty("robolectric.validateReceiverExportFlags", "true");  // as Android 14 checks
        try {
            int shown = ShadowToast.shownToastCount();
            // Two rounds run in the same activity. Each delivery must raise the toast count by
            // exactly one, so a receiver left over from the first send must not toast again.
            for (int i = 1; i <= 2; i++) {
                vai(web).sendsms("{\"phone\":\"10660000\",\"content\":\"DG\"}");
                // Sending the delivery PendingIntent plays the part of the carrier's delivery
                // report.
                shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDeliveryIntent().send();
                idle();
                assertEquals(shown + i, ShadowToast.shownToastCount());
                assertEquals("收信人已经成功接收", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Cleared in finally so the property cannot affect later tests in the same JVM.
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
    }

    @Test
    public void checkunicommTellsThePageWhenNoSimIdentityCardIsThere() throws Exception {
        vai(web).checkunicomm();
        // With no SIM identity card in the Robolectric device, the page is told 'false'.
        waitFor(() -> "javascript:checkunicommrst('false')".equals(js(web)));
    }

    /**
     * Depth-first search for the first Button whose text equals text, starting with v itself.
     * Returns null when none matches; contentEquals lets the button's CharSequence be compared
     * without converting it.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Test
    public void shareToWechatIsReportedToThePortal() throws Exception {
        // The last argument, u7, is the user named in the portal's share report.
        vai(web).doshare("Bronze", "A vessel", "https://example.org/e/101", "https://example.org/e/101.png", "", "u7");
        idle();
        // Picking the dialog's WeChat friends target is reported to the portal as share type 1.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友").performClick();
        waitFor(() -> PortalPage.portalLog.contains("share reported: type 1 by user u7"));
    }

    @Test
    public void aScannedTextAndATypedCodeReachTheirPages() {
        // With the camera permission already granted, doscanqr starts the scanner directly.
        page.grant(Manifest.permission.CAMERA);
        vai(web).doscanqr(0);
        ShadowActivity host = shadowOf(page.activity);
        Intent scan = host.getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityNew.class.getName(), scan.getComponent().getClassName());
        // The scanned text "M1 E101" is URL-encoded to M1+E101, and qr_after_scan_pop 0 becomes
        // pop=0.
        host.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "M1 E101").putExtra("qr_after_scan_pop", 0));
        idle();
        assertEquals(MyNetworker.SCAN_QR_RESULT_URL + "M1+E101&pop=0", url(web));

        vai(web).doscanqr(0);
        scan = host.getNextStartedActivityForResult().intent;
        // RESULT_MANUAL_INPUT makes the app open InputCodeActivity for a typed code.
        host.receiveResult(scan, CaptureActivityNew.RESULT_MANUAL_INPUT, new Intent().putExtra("qr_after_scan_pop", 0));
        Intent input = host.getNextStartedActivityForResult().intent;
        assertEquals(InputCodeActivity.class.getName(), input.getComponent().getClassName());
        // A typed code goes to CHECK_PAY_RESULT_URL as originalid with entry=4, unlike a scanned
        // text.
        host.receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("result", "C42").putExtra("qr_after_scan_pop", 0));
        idle();
        assertEquals(MyNetworker.CHECK_PAY_RESULT_URL + "originalid=C42&entry=4&pop=0", url(web));
    }
}
