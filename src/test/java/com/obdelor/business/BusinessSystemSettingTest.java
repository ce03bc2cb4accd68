/*
 * Robolectric tests that BusinessSystemSetting checks its arguments and forwards calls to Android
 * services and BusinessSettingManager. The calls covered are power mode, reboot, volume, a system
 * property, remote key input and the launcher upgrade record.
 */
package com.obdelor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.PowerManager;
import android.view.KeyEvent;

import java.util.Arrays;

import letv.utils.businessmanager.UpdateInfo;
import letv.utils.businessmanager.manager.BusinessSettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessSystemSettingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final BusinessSystemSetting setting = new BusinessSystemSetting(app, "key", "secret");

	@Test
	public void callsAreCheckedAndForwarded() {
		assertTrue(setting.setPowerMode(BusinessSystemSetting.POWER_MODE_SECONDARY));
		// 2 is not an accepted mode, so the call returns false and the secondary mode set just
		// before stays.
		assertFalse(setting.setPowerMode(2));
		assertEquals(BusinessSystemSetting.POWER_MODE_SECONDARY, setting.getPowerMode());

		// An empty reason reaches PowerManager as "reboot", while "recovery" passes through
		// unchanged.
		setting.Reboot("");
		setting.Reboot("recovery");
		assertEquals(Arrays.asList("reboot", "recovery"),
				shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons());

		setting.setStreamVolume(5);
		assertEquals(5, setting.getVolume());

		// The property string "3" comes back as the int 3.
		setting.setSystemProp("video.total.time", "3");
		assertEquals(3, setting.getBootVideoTotalTimes());
	}

	@Test
	public void remoteKeyReachesTheShownScreenOnly() {
		// With no activity shown, BACK returns -1. Once MainActivity is up, BACK returns 1 and
		// finishes it.
		assertEquals(-1, setting.RemoteKeyInput(KeyEvent.KEYCODE_BACK));
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, setting.RemoteKeyInput(KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void upgradeIsRecordedOnlyWithAllThreeValues() {
		BusinessSettingManager system = BusinessSettingManager.getInstance();
		// An empty checksum makes the call return false and record nothing, leaving InstallOntvApk
		// at 0.
		assertFalse(setting.setLauncherUpgradeInfo("ontv.apk", "/data/update", ""));
		assertNull(system.getOntvUpdateApk());
		assertEquals(0, system.getBusinessSdkConf().InstallOntvApk);

		// With all three values set, the record gets status 1 and type 1, copies the strings and
		// sets InstallOntvApk to 1.
		assertTrue(setting.setLauncherUpgradeInfo("ontv.apk", "/data/update", "9e107d9d"));
		UpdateInfo update = system.getOntvUpdateApk();
		assertEquals(1, update.update_status);
		assertEquals(1, update.update_type);
		assertEquals("ontv.apk", update.update_package);
		assertEquals("/data/update", update.update_path);
		assertEquals("9e107d9d", update.update_md5);
		assertEquals(1, system.getBusinessSdkConf().InstallOntvApk);
	}
}
