package com.renlerix.narrator.biz.pi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.android.internal.telephony.ISms;
import com.renlerix.narrator.AppTestState;
import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.home.TabActivity;
import com.renlerix.narrator.data.SPUtils;
import com.renlerix.narrator.net.MyNetworker;
import com.renlerix.narrator.sms.SmsReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.PortalServer;

/**
 * The app on the portal stand-in (on loopback, reached through key_cur_domain), and a page's side of
 * its WebView: the "VAI" object, the page finishing, the address loaded and the script evaluated.
 */
public class PortalPage {
    static final List<String> portalLog = new CopyOnWriteArrayList<>();
    static final List<String> texts = new CopyOnWriteArrayList<>();
    private static String domain;

    final Application app;
    ActivityController<TabActivity> controller;
    TabActivity activity;

    public PortalPage() throws Exception {
        AppTestState.reset();
        if (domain == null) {
            PortalServer portal = new PortalServer(new File("stubs/data/portal.tsv")) {
                @Override
                protected void sendText(String phone, String text) {
                    texts.add(text);
                }

                @Override
                protected void log(String line) {
                    portalLog.add(line);
                }
            };
            domain = "http://127.0.0.1:" + portal.start(0) + "/apiv2";
        }
        portalLog.clear();
        texts.clear();
        app = RuntimeEnvironment.getApplication();
        // the phone's SMS service: one subscription, id 1
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : method.getReturnType() == IBinder.class ? new Binder() : null));
        SPUtils.getInstance(app).saveData("PRIVACY_AGREED", true);
        SPUtils.getInstance(app).saveData("key_cur_domain", domain);
        MyNetworker.updateDomain(app);
    }

    PortalPage start() {
        controller = Robolectric.buildActivity(TabActivity.class).setup();
        activity = controller.get();
        // the app sets up its image loader half a second after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return this;
    }

    void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** The WebView of a tab's page (0 home, 1 find, 2 profile). */
    WebView web(int tab) {
        Fragment page = activity.getHostFragment(tab).getBizFragment();
        return (WebView) page.getView().findViewById(R.id.native_web);
    }

    /** The top fragment of tab 0: its page, or the pop over it. */
    public static Fragment top(TabActivity activity) {
        return activity.getHostFragment(0).getChildFragmentManager().findFragmentById(R.id.host_fragments);
    }

    public static BizPresenter.JsInterface vai(WebView web) {
        return (BizPresenter.JsInterface) shadowOf(web).getJavascriptInterface("VAI");
    }

    /** The page's own load finished (scripts from the app run only after it). */
    public static void finished(WebView web) {
        shadowOf(web).getWebViewClient().onPageFinished(web, url(web));
    }

    public static String url(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    static String js(WebView web) {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the portal's answer has had its effect. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** A GPS fix from the host's LocationManager. */
    void locate(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    /** A text message arriving on the phone (a UCS-2 SMS-DELIVER PDU through the app's receiver). */
    void receiveSms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(8);
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x71, 0, 0, 0, 0});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.writeBytes(body);
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[]{pdu.toByteArray()});
        new SmsReceiver().onReceive(app, sms);
        idle();
    }
}
