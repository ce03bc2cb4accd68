/*
 * Checks that SystemOperateUtilsOld binds to a system service and forwards reboot and screenshot
 * calls to it. The package manager shadow is taught the service and the action in its intent
 * filter, and the application shadow hands back a stub when the bind happens. Idling the main
 * looper after construction delivers the connection before any call is made. When no such service
 * exists, both calls do nothing and the screenshot is null.
 */
package com.welvador.tools.systemoperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;

import com.obdelor.systemsetting.aidl.IBusinessSystemService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemOperateUtilsOldTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void rebootAndScreenShotGoToTheBoundSystemService() {
		// The TV system's service, answering its action.
		ComponentName service = new ComponentName("com.obdelor.systemsetting", "com.obdelor.systemsetting.SystemService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.obdelor.businesss.systemservice"));
		// A one-element array lets the anonymous stub count reboots, since captured locals must be
		// effectively final.
		final int[] reboots = {0};
		// A 4 by 3 bitmap is returned as is, and assertSame shows the utility hands back that same
		// object.
		final Bitmap shot = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		shadowOf(app).setComponentNameAndServiceForBindService(service, new IBusinessSystemService.Stub() {
			@Override
			public void reboot() {
				reboots[0]++;
			}

			@Override
			public Bitmap getScreenHot() {
				return shot;
			}
		});

		SystemOperateUtilsOld utils = new SystemOperateUtilsOld(app);
		// The bind's connection callback runs on the main looper, so the stub is only in place
		// after this idle.
		shadowOf(Looper.getMainLooper()).idle();
		utils.setReStart(app);
		assertEquals(1, reboots[0]);
		assertSame(shot, utils.getScreenShot());
	}

	@Test
	public void withoutTheServiceCallsDoNothing() {
		// No service is registered here, so the bind yields no connection and the calls neither
		// throw nor return a bitmap.
		SystemOperateUtilsOld utils = new SystemOperateUtilsOld(app);
		shadowOf(Looper.getMainLooper()).idle();
		utils.setReStart(app);
		assertNull(utils.getScreenShot());
	}
}
