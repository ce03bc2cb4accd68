/*
 * Robolectric tests that each BusinessSystemInfo figure matches what the shadowed host reports.
 * The first test plants build fields, a host name setting, two processes, memory and storage
 * stats, and two installed packages, then reads every figure back. The second test checks that no
 * running process gives a zero count and an empty list.
 */
package com.obdelor.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;

import com.obdelor.business.common.system.AppManageUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class BusinessSystemInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

	/**
	 * Builds a process whose name ends in ":remote" while its package list holds only pkg, with
	 * pid 1.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String pkg) {
		return new ActivityManager.RunningAppProcessInfo(pkg + ":remote", 1, new String[]{pkg});
	}

	/**
	 * Installs a package into the shadow PackageManager. FLAG_SYSTEM marks it as a system app; 0
	 * marks it as third-party.
	 */
	private void install(String pkg, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void figuresComeFromTheHost() {
		ShadowBuild.setHardware("tv-board");
		ShadowBuild.setVersionIncremental("1024");
		ShadowBuild.setVersionRelease("9");
		Settings.System.putString(app.getContentResolver(), "net.hostname", "hall-tv");
		shadowOf(am).setProcesses(Arrays.asList(process("com.a"), process("com.b")));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 2048;
		memory.availMem = 512;
		shadowOf(am).setMemoryInfo(memory);
		// 5 * 1024 blocks in all, 1024 of them free: the flash chip holding it has 8 * 1024.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 5 * 1024, 1024, 1024);
		install("com.tv.system", ApplicationInfo.FLAG_SYSTEM);
		install("com.tv.third", 0);

		assertEquals("tv-board", BusinessSystemInfo.getProductName(app));
		assertEquals("1024", BusinessSystemInfo.getSwVersion());
		assertEquals("9", BusinessSystemInfo.getEUIVersion());
		assertEquals("hall-tv", BusinessSystemInfo.getDeviceName(app));
		assertEquals(2, BusinessSystemInfo.getNumsOfProcesses(app));
		// The expected names lack the ":remote" suffix, so the reported list matches package
		// names, not process names.
		assertEquals(Arrays.asList("com.a", "com.b"), BusinessSystemInfo.getCurProcessList(app));
		// Usage is the used share of total memory: (2048 - 512) / 2048 = 0.75.
		assertEquals(0.75f, BusinessSystemInfo.getMemoryUsage(app), 1e-6);
		assertEquals(2048, BusinessSystemInfo.getTotalMemory(app));
		// Storage figures are block counts times the shadow block size. User-used space is total
		// minus available: 5 * 1024 - 1024 = 4 * 1024 blocks.
		long block = ShadowStatFs.BLOCK_SIZE;
		assertEquals(5 * 1024 * block, BusinessSystemInfo.getTotalCapatity());
		assertEquals(1024 * block, BusinessSystemInfo.getAvailableCapatity());
		assertEquals(4 * 1024 * block, BusinessSystemInfo.getUserUsedCapatity());
		assertEquals(3 * 1024 * block, BusinessSystemInfo.getSystemUsedCapatity());
		float cpu = BusinessSystemInfo.getCPUUsage();
		// CPU load depends on the machine running the test, so only its 0 to 100 range is checked.
		assertTrue(cpu >= 0 && cpu <= 100);

		List<String> system = BusinessSystemInfo.getInstallAppList(app, AppManageUtils.FILTER_SYSTEM_APP);
		List<String> third = BusinessSystemInfo.getInstallAppList(app, AppManageUtils.FILTER_THIRD_APP);
		assertTrue(system.contains("com.tv.system") && !system.contains("com.tv.third"));
		assertTrue(third.contains("com.tv.third") && !third.contains("com.tv.system"));
		// The all-apps count must equal the system and third-party lists together.
		assertEquals(system.size() + third.size(), BusinessSystemInfo.getInstallAppNums(app, AppManageUtils.FILTER_ALL_APP));
		// A filter value outside the known ones counts no apps.
		assertEquals(0, BusinessSystemInfo.getInstallAppNums(app, 9));
	}

	@Test
	public void noRunningProcessCountsNone() {
		// ActivityManager answers null, not an empty list, when no process runs.
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		assertEquals(0, BusinessSystemInfo.getNumsOfProcesses(app));
		// An empty process list must give a count of 0 and an empty, non-null list.
		assertFalse(BusinessSystemInfo.getCurProcessList(app).iterator().hasNext());
	}
}
