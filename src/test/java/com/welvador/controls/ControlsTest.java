/*
 * Robolectric tests drive the library's views and dialogs on the main looper of a built Activity
 * and check what they show. Countdown views are started and the looper clock is pushed forward in
 * whole seconds, so their text and visibility are read at known times. The date and Wi-Fi
 * indicators are refreshed by a broadcast or by direct StateChangeReceiver calls. The list view's
 * key methods are checked against which row ends up first and focused, and the web view's scroll
 * handler and the marquee view's saved state are checked at their edges. Tests that change
 * process-wide state restore it in finally blocks: the default time zone, the shadow Wi-Fi signal
 * and EventBus registration.
 */
package com.welvador.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvador.tools.receivers.StateChangeReceiver;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlsTest {
    /**
     * Built through setup so it is resumed; views and dialogs take it as their context, and
     * setContentView on it attaches a view to a window so it gets laid out.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Runs every main-looper task due within the given seconds and moves the Robolectric clock
     * with it; idle(0) runs only what is already due, such as posted layout or refresh work.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void timerViewCountsDownInMinutesAndSecondsThenHides() {
        TimerView timer = new TimerView(activity);
        AtomicInteger done = new AtomicInteger();
        // Counts how often the done callback fires, so a restarted countdown can be shown not to
        // fire the one it replaced.
        timer.setTimerDone(done::incrementAndGet);
        TextView text = timer.findViewById(R.id.control_ad_time_text);
        View counter = timer.findViewById(R.id.control_ad_counter);

        // 61 seconds show as 1m1s at once, before any tick; after 2 seconds of clock 61 - 2 = 59
        // remain, so the text reads 59s.
        timer.start(61);
        assertEquals("1m1s", text.getText().toString());
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals(View.GONE, timer.findViewById(R.id.control_ad_time_prefix).getVisibility());
        idle(2);
        assertEquals("59s", text.getText().toString());
        // 62 seconds in total pass the 61-second count, so the counter is hidden and the done
        // callback has run exactly once.
        idle(60);
        assertEquals(View.GONE, counter.getVisibility());
        assertEquals(1, done.get());

        // started again while counting: only the new countdown runs
        timer.start(3);
        // 2 of the 3 seconds pass, and the old countdown would end 1 second later; restarting with
        // 10 must drop it, so after 3 more seconds 10 - 3 = 7 remain and done is still 1.
        idle(2);
        timer.start(10);
        idle(3);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("7s", text.getText().toString());
        assertEquals(1, done.get());
    }

    @Test
    public void adTimerViewShowsChineseTimeTextThenHides() {
        AdTimerView timer = new AdTimerView(activity);
        AtomicInteger done = new AtomicInteger();
        timer.setTimerDone(done::incrementAndGet);
        TextView text = timer.findViewById(R.id.control_ad_time_text);

        // 75 seconds read as 1 minute 15 seconds once idle(0) lets the first posted update run; 31
        // seconds later 75 - 31 = 44 remain, and 45 more seconds run past the end.
        timer.start(75);
        idle(0);
        assertEquals("1分15秒", text.getText().toString());
        idle(31);
        assertEquals("44秒", text.getText().toString());
        idle(45);
        assertEquals(View.GONE, timer.findViewById(R.id.control_ad_counter).getVisibility());
        assertEquals(1, done.get());
    }

    @Test
    public void dateIndicatorShowsBothLanguagesAndRefreshesOnTheMinuteTick() {
        // The default time zone is process-wide, so it is saved here and restored in finally
        // whatever the assertions do.
        TimeZone zone = TimeZone.getDefault();
        try {
            // GMT-12 and GMT+14 are 26 hours apart, more than a day, so at any instant the local
            // weekday differs between the two zones.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            DateIndicator date = new DateIndicator(activity);
            activity.setContentView(date);
            TextView text = (TextView) date.getChildAt(0);
            // The text starts in Chinese, checked by the weekday word it contains.
            assertTrue(text.getText().toString().contains("星期"));

            date.setLanguage(DateIndicator.Language.ENGLISH);
            String english = text.getText().toString();
            // The expected English short weekday is formatted in the current default zone, so the
            // view's text must follow the default zone as well.
            assertTrue(english.contains(new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date())));

            // 26 hours ahead: another day
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            // Changing the zone alone does not redraw; the text keeps its old value until a minute
            // tick arrives.
            assertEquals(english, text.getText().toString());
            // The tick broadcast is delivered only when the looper runs, hence idle(0) before the
            // text is read again.
            activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle(0);
            assertNotEquals(english, text.getText().toString());
            assertTrue(text.getText().toString()
                    .contains(new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date())));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void wifiIndicatorIconFollowsConnectionTypeAndSignalLevel() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Connection info and an active connected Wi-Fi network are set up before the indicator is
        // built, so its first icon already reflects them.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wm).setConnectionInfo(wifiInfo);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiIndicator wifi = new WifiIndicator(context);
        ImageView icon = (ImageView) wifi.getChildAt(0);
        try {
            // With the shadow's signal level at its default, the indicator starts on the strong
            // icon.
            assertEquals(R.drawable.ic_controls_net_strong, shadowOf(icon.getBackground()).getCreatedFromResId());
            // the host's signal level of the Wi-Fi, out of 0..4
            float[] levels = {0.75f, 0.5f, 0f};
            int[] icons = {R.drawable.ic_controls_net_medium, R.drawable.ic_controls_net_weak,
                    R.drawable.ic_controls_net_err};
            // Each level is set, then an RSSI change goes straight to a new StateChangeReceiver,
            // whose result reaches the indicator through EventBus; 0.75, 0.5 and 0 give the
            // medium, weak and error icons in turn.
            for (int i = 0; i < levels.length; i++) {
                ShadowWifiManager.setSignalLevelInPercent(levels[i]);
                new StateChangeReceiver().onReceive(context, new Intent(WifiManager.RSSI_CHANGED_ACTION));
                assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
            }
            // With Ethernet as the active network the icon is strong again, even though the Wi-Fi
            // signal was left at 0.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
            new StateChangeReceiver().onReceive(context, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            assertEquals(R.drawable.ic_controls_net_strong, shadowOf(icon.getBackground()).getCreatedFromResId());

            // No active network at all gives the error icon.
            shadowOf(cm).setActiveNetworkInfo(null);
            new StateChangeReceiver().onReceive(context, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            assertEquals(R.drawable.ic_controls_net_err, shadowOf(icon.getBackground()).getCreatedFromResId());
        } finally {
            // The signal level is static shadow state and the indicator is registered on the
            // default EventBus, so both are undone here to keep later tests apart.
            ShadowWifiManager.setSignalLevelInPercent(1f);
            EventBus.getDefault().unregister(wifi);
        }
    }

    @Test
    public void dialogsShowTheirTextAndTheLoadingAnimation() {
        LoadingDialog loading = new LoadingDialog(activity);
        // Texts are set after show and read back through the dialogs' own views; the loading image
        // must have an animation attached once the dialog is shown.
        loading.show();
        loading.setLoadingText("Loading");
        assertEquals("Loading", ((TextView) loading.findViewById(R.id.dialog_loading_text)).getText().toString());
        assertNotNull(loading.findViewById(R.id.dialog_loading_image).getAnimation());

        ErrDialog err = new ErrDialog(activity);
        err.show();
        err.setErrText("No network");
        assertTrue(err.isShowing());
        assertEquals("No network", ((TextView) err.findViewById(R.id.dialog_err_text)).getText().toString());
    }

    /**
     * Builds a list of 20 focusable rows, each at least 100 pixels high, so a list a few hundred
     * pixels tall shows only some of them and keys must scroll it.
     */
    private CrossListView rowsList() {
        CrossListView list = new CrossListView(activity);
        String[] rows = new String[20];
        for (int i = 0; i < rows.length; i++) rows[i] = "row" + i;
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                row.setFocusable(true);
                row.setMinimumHeight(100);
                return row;
            }
        });
        return list;
    }

    @Test
    public void crossListViewKeysScrollTheListAndFocusTheNextRow() {
        CrossListView list = rowsList();
        // At 450 pixels high the list cannot show all 20 rows, so the last visible position is
        // well short of the end.
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 450));
        idle(0);
        int last = list.getLastVisiblePosition();
        list.getChildAt(last).requestFocus();

        // Down on the last visible row returns true, scrolls by one so row 1 is first, and moves
        // focus to the row after it.
        assertTrue(list.setKeyDow(last));
        idle(0);
        assertEquals(1, list.getFirstVisiblePosition());
        assertEquals("row" + (last + 1), ((TextView) list.getFocusedChild()).getText().toString());

        list.getChildAt(0).requestFocus();
        // Up on the top visible row scrolls back so row 0 is first again and takes the focus.
        assertTrue(list.setKeyUp(1));
        idle(0);
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals("row0", ((TextView) list.getFocusedChild()).getText().toString());
    }

    @Test
    public void crossListViewBelowAnotherViewMeasuresRowsInItsOwnBounds() {
        // A 100-pixel view above the list offsets it within the window, so the list's checks must
        // use its own bounds rather than window coordinates.
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(new View(activity), 480, 100);
        CrossListView list = rowsList();
        page.addView(list, 480, 350);
        activity.setContentView(page);
        idle(0);
        int last = list.getLastVisiblePosition();
        list.getChildAt(1).requestFocus();
        // row 0 is whole: up on row 1 leaves the list as it is
        assertFalse(list.setKeyUp(1));
        // the last row is cut off: down on the row before it scrolls
        list.getChildAt(last - 1).requestFocus();
        assertTrue(list.setKeyDow(last - 1));
        idle(0);
        assertEquals(1, list.getFirstVisiblePosition());
        assertEquals("row" + last, ((TextView) list.getFocusedChild()).getText().toString());
    }

    @Test
    public void scrollWebViewPausedAndResumedKeepsOneScrollLoop() {
        ScrollWebView web = new ScrollWebView(activity);
        // Message 1 is the one the scroll loop keeps posting; since the handler captured before
        // pausing holds none of it while web.handler does, doResume must leave a different Handler
        // in the field, and only that one loops.
        web.startScroll();
        Handler paused = web.handler;
        web.doPause();
        web.doResume();
        assertFalse(paused.hasMessages(1));
        assertTrue(web.handler.hasMessages(1));
    }

    @Test
    public void marqueeTextViewStateReadsBackFromAParcel() {
        MarqueeTextView.SavedState state =
                (MarqueeTextView.SavedState) new MarqueeTextView(activity).onSaveInstanceState();
        // 42 is set by hand so the value read back can be told apart from a fresh state's.
        state.step = 42f;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.writeInt(7);
        // Rewinds to the start so reading begins at the state and not at the trailing int.
        parcel.setDataPosition(0);
        MarqueeTextView.SavedState read = MarqueeTextView.SavedState.CREATOR.createFromParcel(parcel);
        assertEquals(42f, read.step, 0f);
        // the next view's state starts where this one ends
        assertEquals(7, parcel.readInt());
        parcel.recycle();
    }
}
