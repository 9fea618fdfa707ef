/*
 * Starts the launcher screen and checks that it hands over to the dashboard after its delay and
 * finishes. The looper is advanced by hand: at 1400 ms nothing has started yet, and 100 ms more
 * crosses the 1.5 second mark. The dashboard it started is then built and waited on until its
 * first-launch install dialog is gone.
 */
package com.galmetor.sistani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starts the app from its launcher screen; `mvn test -Dtest=SplashScreenMEIActivityTest` runs it alone. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenMEIActivityTest
{
	@Test
	public void splashOpensTheDashboardAfterOneAndAHalfSecondsAndFinishes() throws Exception
	{
		SplashScreenMEIActivity splash = Robolectric.buildActivity(SplashScreenMEIActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		// Peeking leaves the queue untouched, so the intent is still there for startNext later.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		DashboardActivity dashboard = AppTestSupport.startNext(splash, DashboardActivity.class);
		// Preferences are fresh in this test, so the dashboard takes the first-launch path and has
		// a progress dialog to wait on.
		AppTestSupport.waitUntil(() -> !dashboard.mProgressDialog.isShowing());
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.qurani_btn).getVisibility());
		System.out.println("Started: " + dashboard.getClass().getSimpleName() + " is open");
	}
}
