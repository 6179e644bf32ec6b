/*
 * Builds TestActivity and checks its layout: tv_test is an ImageView, and the button shows its
 * label and handles a click that neither starts another activity nor finishes the screen.
 */
package com.veltafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageView;

import com.app.veltafen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void opensItsTestScreen() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.tv_test) instanceof ImageView);
		Button button = (Button) activity.findViewById(R.id.btn_test);
		assertEquals("测试", button.getText().toString());
		// performClick returns true only when a click listener is set, so this also proves the
		// button has one.
		assertTrue(button.performClick());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
