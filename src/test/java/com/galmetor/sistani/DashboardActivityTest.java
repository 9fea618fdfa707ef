/*
 * Drives the home screen under Robolectric and checks its first launch, its later launches and its
 * about, store and rate buttons. Most tests go through AppTestSupport.launchDashboard, which waits
 * until the background install has cleared FIRST_TIME and the progress dialog is down, so the
 * bundled database exists before anything reads it. The store and rate tests set the active
 * network on the shadowed ConnectivityManager, which decides between the no-connection dialog and
 * a started view intent.
 */
package com.galmetor.sistani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.galmetor.sistani.adapter.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest
{
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void firstLaunchCopiesTheDatabaseWithAProgressDialogAndRecordsWhereItIs() throws Exception
	{
		// Deleting the file first means the size check below can pass only if this launch wrote a
		// fresh copy of the asset.
		File database = new File("/data/data/com.galmetor.sistani/databases/hky");
		database.delete();

		DashboardActivity dashboard = AppTestSupport.launchDashboard();

		// The latest dialog is the progress dialog, now dismissed, so the install ran behind it
		// and finished.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		assertEquals("internal", prefs.getString("WHERE_INSTALLED", ""));
		// Equal byte counts show the asset was copied whole into the databases folder.
		assertEquals(mContext.getAssets().open("font/hky").readAllBytes().length, database.length());
		// Reading record 2 through DatabaseHelper shows the copied file opens and answers queries,
		// not only that bytes arrived.
		Cursor record = new DatabaseHelper(dashboard, "").getRecord(2);
		record.moveToFirst();
		assertEquals("معصومین", record.getString(1));
	}

	@Test
	public void laterLaunchesKeepTheInstalledDatabase()
	{
		// Clearing the flag before start takes the later-launch path. launchDashboard is not used
		// here because its wait condition would call isShowing on a progress dialog that this path
		// never creates.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("FIRST_TIME", false).commit();

		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

		// With the flag already false, no progress dialog is made and no dialog of any kind is
		// shown.
		assertNull(dashboard.mProgressDialog);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aboutShowsTheAboutTextWithItsTitle() throws Exception
	{
		DashboardActivity dashboard = AppTestSupport.launchDashboard();
		dashboard.findViewById(R.id.about_btn).performClick();
		ShowTextActivity about = AppTestSupport.startNext(dashboard, ShowTextActivity.class);

		assertEquals(dashboard.getString(R.string.about), ShowTextActivityTest.title(about));
		// The about page comes out as 4 rows, and rows 0 and 2 are checked against fixed text.
		assertEquals(4, ShowTextActivityTest.rowCount(about));
		assertEquals("درباره‌ی برنامه", ShowTextActivityTest.rowText(about, 0).getText().toString());
		assertEquals("متن‌ها در بخش‌های گوناگون دسته‌بندی شده‌اند.", ShowTextActivityTest.rowText(about, 2).getText().toString());
		// The about page turns off both arrows, and tapping its star gives the un_active_favorite
		// toast.
		assertFalse(about.findViewById(R.id.next_btn).isEnabled());
		assertFalse(about.findViewById(R.id.prev_btn).isEnabled());
		about.findViewById(R.id.favorite_btn).performClick();
		assertEquals(dashboard.getString(R.string.un_active_favorite), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeAndRateButtonsSayThereIsNoConnectionWithoutWifiOrMobile() throws Exception
	{
		DashboardActivity dashboard = AppTestSupport.launchDashboard();
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);

		// A null network and a connected Ethernet network both count as no connection; only the
		// Wi-Fi and mobile cases in the next test reach the store.
		for (NetworkInfo network : new NetworkInfo[] {null, ethernet})
		{
			shadowOf(connectivity).setActiveNetworkInfo(network);
			for (int button : new int[] {R.id.store_btn, R.id.send_btn})
			{
				dashboard.findViewById(button).performClick();

				// Each click must raise a new dialog, because the previous one was dismissed and
				// reusing it would fail the isShowing check.
				Dialog dialog = ShadowDialog.getLatestDialog();
				assertTrue(dialog.isShowing());
				assertEquals(dashboard.getString(R.string.not_connection),
						((TextView) dialog.findViewById(R.id.update_description)).getText().toString());
				// Nothing may be started while offline; the call also takes any started intent off
				// the queue, so each pass starts clean.
				assertNull(shadowOf(dashboard).getNextStartedActivity());
				dialog.dismiss();
			}
		}
	}

	@Test
	public void storeAndRateButtonsOpenTheStorePagesWhenConnected() throws Exception
	{
		DashboardActivity dashboard = AppTestSupport.launchDashboard();
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// With Wi-Fi the store button opens one store page, and with mobile data the rate button
		// opens the app's details page; each is an ACTION_VIEW intent.
		dashboard.findViewById(R.id.store_btn).performClick();
		Intent store = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://play.google.com/store/apps/dev?id=8106217679046301479", store.getDataString());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		dashboard.findViewById(R.id.send_btn).performClick();
		Intent rate = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.galmetor.sistani", rate.getDataString());
	}
}
