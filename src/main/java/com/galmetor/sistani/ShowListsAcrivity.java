/*
 * Shows the child records of the record whose id arrives in the "id" extra as an expandable list,
 * under that record's title. mCursorParent holds the same children as _id and Title rows and stays
 * open until onDestroy, so both listeners can turn a group position into a record id. Expanding a
 * group has two outcomes. Normally it collapses the group expanded before it. When the group has
 * no children, or the "porsesh" extra is true, it opens ShowTextActivity or ShowPorseshesActivity
 * for that group and collapses it again. Tapping a child opens ShowTextActivity with that child's
 * id.
 */
package com.galmetor.sistani;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmetor.sistani.adapter.DatabaseHelper;
import com.galmetor.sistani.adapter.ShowListsAdapter;

public class ShowListsAcrivity extends Activity implements ExpandableListView.OnChildClickListener 
{
	DatabaseHelper mDatabaseHelper;
	Cursor mParentCursor, mChildernCursor, mCursor;
	/**
	 * mPrevGroupPosition is -1 until the first expansion, then holds the last expanded group.
	 */
	int mId, mPrevGroupPosition=-1;
	Cursor mCursorParent;
	Cursor mCursorChildern;
	boolean mPorsesh=false;
	private String[] mParent;
	private String[][] mChildern;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_lists);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");
		
        mId = getIntent().getIntExtra("id", 0);
        mPorsesh = getIntent().getBooleanExtra("porsesh", false);
        // An empty alternativePath lets DatabaseHelper pick its folder from the WHERE_INSTALLED
        // preference.
        mDatabaseHelper = new DatabaseHelper(getBaseContext(),"");
        
        mCursor = mDatabaseHelper.getRecord(mId);
		mCursor.moveToFirst();		
		TextView pageTitle = (TextView) findViewById(R.id.page_title_show_lists);
		pageTitle.setTypeface(typeface);
		// Column 1 of the getRecord row is Title; right-to-left and left-to-right marks (U+200F,
		// U+200E) become spaces before display.
		pageTitle.setText(mCursor.getString(1).replace('\u200F', ' ').replace('\u200E', ' '));
		mCursor.close();
		
        ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListView.setAdapter(new ShowListsAdapter(this, mId));
        expandableListView.setOnChildClickListener(this);
        
        // Row i of this cursor is read as group i in both listeners.
        mCursorParent = mDatabaseHelper.getChildsOfParent(mId); //استخراج آیتم های زیرمجموعه    	        
                
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
						public void onGroupExpand(int groupPosition) {
							mCursorParent.moveToPosition(groupPosition);
							
					        int itemId = Integer.parseInt(mCursorParent.getString(0));
					        // mCursorChildern is closed at the end of each expansion; onChildClick
					        // queries the children of the tapped group itself.
					        mCursorChildern = mDatabaseHelper.getChildsOfParent(itemId);        
					        mCursorChildern.moveToFirst();
					        					        					        
					        if (!mPorsesh) {
								if (mCursorChildern.getCount() > 0) {
									if (mPrevGroupPosition > -1) {
										// Example: with group 2 expanded, expanding group 5
										// collapses 2, while expanding group 2 again after the
										// user closed it collapses nothing.
										if (groupPosition!= mPrevGroupPosition) {
											expandableListView.collapseGroup(mPrevGroupPosition);        		
										}
									}								
								} else {
									// A group with no children is a leaf, so its text opens and
									// the group folds back at once.
									startActivity(new Intent(getApplicationContext(), ShowTextActivity.class).putExtra("id",itemId));
									expandableListView.collapseGroup(groupPosition);
									}
					        }else{
					        	startActivity(new Intent(getApplicationContext(), ShowPorseshesActivity.class).putExtra("id",itemId));
					        	expandableListView.collapseGroup(groupPosition);
					        }
							
							// Set even when the group was just collapsed again.
							mPrevGroupPosition = groupPosition;
							mCursorChildern.close();
							
						}
        		} 
        		);
    }

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {		
		
		// The last expanded group may be another one, so the children of groupPosition are read.
		mCursorParent.moveToPosition(groupPosition);
		mCursorChildern = mDatabaseHelper.getChildsOfParent(Integer.parseInt(mCursorParent.getString(0)));
		mCursorChildern.moveToPosition(childPosition);
		int itemId = Integer.parseInt(mCursorChildern.getString(0));
		mCursorChildern.close();
		startActivity(new Intent(getApplicationContext(), ShowTextActivity.class).putExtra("id", itemId));
		return true;
	}

	@Override
	protected void onDestroy()
	{
		mCursorParent.close();
		super.onDestroy();
	}
}
