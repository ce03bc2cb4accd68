/*
 * Robolectric tests of how BusinessContext routes messages posted through BusinessSettingManager
 * to its key, wake-up and system-update listeners. Both objects come from getInstance, so @After
 * clears the listeners to keep one test's lambdas from counting another test's messages. The tests
 * check de-duplication, removal by null and separation by message kind, then how screen-saver
 * messages become WakeUpEvent fields.
 */
package com.obdelor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obdelor.business.common.event.WakeUpEvent;

import java.util.ArrayList;
import java.util.List;

import letv.utils.businessmanager.manager.BusinessSettingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessContextTest {
	private final BusinessContext context = BusinessContext.getInstance(RuntimeEnvironment.getApplication());
	private final BusinessSettingManager system = BusinessSettingManager.getInstance();

	@After
	public void removeListeners() {
		context.setOnKeyEventListener(null);
		context.setOnWakeUpListener(null);
		context.setOnSystemUpdateListener(null);
	}

	@Test
	public void listenersAreAddedOnceRemovedByOwnerAndHearTheSystem() {
		final int[] heard = new int[2];
		// This lambda is registered twice below. If it were kept twice, heard[0] would reach 3
		// after one key message instead of 2.
		BusinessContext.OnKeyEventListener key = event -> heard[0]++;
		context.setOnKeyEventListener(key);
		context.setOnKeyEventListener(key);
		context.setOnKeyEventListener(event -> heard[0]++);
		context.setOnSystemUpdateListener(event -> heard[1]++);

		system.postNativeEvent(BusinessContext.SYSTEM_ONKEY_MSG, 0, 0, null);
		system.postNativeEvent(BusinessContext.SYSTEM_UPDATE_MSG, 0, 0, null);
		assertEquals(2, heard[0]);
		assertEquals(1, heard[1]);

		// After null, neither key listener counts the next key message, and the business-setting
		// message reaches neither counter.
		context.setOnKeyEventListener(null);
		system.postNativeEvent(BusinessContext.SYSTEM_ONKEY_MSG, 0, 0, null);
		system.postNativeEvent(BusinessContext.BUSINESS_SETTING_MSG, 0, 0, null);
		assertEquals(2, heard[0]);
		assertEquals(1, heard[1]);
	}

	@Test
	public void screenSaverMessagesCarryTheirTimes() {
		final List<WakeUpEvent> events = new ArrayList<>();
		context.setOnWakeUpListener(events::add);

		// arg1 becomes WakeUpStyle and arg2 becomes ScreenTotalTime. The string is parsed into a
		// long: the end time for style 0 and the start time for style 1.
		system.postNativeEvent(BusinessContext.SYSTEM_SCREEN_SAVER_MSG, 0, 600, "1700000000000");
		system.postNativeEvent(BusinessContext.SYSTEM_SCREEN_SAVER_MSG, 1, 0, "1699999400000");
		// Style 2 delivers a null event to the listener.
		system.postNativeEvent(BusinessContext.SYSTEM_SCREEN_SAVER_MSG, 2, 0, "1");

		assertEquals(0, events.get(0).WakeUpStyle);
		assertEquals(1700000000000L, events.get(0).ScreenEndTime);
		assertEquals(600, events.get(0).ScreenTotalTime);
		assertEquals(1, events.get(1).WakeUpStyle);
		assertEquals(1699999400000L, events.get(1).ScreenStartTime);
		assertEquals(0, events.get(1).ScreenEndTime);
		assertNull(events.get(2));
	}
}
