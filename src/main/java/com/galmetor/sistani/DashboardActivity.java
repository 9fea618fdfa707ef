/*
 * Shows the app's main menu of buttons that open the glossary, list, favorites, search and text
 * screens, and on first launch copies a bundled asset into the app's databases folder. onCreate
 * reads the FIRST_TIME preference. If it is unset, control runs copyDatabase, then
 * InstallInternal, then CopyDatabaseTask. The task streams the asset on a background thread and
 * reports percentages to a progress dialog that cannot be cancelled, then stores FIRST_TIME=false
 * and WHERE_INSTALLED. The two store buttons check getConnectivityStatus and show a small dialog
 * instead of leaving the app when offline. mPrefs must be assigned before the task starts, because
 * the background code writes through it.
 */
package com.galmetor.sistani;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.galmetor.sistani.adapter.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DashboardActivity extends Activity
{
	/**
	 * Free space on the data partition in whole mebibytes, set by copyDatabase; 0 if StatFs threw.
	 */
	long FreeInternal;
	/**
	 * Free space on external storage in whole mebibytes, set by copyDatabase; 0 if StatFs threw.
	 */
	long FreeExternal;
	/**
	 * Created anew by each Install method, then shown, advanced and dismissed by CopyDatabaseTask
	 * on the UI thread.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Folder the asset is copied into; written in doInBackground and read in onPostExecute, which
	 * AsyncTask runs only after doInBackground has returned.
	 */
	String mDataPath = "";
	MaterialButton mQuraniButton;
	MaterialButton mMasouminButton;
	MaterialButton mOlamaButton;
	ImageButton mRahyafteganButton;
	ImageButton mAkhlaghiButton;
	ImageButton mShohadaButton;
	ImageButton mShegoftButton;
	ImageButton mTasharofatButton;
	ImageButton mSearchButton;
	ImageButton mFavoriteButton;
	ImageButton mStoreButton;
	ImageButton mSendMessageButton;
	ImageButton mAboutButton;

	/**
	 * Default preferences: FIRST_TIME decides whether the copy runs, and WHERE_INSTALLED records
	 * the location string the task was given.
	 */
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.dashboard);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so a fresh install with no stored key runs the copy; the key becomes
		// false only after a copy completes without an exception, so a failed copy is tried again
		// on the next launch.
		boolean isFirstTime = mPrefs.getBoolean("FIRST_TIME", true);
		if (isFirstTime)
		{
			// The copy is asynchronous: onCreate carries on and wires every button while the
			// progress dialog is still showing.
			copyDatabase();
		}

		mQuraniButton = (MaterialButton) findViewById(R.id.qurani_btn);
		mMasouminButton = (MaterialButton) findViewById(R.id.masoumin_btn);
		mOlamaButton = (MaterialButton) findViewById(R.id.olama_btn);
		mRahyafteganButton = (ImageButton) findViewById(R.id.rahyaftegan_btn);
		mAkhlaghiButton = (ImageButton) findViewById(R.id.akhlaghi_btn);
		mShohadaButton = (ImageButton) findViewById(R.id.shohada_btn);
		mShegoftButton = (ImageButton) findViewById(R.id.shegoft_btn);
		mTasharofatButton = (ImageButton) findViewById(R.id.tasharofat_btn);
		mSearchButton = (ImageButton) findViewById(R.id.search_btn);
		mFavoriteButton = (ImageButton) findViewById(R.id.favorites_btn);
		mStoreButton = (ImageButton) findViewById(R.id.store_btn);
		mSendMessageButton = (ImageButton) findViewById(R.id.send_btn);
		mAboutButton = (ImageButton) findViewById(R.id.about_btn);

		mQuraniButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getApplicationContext(), GlossaryActivity.class));
			}
		});

		mMasouminButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each list button opens the same list screen and differs only in the "id" extra
				// it passes.
				startActivity(new Intent(DashboardActivity.this, ShowListsAcrivity.class).putExtra("id", 2));
			}
		});

		mOlamaButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(DashboardActivity.this, ShowListsAcrivity.class).putExtra("id", 7));
			}
		});

		mRahyafteganButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(DashboardActivity.this, ShowListsAcrivity.class).putExtra("id", 2380));
			}
		});

		mAkhlaghiButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(DashboardActivity.this, ShowListsAcrivity.class).putExtra("id", 1155));
			}
		});

		mShohadaButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(DashboardActivity.this, ShowListsAcrivity.class).putExtra("id", 744));
			}
		});

		mShegoftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(DashboardActivity.this, ShowListsAcrivity.class).putExtra("id", 1638));
			}
		});

		mTasharofatButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(DashboardActivity.this, ShowListsAcrivity.class).putExtra("id", 2302));
			}
		});



		mSendMessageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the absence of Wi-Fi or mobile data counts as offline here; see
				// getConnectivityStatus.
				if (getConnectivityStatus(DashboardActivity.this) == TYPE_NOT_CONNECTED)
				{
					showUpdateDialog(getString(R.string.not_connection));
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.galmetor.sistani"));
					startActivity(intent);
				}
			}
		});

		mStoreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getConnectivityStatus(DashboardActivity.this) == TYPE_NOT_CONNECTED)
				{
					showUpdateDialog(getString(R.string.not_connection));
				}
				else
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/dev?id=8106217679046301479"));
					startActivity(intent);
				}
			}
		});

		mFavoriteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(DashboardActivity.this, FavoriteActivity.class));
			}
		});

		mAboutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(getApplicationContext(), ShowTextActivity.class).putExtra("resource", -2).putExtra("title", getString(R.string.about)));
			}
		});

		mSearchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(DashboardActivity.this, SearchActivity.class));
			}
		});

	}

	/**
	 * The method's own return codes, not ConnectivityManager's type constants, which
	 * getConnectivityStatus maps onto these.
	 */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;

	/**
	 * Returns TYPE_WIFI or TYPE_MOBILE for the active network, and TYPE_NOT_CONNECTED when no
	 * network is active or its type is anything else, such as Ethernet.
	 */
	public static int getConnectivityStatus(Context context)
	{

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, hence the null check before
		// reading the type.
		NetworkInfo active_network = cm.getActiveNetworkInfo();
		if (null != active_network)
		{
			if (active_network.getType() == ConnectivityManager.TYPE_WIFI)
			{
				return TYPE_WIFI;
			}
			if (active_network.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				return TYPE_MOBILE;
			}
		}
		return TYPE_NOT_CONNECTED;
	}

	/**
	 * Shows the message in a title-less dialog using the bundled font; tapping outside the dialog
	 * closes it.
	 */
	private void showUpdateDialog(String message)
	{
		Dialog dialog = new Dialog(DashboardActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.update_description);
		// The font is loaded from assets again on every call.
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");
		TextView tv = (TextView) dialog.findViewById(R.id.update_description);
		tv.setTypeface(tf);
		tv.setText(message);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * database installation code
	 *
	 * */

	private void copyDatabase()
	{

		try
		{
			StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			// Available blocks times block size gives bytes. Both are cast to long before
			// multiplying so the product cannot overflow int. Dividing by 1048576 (2^20) converts
			// to MiB, e.g. 1000000 blocks × 4096 bytes = 4096000000 bytes → 3906 MiB.
			FreeInternal = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()) / 1048576L;
		}
		catch (Exception e)
		{
			FreeInternal = 0;
		}

		try
		{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			FreeExternal = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()) / 1048576L;
		}
		catch (Exception e)
		{
			FreeExternal = 0;
		}
		// The internal location is chosen unconditionally here.
		InstallInternal();
	}

	private void InstallExternal()
	{
		mProgressDialog = new ProgressDialog(DashboardActivity.this);
		mProgressDialog.setTitle(getString(R.string.amade_sazi));
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancellable, so the user cannot close it during the copy; onPostExecute dismisses
		// it.
		mProgressDialog.setCancelable(false);
		new CopyDatabaseTask().execute("external");
	}

	private void InstallInternal()
	{
		mProgressDialog = new ProgressDialog(DashboardActivity.this);
		mProgressDialog.setTitle(getString(R.string.amade_sazi));
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		new CopyDatabaseTask().execute("internal");
	}

	/**
	 * The single String argument picks "internal" or "external" (case-insensitive), progress
	 * values are percentages for the dialog's bar, and the String result is always empty.
	 */
	private class CopyDatabaseTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... location)
		{
			try
			{
				// open the dbPath (internal or external)
				if (location[0].equalsIgnoreCase("internal"))
				{
					// The app's private databases folder, built from the data directory and the
					// package name.
					mDataPath = Environment.getDataDirectory() + "/data/" + getPackageName() + "/databases/";
				}
				else if (location[0].equalsIgnoreCase("external"))
				{
					mDataPath = Environment.getExternalStorageDirectory() + "/Font/data/";
					// Any earlier copy at the external target is deleted before it is rewritten.
					File checkIfExists = new File(mDataPath + "hky");
					if (checkIfExists.exists())
						checkIfExists.delete();
				}
				File dir = new File(mDataPath);
				// mkdirs also creates any missing parent folders.
				if (!dir.exists())
					dir.mkdirs();
				File f = new File(mDataPath);
				f.createNewFile();
				InputStream myInput = getBaseContext().getAssets().open("font/hky");

				// The target file keeps the asset's name, so reading code finds it as mDataPath +
				// "hky".
				OutputStream myOutput = new FileOutputStream(mDataPath + "hky");

				// Copies in 10 KiB chunks; read returns -1 at end of stream, which ends the loop.
				byte[] buffer = new byte[10240];
				int length;
				int total = 0;
				while ((length = myInput.read(buffer)) > 0)
				{
					myOutput.write(buffer, 0, length);
					total += length;
					// Percentage against a fixed divisor. Multiplying by 100L makes the product a
					// long, so large totals don't overflow int; for example, total = 3454464 gives
					// 345446400 / 6908928 = 50. Integer division keeps the bar at 0 until enough
					// bytes have been copied.
					publishProgress((int) (total * 100L / 6908928));
				}

				myInput.close();
				myOutput.close();

				// remember that the db is installed and where

				mPrefsEditor = mPrefs.edit();
				// Reached only after both streams closed without an exception; commit writes
				// synchronously, which is acceptable on this background thread.
				mPrefsEditor.putBoolean("FIRST_TIME", false);
				mPrefsEditor.putString("WHERE_INSTALLED", location[0]);
				mPrefsEditor.commit();
				return "";
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				// Preferences are left untouched on failure, so FIRST_TIME stays true; the message
				// goes through showError because this code runs off the UI thread.
				showError(e.getMessage());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				showError(e.getMessage());
			}
			return "";
		}

		// toasts must be shown on the UI thread
		private void showError(final String message)
		{
			// A Toast must be created on the UI thread, so the call is posted there.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(DashboardActivity.this, message, Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground starts, so the dialog is
			// visible before the first progress update arrives.
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... integers)
		{
			super.onProgressUpdate(integers);
			// The dialog's maximum is 100, so each percentage maps straight onto the bar.
			mProgressDialog.setProgress(integers[0]);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Builds the database helper for the folder the copy used; this runs on the UI thread
			// once doInBackground has returned.
			new DatabaseHelper(DashboardActivity.this, mDataPath);
			mProgressDialog.dismiss();
		}

	}
}
