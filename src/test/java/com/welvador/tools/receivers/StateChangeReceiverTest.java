/*
 * Checks that StateChangeUtils registers a receiver that turns a time tick into a TimeChangeEvent
 * on the default EventBus, and that unregistering stops it. It also checks that
 * StateChangeReceiver maps a date change to DateChangeEvent but posts nothing for screen-on. The
 * test subscribes itself and records each event's simple class name in arrival order.
 */
package com.welvador.tools.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateChangeReceiverTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Object as the parameter type subscribes to every event posted on the bus, so any unexpected
     * event would show up in the list.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event.getClass().getSimpleName());
    }

    @Test
    public void registeredReceiverTurnsBroadcastsIntoEvents() {
        Context context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        try {
            StateChangeUtils.registerStateReceiver(context);
            context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
            // The second tick is sent after unregistering, so the list holds one TimeChangeEvent,
            // not two.
            StateChangeUtils.unregisterStateReceiver(context);
            context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();

            StateChangeReceiver receiver = new StateChangeReceiver();
            receiver.onReceive(context, new Intent(Intent.ACTION_DATE_CHANGED));
            receiver.onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
            assertEquals(List.of("TimeChangeEvent", "DateChangeEvent"), events);
        } finally {
            // Unregistering in finally keeps this object from receiving events posted by later
            // tests on the shared default bus.
            EventBus.getDefault().unregister(this);
        }
    }
}
