/*
 * Checks SharedPreferenceUtils.needLogin against the stored login time: a time of 0 and one 26
 * minutes old both call for a new login, while one 24 minutes old does not, which puts the cut-off
 * between 24 and 26 minutes.
 */
package com.veltafen.app.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceUtilsTest {

	@Test
	public void needLoginHoldsTwentyFiveMinutesAfterALogin() {
		SharedPreferenceUtils sp = SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
		sp.setLoginSuccessTime(0L);
		assertTrue(sp.needLogin());
		sp.setLoginSuccessTime(System.currentTimeMillis() - 24 * 60 * 1000);
		assertFalse(sp.needLogin());
		sp.setLoginSuccessTime(System.currentTimeMillis() - 26 * 60 * 1000);
		assertTrue(sp.needLogin());
	}
}
