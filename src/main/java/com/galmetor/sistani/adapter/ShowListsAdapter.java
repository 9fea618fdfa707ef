/*
 * Feeds a two-level expandable list from database cursors. The constructor queries the rows whose
 * parent is the given id, and those rows become the groups. For each group, getChildrenCount reads
 * the group row's id from column 0 and runs a fresh child query, so only one child cursor is open
 * at a time. getChildView relies on this by calling getChildrenCount for its own group first. Both
 * row types show column 1 in an asset font, with the Unicode right-to-left and left-to-right marks
 * turned into spaces.
 */
package com.galmetor.sistani.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galmetor.sistani.R;

public class ShowListsAdapter extends BaseExpandableListAdapter {

    private String[] mParent;
    private String[][] mChildern;

    /**
     * Parent id passed to the constructor; the rows under it form the groups.
     */
    int mId;

    /**
     * Group rows, kept open for the adapter's whole life. getGroupView and getChildrenCount both
     * move this cursor, so each of them positions it before reading.
     */
    Cursor mCursorParent;
    /**
     * Holds the children of whichever group last went through getChildrenCount. getChildView
     * queries its own group through getChildrenCount before reading from it.
     */
    Cursor mCursorChildern;

    DatabaseHelper mDatabaseHelper;

    Typeface bNazaninFace;
    String BNazaninFont;
    Context mContext;

    public ShowListsAdapter(Context context, int id) {

        mContext = context;
        mId = id;
        BNazaninFont = "BNazanin.ttf";
        bNazaninFace = Typeface.createFromAsset(mContext.getAssets(),
                "font/" + BNazaninFont);

        mDatabaseHelper = new DatabaseHelper(mContext, "");

        // The same query method serves both levels: here it loads the groups under mId, and
        // getChildrenCount later loads each group's children.
        mCursorParent = mDatabaseHelper.getChildsOfParent(mId);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return 0;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so children of different groups share ids.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // A new row is inflated only when the list offers no recycled view; otherwise the old row
        // is refilled below.
        if (itemView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

            itemView = mInflater.inflate(R.layout.child_view, null);
        }

        // The holder is built on every call rather than stored on the row, so findViewById runs
        // each time.
        ViewHolderChildern holder = new ViewHolderChildern(itemView);
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "font/"
                + BNazaninFont);

        holder.childernTextView.setSelected(true);
        holder.childernTextView.setTypeface(tf);

        // The return value is ignored; the call is made so that mCursorChildern holds this group's
        // children. Without it the cursor could belong to whichever group was counted last, and
        // the wrong title would be read.
        getChildrenCount(groupPosition);
        mCursorChildern.moveToPosition(childPosition);

        String title = mCursorChildern.getString(1);
        StringBuilder showTitle = new StringBuilder();

        title = title.replace('\u200F', ' ');
        title = title.replace('\u200E', ' ');
        showTitle.append(title);

        holder.childernTextView.setText(showTitle);
        return itemView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each call runs a new child query for the group and closes the previous one. Column 0
        // must hold a numeric string, or parseInt throws NumberFormatException.
        mCursorParent.moveToPosition(groupPosition);

        int id = Integer.parseInt(mCursorParent.getString(0));
        if (mCursorChildern != null)
            mCursorChildern.close();
        mCursorChildern = mDatabaseHelper.getChildsOfParent(id);

        return mCursorChildern.getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    public int getGroupCount() {
        return mCursorParent.getCount();
    }

    public long getGroupId(int groupPosition) {
        // Group ids are plain positions, matching what getChildId does for children.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View itemView = convertView;

        if (itemView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

            itemView = mInflater.inflate(R.layout.item_list, null);
        }

        ViewHolderParent holder = new ViewHolderParent(itemView);
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "font/"
                + BNazaninFont);

        holder.parentTextView.setSelected(true);
        holder.parentTextView.setTypeface(tf);

        // getChildrenCount may have moved the shared cursor since the last call, so it is
        // positioned here again before column 1 is read.
        mCursorParent.moveToPosition(groupPosition);

        String title = mCursorParent.getString(1);
        StringBuilder showTitle = new StringBuilder();

        title = title.replace('\u200F', ' ');

        title = title.replace('\u200E', ' ');

        showTitle.append(title);

        holder.parentTextView.setText(showTitle);
        return itemView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class ViewHolderParent {
        TextView parentTextView;

        public ViewHolderParent(View row) {
            parentTextView = (TextView) row
                    .findViewById(R.id.fehrest_list_text_parent);
        }
    }

    public class ViewHolderChildern {
        TextView childernTextView;

        public ViewHolderChildern(View row) {
            childernTextView = (TextView) row
                    .findViewById(R.id.fehrest_list_text);
        }
    }

}
