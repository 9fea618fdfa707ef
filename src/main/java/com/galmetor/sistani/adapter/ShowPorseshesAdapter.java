/*
 * Shows a flat list with one text row per cursor row, taking column 2 of each row and displaying
 * only its second line. The cursor comes from the caller, at construction or through reload, which
 * replaces the held cursor when one is already set and asks the list to redraw. Text size comes
 * from the "font_size" preference. When that preference is unset, a size worked out from the app's
 * dimension resources is used.
 */
package com.galmetor.sistani.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetor.sistani.R;

public class ShowPorseshesAdapter extends BaseAdapter {

    Cursor mCursor;

    Context mContext;

    Typeface bNazaninFace;
    String BNazaninFont;
    String mFindedText;

    ShowPorseshesAdapter.ViewHolder holder;

    SharedPreferences mPrefs;

    public ShowPorseshesAdapter(Context context, Cursor cursor) {

        mFindedText = "";

        mContext = context;
        mCursor = cursor;

        BNazaninFont = "BNazanin.ttf";
        bNazaninFace = Typeface.createFromAsset(mContext.getAssets(),
                "font/" + BNazaninFont);
    }

    @Override
    public int getCount() {
        return mCursor.getCount();
    }

    @Override
    public Object getItem(int pos) {
        // getItem moves the shared cursor, so after it runs, anything else reading mCursor sees
        // the row at pos.
        mCursor.moveToPosition(pos);

        return mCursor.getString(2);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View itemView = convertView;

        if (itemView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

            itemView = mInflater.inflate(R.layout.item_show_search, null);
        }

        holder = new ViewHolder(itemView);
        // Preferences are read on every bind, so a changed font size shows the next time the rows
        // are drawn.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        holder.mPorseshes.setTypeface(bNazaninFace);

        // The default size sits one third of the way from font_size_min to font_size_max. For
        // example, min 12 and max 30 give (30 - 12) / 3 + 12 = 18. getDimension gives pixels, so
        // the result is turned back into the scaled points that setTextSize takes.
        float defaultSize = ((mContext.getResources().getDimension(R.dimen.font_size_max) - mContext.getResources().getDimension(R.dimen.font_size_min)) / 3f + mContext.getResources().getDimension(R.dimen.font_size_min)) / mContext.getResources().getDisplayMetrics().scaledDensity;
        // The preference is stored as a string; a value that is not a number makes parseFloat
        // throw NumberFormatException.
        holder.mPorseshes.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultSize))));

        String item = (String) getItem(pos);
        // Splits on LF or CRLF. Entries need at least two lines: "Q\r\nA" gives ["Q", "A"] and
        // shows "A", while a one-line entry makes simple[1] throw ArrayIndexOutOfBoundsException.
        String simple[] = item.split("\\r?\\n");

        item = simple[1];

        holder.mPorseshes.setText(item);

        return itemView;
    }

    public void reload(Cursor cursor) {
        // Swaps in the cursor and clears the stored key by passing an empty one.
        reload(cursor, "");
    }

    public void reload(Cursor cursor, String key) {

        if (mCursor != null) {
            mCursor = cursor;
        }

        mFindedText = key;

        // The list then calls getCount and getView again, reading from whichever cursor is now
        // held.
        notifyDataSetChanged();
    }

    public class ViewHolder {

        TextView mPorseshes;

        public ViewHolder(View row) {

            mPorseshes = (TextView) row.findViewById(R.id.item_search);

        }
    }
}
