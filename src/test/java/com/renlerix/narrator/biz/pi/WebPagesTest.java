/*
 * Covers how the app's WebView pages work with the device and with native screens. The tests cover
 * location lookups that choose a museum, a pop page that keeps locating, tab and pop loads,
 * page-finish events, link routing, map navigation, the SIM number, the picture viewer, and web
 * permission and dialog handling. Each test builds a fresh PortalPage, usually starts TabActivity,
 * then calls the page's "VAI" object or the WebView's clients directly. Several tests set the
 * static Constants.CUR_GEO and Constants.DID_GEO directly.
 */
package com.renlerix.narrator.biz.pi;

import static com.renlerix.narrator.biz.pi.PortalPage.finished;
import static com.renlerix.narrator.biz.pi.PortalPage.idle;
import static com.renlerix.narrator.biz.pi.PortalPage.js;
import static com.renlerix.narrator.biz.pi.PortalPage.top;
import static com.renlerix.narrator.biz.pi.PortalPage.url;
import static com.renlerix.narrator.biz.pi.PortalPage.vai;
import static com.renlerix.narrator.biz.pi.PortalPage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renlerix.narrator.R;
import com.renlerix.narrator.biz.home.PopFragment;
import com.renlerix.narrator.biz.localplayer.BlePlayerActivity;
import com.renlerix.narrator.data.DataSourceProvider;
import com.renlerix.narrator.events.HomePageLoadedEvent;
import com.renlerix.narrator.image.ImageViewPagerActivity;
import com.renlerix.narrator.net.MyNetworker;
import com.renlerix.narrator.utils.Constants;
import com.welvador.tools.EquipmentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private PortalPage page;

    @Before
    public void setUp() throws Exception {
        page = new PortalPage();
    }

    /**
     * Builds the museum page URL the app is expected to load: GOTO_MUSEUM_URL, the id, then
     * "&version=" and the app's version name.
     */
    private String museumPage(String id) {
        return MyNetworker.GOTO_MUSEUM_URL + id + "&version=" + EquipmentUtils.getVersionName(page.app);
    }

    @Test
    public void museumByLocationLoadsTheNearestMuseumThenThePagesPositionRequestChangesIt() throws Exception {
        // Both permissions are granted before start, so the app can request GPS updates as soon as
        // it starts.
        page.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The portal treats museum 1 as nearest to this fix.
        page.start().locate(39.92, 116.40);
        WebView web = page.web(0);
        waitFor(() -> museumPage("1").equals(url(web)));
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.iv_advert).getVisibility());
        // CUR_GEO joins latitude and longitude as the doubles print, so 116.40 is stored as
        // "116.4".
        assertEquals("39.92,116.4", Constants.CUR_GEO);
        assertTrue(vai(web).getgeo().contains("\"result\" : 1"));

        // a later lookup of this start asks to change from the saved museum
        vai(web).setmuseum("1");
        // After setmuseum("1"), getposition with a fix near 31.23,121.47 asks changegeomuseum with
        // lastid=1. The page then moves to museum 2.
        vai(web).getposition();
        page.locate(31.23, 121.47);
        waitFor(() -> url(web).endsWith("/index/museum.html?museumid=2"));
        assertTrue(PortalPage.portalLog.toString().contains("changegeomuseum.html?location=31.23,121.47&os=android"));
        assertTrue(PortalPage.portalLog.toString().contains("&lastid=1"));
    }

    @Test
    public void popPageKeepsLocatingUntilItCloses() throws Exception {
        page.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        page.start().locate(30.0, 120.0);
        // Opens a pop fragment over tab 0; top() returns it once the looper is idle.
        page.activity.getHostFragment(0).popUrl(MyNetworker.DOMAIN + "/index/route.html");
        idle();
        Fragment pop = top(page.activity);
        WebView web = (WebView) pop.getView().findViewById(R.id.native_web);
        // Starts the pop page's continuous location; the fix that follows reaches getgeo with
        // result 1 and is also saved as the user's geo.
        vai(web).getstaygeo(10, 0, 1);
        idle();
        page.locate(30.25, 120.15);
        assertEquals("{\"location\" : \"30.25,120.15\",\"result\" : 1}", vai(web).getgeo());
        assertEquals("30.25,120.15", DataSourceProvider.provideUserInfoSource(page.app).getGeo());

        ShadowLocationManager lm = shadowOf((LocationManager) page.app.getSystemService(Context.LOCATION_SERVICE));
        // Pausing the activity removes the GPS request and resuming adds it back. closepop then
        // removes it for good.
        page.controller.pause();
        assertTrue(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        page.controller.resume();
        assertFalse(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        vai(web).closepop();
        idle();
        assertTrue(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // a later pop asks again
        page.activity.getHostFragment(0).popUrl(MyNetworker.DOMAIN + "/index/route.html");
        idle();
        pop = top(page.activity);
        vai((WebView) pop.getView().findViewById(R.id.native_web)).getstaygeo(10, 0, 1);
        idle();
        page.locate(30.5, 120.5);
        assertEquals("30.5,120.5", Constants.CUR_GEO);
        // its close button stops it too
        pop.getView().findViewById(R.id.btn_pop_close).performClick();
        // The pop's close button removes the GPS request just as closepop does.
        idle();
        assertTrue(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void getgeoTellsWhetherAndWhereTheAppLocated() {
        // Result codes as traced: nothing known gives 0. A saved geo only gives 2. A saved geo
        // with DID_GEO gives 3. A current CUR_GEO gives 1 and is reported in place of the saved
        // one. Both empty with DID_GEO set gives 4.
        BizPresenter.JsInterface vai = vai(page.start().web(0));
        assertEquals("{\"location\" : \"\",\"result\" : 0}", vai.getgeo());
        DataSourceProvider.provideUserInfoSource(page.app).saveGeo("30.2,120.1");
        assertEquals("{\"location\" : \"30.2,120.1\",\"result\" : 2}", vai.getgeo());
        Constants.DID_GEO = true;
        assertEquals("{\"location\" : \"30.2,120.1\",\"result\" : 3}", vai.getgeo());
        Constants.CUR_GEO = "31.2,121.4";
        assertEquals("{\"location\" : \"31.2,121.4\",\"result\" : 1}", vai.getgeo());
        Constants.CUR_GEO = "";
        DataSourceProvider.provideUserInfoSource(page.app).saveGeo("");
        assertEquals("{\"location\" : \"\",\"result\" : 4}", vai.getgeo());
    }

    @Test
    public void tabloadShowsTheGuideTabForIndexTwoAndLoadsThere() {
        page.start();
        // Tab index 2 shows host fragment 1, and the URL loads in that tab's WebView.
        vai(page.web(0)).tabload(MyNetworker.DOMAIN + "/index/discovery.html?museumid=3", 2);
        idle();
        assertTrue(page.activity.getHostFragment(1).isVisible());
        assertEquals(MyNetworker.DOMAIN + "/index/discovery.html?museumid=3", url(page.web(1)));
    }

    @Test
    public void poploadOpensTheBeaconGuideOrAPopPage() {
        page.start();
        BizPresenter.JsInterface vai = vai(page.web(0));
        // A btguide.html address opens BlePlayerActivity with the museum id as MUSEUMID. Any other
        // address shown here opens a PopFragment over tab 0.
        vai.popload(MyNetworker.DOMAIN + "/index/btguide.html?museumid=2");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(BlePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("MUSEUMID"));

        vai.popload(MyNetworker.DOMAIN + "/index/exhibit.html?id=101");
        idle();
        Fragment pop = top(page.activity);
        assertTrue(pop instanceof PopFragment);
        assertEquals(MyNetworker.DOMAIN + "/index/exhibit.html?id=101", url((WebView) pop.getView().findViewById(R.id.native_web)));
    }

    public static class Counter {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(HomePageLoadedEvent e) {
            events.add(e);
        }
    }

    @Test
    public void finishedPagesPlayTheExhibitAndTellTheFifthPage() {
        WebView web = page.start().web(0);
        Counter counter = new Counter();
        EventBus.getDefault().register(counter);
        // Four finishes of the loaded page post nothing. The fifth finish, on an exhibit page,
        // posts one event and evaluates the script that plays the guideaudio element.
        for (int i = 0; i < 4; i++) {
            finished(web);
        }
        assertTrue(counter.events.isEmpty());
        shadowOf(web).getWebViewClient().onPageFinished(web, MyNetworker.DOMAIN + "/index/exhibit.html?id=101");
        idle();
        assertEquals(1, counter.events.size());
        assertTrue(js(web).contains("getElementById('guideaudio'); player.load(); player.play();"));
    }

    @Test
    public void appLinksAndOtherSitesLeaveThePortalsViewAndTheReloadLinkRetriesTheFailedPage() {
        WebView web = page.start().web(0);
        // Compatibility mode lets portal pages load some insecure content when they are served
        // over https.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A weixin: link is taken over and opened as a started activity. A portal address loads in
        // the same WebView, while another site opens outside and leaves the WebView's URL
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(page.activity).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(web, MyNetworker.DOMAIN + "/index/discovery.html");
        assertEquals(MyNetworker.DOMAIN + "/index/discovery.html", url(web));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://news.example.org/museums.html"));
        assertEquals("https://news.example.org/museums.html", shadowOf(page.activity).getNextStartedActivity().getDataString());
        assertEquals(MyNetworker.DOMAIN + "/index/discovery.html", url(web));

        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", MyNetworker.DOMAIN + "/index/myinfo.html");
        client.shouldOverrideUrlLoading(web, "browser://reload_webview");
        assertEquals(MyNetworker.DOMAIN + "/index/myinfo.html", url(web));
    }

    @Test
    public void navigationWithoutMapAppsOpensTheWebMapFromWhereTheAppLocated() {
        BizPresenter.JsInterface vai = vai(page.start().web(0));
        // With no map app installed, navigation opens the web directions page from CUR_GEO to the
        // given point.
        Constants.CUR_GEO = "31.2,121.4";
        vai.navigation("gaode", "{\"lat\":30.25,\"lng\":120.15,\"name\":\"Gallery\"}");
        String map = shadowOf(page.activity).getNextStartedActivity().getDataString();
        assertTrue(map, map.startsWith("http://api.map.baidu.com/direction?origin=latlng:31.2,121.4|name:"));
        assertTrue(map, map.contains("&destination=latlng:30.25,120.15|name:Gallery&"));

        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Once the com.autonavi.minimap package is installed, the same call opens that app's
        // androidamap: route link instead.
        shadowOf(page.app.getPackageManager()).installPackage(gaode);
        vai.navigation("gaode", "{\"lat\":30.25,\"lng\":120.15,\"name\":\"Gallery\"}");
        map = shadowOf(page.activity).getNextStartedActivity().getDataString();
        assertTrue(map, map.startsWith("androidamap://route?"));
    }

    @Test
    public void getphonenumberGivesTheSimNumberWithoutTheCountryCode() {
        // Both permissions are granted so the line number can be read.
        page.grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        // The +86 prefix is stripped, leaving the 11-digit number.
        shadowOf(page.app.getSystemService(android.telephony.TelephonyManager.class)).setLine1Number("+8613800000000");
        assertEquals("13800000000", vai(page.start().web(0)).getphonenumber());
    }

    @Test
    public void openimageOpensTheViewerAtThePictureTapped() {
        BizPresenter.JsInterface vai = vai(page.start().web(0));
        // After imgzoom(1), three readimageurl calls leave two URLs in the list, and the tapped
        // picture sits at index 1.
        vai.imgzoom(1);
        vai.readimageurl(MyNetworker.DOMAIN + "/vguide/museum/1_1.png");
        vai.readimageurl(MyNetworker.DOMAIN + "/static/logo.png");
        vai.readimageurl(MyNetworker.DOMAIN + "/vguide/exhibit/101.png");
        vai.openimage(MyNetworker.DOMAIN + "/vguide/exhibit/101.png");
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(ImageViewPagerActivity.class.getName(), started.getComponent().getClassName());
        Bundle images = started.getBundleExtra("img_bundle");
        assertEquals(2, images.getStringArrayList("img_url_list").size());
        assertEquals(1, images.getInt("img_index"));

        // the next page's pictures replace these
        idle();
        // After idling, a new imgzoom starts a fresh list, so one read gives a list of one.
        vai.imgzoom(1);
        idle();
        vai.readimageurl(MyNetworker.DOMAIN + "/vguide/museum/2_1.png");
        vai.openimage(MyNetworker.DOMAIN + "/vguide/museum/2_1.png");
        images = shadowOf(page.activity).getNextStartedActivity().getBundleExtra("img_bundle");
        assertEquals(1, images.getStringArrayList("img_url_list").size());
    }

    @Test
    public void pagesGetOnlyTheDevicesTheUserAllowedAndDismissedDialogsAnswerCancelled() {
        // Only RECORD_AUDIO is granted, so of the audio and video capture the page asks for, only
        // audio is passed to grant.
        page.grant(Manifest.permission.RECORD_AUDIO);
        WebView web = page.start().web(0);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<String> granted = new ArrayList<>();
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(MyNetworker.DOMAIN);
            }

            public String[] getResources() {
                return new String[]{RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                granted.addAll(Arrays.asList(resources));
            }

            // Left empty; the test checks only what is passed to grant.
            public void deny() {
            }
        });
        assertEquals(Arrays.asList(PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted);

        // Cancelling the confirm and prompt dialogs must cancel their JsResult and JsPromptResult.
        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(web, url(web), "去支付？", confirm);
        ShadowAlertDialog.getLatestDialog().cancel();
        JsPromptResult prompt = new JsPromptResult(r -> { });
        chrome.onJsPrompt(web, url(web), "数量", "1", prompt);
        ShadowAlertDialog.getLatestDialog().cancel();
        idle();
        assertTrue(shadowOf(confirm).wasCancelled());
        assertTrue(shadowOf(prompt).wasCancelled());
    }
}
