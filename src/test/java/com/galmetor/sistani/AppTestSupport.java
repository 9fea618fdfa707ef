package com.galmetor.sistani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Starts screens as the app joins them, under Robolectric. */
final class AppTestSupport
{
	private AppTestSupport()
	{
	}

	/** Idles the main looper until the condition holds, for work posted from other threads. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the dashboard on a first launch and waits until it has installed the database. */
	static DashboardActivity launchDashboard() throws InterruptedException
	{
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		waitUntil(() -> !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("FIRST_TIME", true) && !dashboard.mProgressDialog.isShowing());
		return dashboard;
	}

	/** Starts, in its host, the screen that the given one asked for. */
	static <T extends Activity> T startNext(Activity from, Class<T> type)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent)
	{
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Taps a row of a list as a user does. */
	static void clickRow(ListView list, int position)
	{
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}
}
