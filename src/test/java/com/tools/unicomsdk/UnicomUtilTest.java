/*
 * Drives UnicomUtil and UnicomAuthService against a mock SIM applet. Each APDU response is queued
 * on the applet before the call that consumes it. getAdpuRequests records commands in the order
 * they are sent, so request index 0 is the card check. Results arrive through callbacks into an
 * AtomicReference that await polls, and most of them are JSON read into CardinfoBean with a status
 * and cardInfo. The service is released after each test, so every test that needs the card runs
 * its own check first.
 */
package com.tools.unicomsdk;

import static com.renlerix.narrator.AppTestState.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.mellebex.unicom.autoauthsdk.service.UnicomAuthService;
import com.mellebex.unicom.autoauthsdk.service.callback.AutoAuthCallback;
import com.renlerix.narrator.AppTestState;
import com.sun.net.httpserver.HttpsServer;
import com.tools.unicomsdk.entity.CardinfoBean;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSecureElementService;
import org.robolectric.shadows.ShadowSecureElementService.MockApplet;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.UnicomBackendServer;

/** The SIM is the host's secure element (AppTestState.simCard). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnicomUtilTest {

    /**
     * 32 hex characters, or 16 bytes; the encryptInfo test shows that a shorter id is rejected.
     */
    private static final String APP_ID = "0123456789ABCDEF0123456789ABCDEF";
    /**
     * 16 hex characters: the 8 bytes the card returns as its random number.
     */
    private static final String RANDOM = "0102030405060708";

    private Application app;
    private MockApplet card;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        card = AppTestState.simCard();
    }

    @After
    public void tearDown() {
        UnicomUtil.release();
    }

    private Boolean checkCard() throws InterruptedException {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // initService reports through a Boolean callback, and await waits until that value is set.
        UnicomUtil.initService(app, ok::set);
        return await(ok::get);
    }

    /**
     * Asks the service directly; the encrypt tests show that encryption refuses to run until such
     * a read has succeeded.
     */
    private CardinfoBean readRandom() throws InterruptedException {
        AtomicReference<String> out = new AtomicReference<>();
        UnicomAuthService.Companion.getInstance().readCardAppRandomNumber(new AutoAuthCallback<String>() {
            @Override
            public void onComplete(String result) {
                out.set(result);
            }
        });
        return new Gson().fromJson(await(out::get), CardinfoBean.class);
    }

    private String encryptInfo(String appId, String appName, int reqType) throws InterruptedException {
        AtomicReference<String> out = new AtomicReference<>();
        UnicomUtil.getCardAppEncryptInfo(appId, appName, "AB".repeat(64), reqType, 1700000000000L,
                new AutoAuthCallback<String>() {
                    @Override
                    public void onComplete(String result) {
                        out.set(result);
                    }
                });
        return await(out::get);
    }

    private CardinfoBean userInfo() throws InterruptedException {
        // Queued here so that every call of userInfo finds this answer waiting, after the caller's
        // own card check.
        card.addApduResponse(Hex.decode("9000")); // the card's public key: none
        AtomicReference<String> out = new AtomicReference<>();
        UnicomUtil.getUserEncryptInfo(APP_ID, "guide", 7, "AB".repeat(64), "digest", "info",
                new AutoAuthCallback<String>() {
                    @Override
                    public void onComplete(String result) {
                        out.set(result);
                    }
                });
        return new Gson().fromJson(await(out::get), CardinfoBean.class);
    }

    private static String hex(List<byte[]> apdus, int i) {
        return Hex.toHexString(apdus.get(i)).toUpperCase();
    }

    @Test
    public void cardCheckNeedsTheAppletAndItsIdentityState() throws Exception {
        card.addApduResponse(Hex.decode("9000"));
        assertTrue(checkCard());
        // The check sends 00480000 first, and 9000 counts as success.
        assertEquals("00480000", hex(card.getAdpuRequests(), 0));

        card.addApduResponse(Hex.decode("6A88"));
        // Status 6A88 from the same command fails the check.
        assertFalse(checkCard());

        ShadowSecureElementService.reset();
        ShadowSecureElementService.addMockApplet(new MockApplet("SIM1", Hex.decode("A000000003000000")));
        // With only an applet of another AID present, the check fails.
        assertFalse(checkCard());
    }

    @Test
    public void randomNumberOpensTheOperatorsApp() throws Exception {
        card.addApduResponse(Hex.decode("9000"));
        assertTrue(checkCard());
        card.addApduResponse(Hex.decode(RANDOM + "9000"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The random number read, command 0030000000 at index 1, becomes the encrypt parameter of
        // the link.
        UnicomUtil.launchUnicomApp(activity, APP_ID, "guide", 7);
        Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(intent);
        assertEquals("0030000000", hex(card.getAdpuRequests(), 1));
        Uri uri = intent.getData();
        assertEquals("chinaunicom", uri.getScheme());
        String openUrl = new Gson().fromJson(uri.getQueryParameter("open"), com.google.gson.JsonObject.class)
                .get("openUrl").getAsString();
        assertTrue(openUrl, openUrl.contains("&appId=" + APP_ID + "&appName=guide&encrypt=" + RANDOM + "&t1="));

        // With activity checks on, startActivity fails when nothing handles the chinaunicom link,
        // so a not-installed toast is shown instead.
        shadowOf(app).checkActivities(true);
        card.addApduResponse(Hex.decode(RANDOM + "9000"));
        UnicomUtil.launchUnicomApp(activity, APP_ID, "guide", 7);
        // await returns on a non-null value, hence the null while no toast exists yet.
        await(() -> ShadowToast.shownToastCount() > 0 ? true : null);
        assertEquals("检查到您手机未安装联通app，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void encryptedInfoChecksItsInputThenAsksTheCard() throws Exception {
        // Input is checked before the card is used. reqType 0 and 0x800 are rejected, and a valid
        // type still fails until a random number has been read.
        assertEquals("reqType 输入有误", encryptInfo(APP_ID, "guide", 0));
        assertEquals("reqType 输入有误", encryptInfo(APP_ID, "guide", 0x800));
        assertEquals("请先获取卡片随机数", encryptInfo(APP_ID, "guide", 7));

        card.addApduResponse(Hex.decode("9000"));
        assertTrue(checkCard());
        card.addApduResponse(Hex.decode(RANDOM + "9000"));
        assertEquals(RANDOM, readRandom().getCardInfo());
        // After the random read, a 31-character appId and an empty appName are both rejected.
        assertEquals("appId输入有误", encryptInfo(APP_ID.substring(1), "guide", 7));
        assertEquals("appName不能为空", encryptInfo(APP_ID, "", 7));

        card.addApduResponse(Hex.decode("C0FFEE9000"));
        // The card's status word 9000 is stripped, so status becomes "0000" and cardInfo holds
        // only the data bytes.
        CardinfoBean bean = new Gson().fromJson(encryptInfo(APP_ID, "导览", 7), CardinfoBean.class);
        assertEquals("0000", bean.getStatus());
        // The length byte 0x63 is 99, the data size. The random comes from the earlier read, and
        // the trailing 64 AB bytes come from the argument.
        assertEquals("C0FFEE", bean.getCardInfo());
        // 32 + 8 + 2 + 16 + 4 + 8 + 128 hex characters: 99 bytes
        assertEquals("0052000063" + APP_ID + "04" + "5BFC89C8" + RANDOM + "0007" + "6553F100" + "AB".repeat(64),
                hex(card.getAdpuRequests(), 2));
    }

    @Test
    public void aFailingCardReachesTheCaller() throws Exception {
        card.addApduResponse(Hex.decode("9000"));
        assertTrue(checkCard());
        card.addApduResponse(Hex.decode(RANDOM + "9000"));
        assertEquals(RANDOM, readRandom().getCardInfo());
        // Once select answers 6A82, that status word comes back as the status of both the read and
        // the encrypt call.
        card.setSelectResponse(Hex.decode("6A82"));
        assertEquals("6A82", readRandom().getStatus());
        assertEquals("6A82", new Gson().fromJson(encryptInfo(APP_ID, "guide", 7), CardinfoBean.class).getStatus());
        card.setSelectResponse(Hex.decode("9000"));
        // Select succeeds but nothing is queued for the read, so the status is -1.
        assertEquals("-1", readRandom().getStatus()); // no answer to the read
    }

    @Test
    public void aFailedBackendRequestReachesTheCaller() throws Exception {
        card.addApduResponse(Hex.decode("9000"));
        assertTrue(checkCard());
        // no backend listening
        assertEquals("-1", userInfo().getStatus());
        // the backend answers without data: the card gave no public key
        HttpsServer backend = UnicomBackendServer.start(40012, System.getProperty("javax.net.ssl.trustStore"),
                "changeit".toCharArray());
        // The server is stopped in finally so that its port is free again even when the assertion
        // fails.
        try {
            assertEquals("-1", userInfo().getStatus());
        } finally {
            backend.stop(0);
        }
    }

    @Test
    public void userInfoKeepsAttributesWhoseSm3Matches() throws Exception {
        card.addApduResponse(Hex.decode("9000"));
        assertTrue(checkCard());
        // digest is the SM3 of the bytes 11 22, so the first attribute's value matches its hash
        // and the second's, 33 44, does not.
        byte[] digest = new byte[32];
        SM3Digest sm3 = new SM3Digest();
        sm3.update(new byte[]{0x11, 0x22}, 0, 2);
        sm3.doFinal(digest, 0);
        // Queued in this order: the answer to the 0054 command, then one answer for each attribute
        // read, the last of them a 6A88 failure.
        card.addApduResponse(Hex.decode("9000"));
        card.addApduResponse(Hex.decode("1122" + Hex.toHexString(digest) + "9000"));
        card.addApduResponse(Hex.decode("3344" + Hex.toHexString(digest) + "9000"));
        card.addApduResponse(Hex.decode("6A88"));

        AtomicReference<String> out = new AtomicReference<>();
        UnicomAuthService.Companion.getInstance().getUserEncryptInfo("0054000040", 7, "5A".repeat(64),
                new AutoAuthCallback<String>() {
                    @Override
                    public void onComplete(String result) {
                        out.set(result);
                    }
                });
        CardinfoBean bean = new Gson().fromJson(await(out::get), CardinfoBean.class);
        assertEquals("0000", bean.getStatus());
        // The matching attribute keeps its value 1122, the mismatch is reported as 0000, and the
        // failed read carries 6A88 as its value, each with a 2-byte length.
        assertEquals("0001021122" + "0002020000" + "0004026A88", bean.getCardInfo());
        List<byte[]> apdus = card.getAdpuRequests();
        // The length byte 0x40 is 64, matching the 64 bytes of 5A appended to the command.
        assertEquals("0054000040" + "5A".repeat(64), hex(apdus, 1));
        assertEquals("00CA000100", hex(apdus, 2));
        // Attributes are read one command per tag: tag 0001 at index 2 and tag 0004 at index 4.
        assertEquals("00CA000400", hex(apdus, 4));
    }
}
