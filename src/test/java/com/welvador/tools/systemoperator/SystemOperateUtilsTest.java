/*
 * Checks under Robolectric that SystemOperateUtils returns from getVoice the value last given to
 * setVoice, and that reBoot reaches the power service with the reason "reboot".
 */
package com.welvador.tools.systemoperator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.PowerManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemOperateUtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void voiceAndRebootGoThroughTheTvSystem() {
		SystemOperateUtils utils = new SystemOperateUtils(app);
		utils.setVoice(6);
		assertEquals(6, utils.getVoice());
		utils.reBoot();
		// Robolectric's shadow PowerManager records reboot reasons instead of restarting, so this
		// one-item list proves exactly one reboot call.
		assertEquals(Collections.singletonList("reboot"),
				shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons());
	}
}
