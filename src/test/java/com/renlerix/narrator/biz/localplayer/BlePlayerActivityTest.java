/*
 * Runs the beacon guide player end to end under Robolectric. A loopback portal serves guide
 * pictures and exhibit rows read from a temporary TSV file. iBeacon records are pushed through the
 * Bluetooth adapter's registered LE scan callback, and shadow media players record each track the
 * activity starts. The main looper is advanced by hand so that delayed work and network replies
 * take effect. The portal field is shared between the test, which starts it, and stopPortal, which
 * stops it after each test.
 */
package com.renlerix.narrator.biz.localplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renlerix.narrator.AppTestState;
import com.renlerix.narrator.R;
import com.renlerix.narrator.bluetooth.BlueToothRecognizerTest;
import com.renlerix.narrator.data.SPUtils;
import com.renlerix.narrator.net.MyNetworker;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class BlePlayerActivityTest {
    /**
     * Gives each test a fresh directory for the portal's data file, which is removed after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Assigned inside the test and stopped by stopPortal.
     */
    private PortalServer portal;

    @After
    public void stopPortal() {
        portal.stop();
    }

    /**
     * Polls at most 200 times. Each round sleeps 25 ms of real time so background threads can
     * answer, then advances the paused main looper by 20 ms so their posted results run. That
     * gives roughly 5 s before the final assertion fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Hands the scan an iBeacon record of museum 123 until the player has asked for that exhibit. */
    static void beacon(BlePlayerActivity a, BluetoothAdapter adapter, String mac, int rssi, int minor)
            throws InterruptedException {
        // One record is built per call and delivered up to five times. The loop stops as soon as
        // curExhibitId reads "10" + minor, so minor 2 stops it at "102".
        byte[] r = BlueToothRecognizerTest.record("00000000000000000000000000000123", 10, minor, -59);
        for (int i = 0; i < 5 && !a.curExhibitId.equals("10" + minor); i++) {
            BlueToothRecognizerTest.scanCallback(adapter).onLeScan(adapter.getRemoteDevice(mac), rssi, r);
            // Three simulated seconds pass between deliveries, so any delay the player waits
            // before acting on a beacon can run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertEquals("10" + minor, a.curExhibitId);
    }

    /**
     * One scenario carries the activity through guide pictures, first play, a switch offer,
     * completion, replay, seeking, auto-switch at the end, close with scan teardown, and finally a
     * museum without pictures.
     */
    @Test
    public void guideShowsPicturesAndPlaysTheBeaconsExhibits() throws Exception {
        AppTestState.reset();
        File data = tmp.newFile("portal.tsv");
        // Two guide pictures for museum 123, and exhibits 101 and 102 of museum 123. The 7 in each
        // exhibit row reappears in the audio path below.
        Files.write(data.toPath(), Arrays.asList("guide\t123\tfloor1.png", "guide\t123\tfloor2.png",
                "exhibit\t101\t123\t7\ta.mp3\tBronze Vessel", "exhibit\t102\t123\t7\tb.mp3\tJade Disc"));
        portal = new PortalServer(data);
        // The port that start returns is joined into the loopback base URL used for
        // key_cur_domain.
        String host = "http://127.0.0.1:" + portal.start(0);
        // the guide's fixed https host (guide.example, loopback through stubs/hosts), with the certificate the run trusts
        portal.startHttps(443, System.getProperty("javax.net.ssl.trustStore"), "changeit".toCharArray());
        Application app = RuntimeEnvironment.getApplication();
        // Points the app's API domain at the loopback portal before updateDomain is called, so its
        // requests reach the portal.
        SPUtils.getInstance(app).saveData("key_cur_domain", host + "/apiv2");
        MyNetworker.updateDomain(app);
        BluetoothAdapter adapter = BlueToothRecognizerTest.adapterOn(app);
        String audio = "https://guide.example/vguide/exhibit/7/audios/";
        // Gives the tracks durations of 10000 and 8000 ms. The later 9 s idle relies on b.mp3
        // ending within it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio + "a.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio + "b.mp3"), new ShadowMediaPlayer.MediaInfo(8000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer in creation order, so players.size() counts the tracks started
        // and players.get(n) is the nth one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));

        // as the page's popload opens it for btguide.html?museumid=123
        Intent open = new Intent(app, BlePlayerActivity.class).putExtra("MUSEUMID", "123");
        ActivityController<BlePlayerActivity> c = Robolectric.buildActivity(BlePlayerActivity.class, open).setup();
        final BlePlayerActivity a = c.get();
        // Beacons are fed only after both guide pictures have loaded.
        waitFor(() -> a.img1.getDrawable() != null && a.img2.getDrawable() != null);

        beacon(a, adapter, "00:00:00:00:01:01", -70, 1);
        waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(audio + "a.mp3"), players.get(0).getDataSource());
        assertEquals("Bronze Vessel", a.tvTitle.getText().toString());
        assertTrue(a.isPlay);
        // the bar follows the track from code without seeking it
        a.pdProgress.setProgress(4000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).getCurrentPositionRaw() < 4000);

        // a nearer exhibit while playing is offered on the switch button
        beacon(a, adapter, "00:00:00:00:01:02", -40, 2);
        // A stronger signal (-40 against -70) while a track plays only shows the switch button; no
        // second player is created.
        waitFor(() -> a.btnChangeExhibit.getVisibility() == View.VISIBLE);
        assertEquals("切换到：Jade Disc", a.btnChangeExhibit.getText().toString());
        assertEquals(1, players.size());

        a.controlBtn.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertFalse(a.isPlay);
        // Switching after a pause creates a second player for b.mp3 and hides the button again.
        a.btnChangeExhibit.performClick();
        waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(audio + "b.mp3"), players.get(1).getDataSource());
        assertEquals("Jade Disc", a.tvTitle.getText().toString());
        assertEquals(View.GONE, a.btnChangeExhibit.getVisibility());

        // the track ends; a tap starts it again; the bar seeks; an exhibit offered meanwhile plays at the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Nine simulated seconds pass the 8000 ms track, so the bar sits at its maximum and isPlay
        // is false.
        assertEquals(a.pdProgress.getMax(), a.pdProgress.getProgress());
        assertFalse(a.isPlay);
        // Tapping after completion creates a third player for the same track instead of reusing
        // the finished one.
        a.controlBtn.performClick();
        waitFor(() -> players.size() == 3 && players.get(2).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(audio + "b.mp3"), players.get(2).getDataSource());
        beacon(a, adapter, "00:00:00:00:01:01", -30, 1);
        waitFor(() -> a.btnChangeExhibit.getVisibility() == View.VISIBLE);
        // Only a user-driven change (fromUser true) seeks: the player moves to exactly 5000.
        shadowOf(a.pdProgress).getOnSeekBarChangeListener().onProgressChanged(a.pdProgress, 5000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, players.get(2).getCurrentPositionRaw());
        // From 5000 ms, 4 s passes the 8000 ms end. The exhibit offered meanwhile then starts on a
        // fourth player, and the button is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> players.size() == 4 && players.get(3).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(DataSource.toDataSource(audio + "a.mp3"), players.get(3).getDataSource());
        assertEquals("Bronze Vessel", a.tvTitle.getText().toString());
        assertEquals(View.GONE, a.btnChangeExhibit.getVisibility());

        a.findViewById(R.id.btn_pop_close).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // Destroying the activity releases the last player, which puts it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, players.get(3).getState());
        // Real and simulated time both pass before the check that no LE scan callback remains
        // registered.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // a museum with no guide pictures leaves both views empty
        c = Robolectric.buildActivity(BlePlayerActivity.class, new Intent(open).putExtra("MUSEUMID", "9")).setup();
        // Museum 9 has no guide rows, so the app logs an empty images list under the tag
        // "MainActivity". The test waits for that log before checking that the view is empty.
        waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains("{\"images\":[]}")));
        assertNull(c.get().img1.getDrawable());
        c.pause().stop().destroy();
    }
}
