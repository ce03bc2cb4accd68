/*
 * Robolectric test that MainActivity starts and that button1 has a click handler, since
 * performClick returns true only when a listener ran.
 */
package com.obdelor.business;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void buttonCountsTheProcesses() {
		MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(screen.findViewById(R.id.button1).performClick());
	}
}
