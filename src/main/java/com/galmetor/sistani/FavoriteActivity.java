/*
 * Lists favorited entries from the database and opens the text screen for the one tapped. onCreate
 * gets a cursor from DatabaseHelper.getFavorites and turns column 1 of each row into display text
 * for SearchAdapter. It keeps the cursor so the click handler can read the tapped row's id from
 * column 0, and onDestroy closes it.
 */
package com.galmetor.sistani;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetor.sistani.adapter.DatabaseHelper;
import com.galmetor.sistani.adapter.SearchAdapter;

import java.util.ArrayList;

public class FavoriteActivity extends Activity
{
	SearchAdapter mSearchAdapter;
	ListView mResultListView;
	DatabaseHelper mDatabaseHelper;
	Cursor mCursor;
	ArrayList<Spannable> mFavoritedItemsArrayList;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite);
		// Keeps the display on while this screen is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");
		TextView tv = (TextView) findViewById(R.id.page_title_favorite);
		tv.setTypeface(tf);
		tv.setText(getString(R.string.favorite_title));
		mResultListView = (ListView) findViewById(R.id.favorites_list);
		mDatabaseHelper = new DatabaseHelper(getBaseContext(),"");
		mFavoritedItemsArrayList = new ArrayList<Spannable>();
		mSearchAdapter = new SearchAdapter(this);
		mResultListView.setAdapter(mSearchAdapter);

		// mCursor stays open for the click handler until the screen is destroyed. List positions
		// match cursor rows because the list is built in cursor order.
		mCursor = mDatabaseHelper.getFavorites();
		ArrayList<Spannable> data = cursorToArrayList(mCursor);
		mSearchAdapter.reload(data);

		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(getApplicationContext(), ShowTextActivity.class);
				mCursor.moveToPosition(position);
				// Column 0 holds the row id as text; parseInt throws NumberFormatException if it
				// is not a number.
				intent.putExtra("id", Integer.parseInt(mCursor.getString(0)));
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy()
	{
		// Closes the cursor the click handler relied on, before the activity is torn down.
		mCursor.close();
		super.onDestroy();
	}

	/**
	 * Appends one entry per row to mFavoritedItemsArrayList and returns that same list, so a
	 * second call would repeat every entry; an empty cursor yields an empty list.
	 */
	public ArrayList<Spannable> cursorToArrayList(Cursor cursor)
	{
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++)
		{
			cursor.moveToPosition(i);
			// U+200F and U+200E are the right-to-left and left-to-right marks; each one in column
			// 1 is replaced by a space.
			mFavoritedItemsArrayList.add(new SpannableString(cursor.getString(1).replace('\u200F', ' ').replace('\u200E', ' ')));
		}
		return mFavoritedItemsArrayList;
	}

}
