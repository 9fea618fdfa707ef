/*
 * Lists the child records of the record whose id arrives in the "id" extra, under that record's
 * title, and opens ShowTextActivity for a tapped row. mCursorChildern backs the
 * ShowPorseshesAdapter and is read again by the click listener to turn a list position into a
 * record id, so it stays open while the list is shown.
 */
package com.galmetor.sistani;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetor.sistani.adapter.DatabaseHelper;
import com.galmetor.sistani.adapter.ShowPorseshesAdapter;

public class ShowPorseshesActivity extends Activity
{	
	ListView listView;
	Cursor mCursor;
	Cursor mCursorChildern;
    TextView mPageTitle;
	DatabaseHelper mDatabaseHelper;
	ImageView mCloseButton;
	
	String[] mPageContentCurrent;
	String[] mPagePavaraghiContentCurrent;
	String[] mPagesContent;
	
	int mId;
	int mCurrentPageNumber;
	int mStartIndex;
	int mPagesCount;
	
	EditText mSearchEditText;
	boolean mSearching = false;
	String mSearchText = "";
	
	ShowPorseshesAdapter mShowPorseshesAdapter;
	boolean mIsMoamaha = false;
	String mContentString = "";
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.show_porseshes);
        // The screen stays on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");
        
        // Defaults to -1 when the extra is missing.
        mId = getIntent().getIntExtra("id", -1);
        mDatabaseHelper = new DatabaseHelper(getBaseContext(),"");

        // All columns of the rows whose ParentId is mId.
        mCursorChildern = mDatabaseHelper.getChildsContentOfParent(mId); //استخراج آیتم های زیرمجموعه    	
        mCursorChildern.moveToFirst();
		
		//Display the title of the page in the TextView
		mPageTitle = (TextView) findViewById(R.id.page_title_show_porseshes);
		mPageTitle.setTypeface(typeface);
		Cursor cursor = mDatabaseHelper.getRecord(mId);
		cursor.moveToFirst();
		// Column 1 is Title, shown here without replacing direction marks.
		mPageTitle.setText(cursor.getString(1));
		cursor.close();
		
		listView = (ListView) findViewById(R.id.list_show_porseshes);
		mShowPorseshesAdapter = new ShowPorseshesAdapter(this, mCursorChildern);
		listView.setAdapter(mShowPorseshesAdapter);
		listView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list position is used as the cursor row; column 0 of that row, the _id,
					// goes out as the id extra.
					mCursorChildern.moveToPosition(position);
					startActivity(new Intent(getApplicationContext(), ShowTextActivity.class).putExtra("id", Integer.parseInt(mCursorChildern.getString(0))));
				}
			});
			
	}
			
}
