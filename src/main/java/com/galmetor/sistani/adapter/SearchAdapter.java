package com.galmetor.sistani.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetor.sistani.R;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Search adapter to handle all search fields
 */
public class SearchAdapter extends BaseAdapter 
{
	Context mContext;
	DatabaseHelper mDatabaseHelper;	
	ArrayList<Spannable> mSearchItems;
	
	ArrayList<Integer> mRecordNumbers;
	ArrayList<Integer> mPageNumbers;
	ArrayList<Integer> mStartIndexesAll;
	ArrayList<Integer> mEndIndexesAll;
	Spannable[] mWordSpannable;
	Typeface typeface;
	SharedPreferences mPrefs;
	ViewHolder holder;
	
	/** Number of words shown on each side of a found phrase **/
	private static int SPLIT_HIGHLIGHT_WORD_THRESHOLD = 32; 
	
	// constructor
	public SearchAdapter(Context context) 
	{
		mContext = context;
		mSearchItems = null;
		typeface = Typeface.createFromAsset(context.getAssets(), "font/BNazanin.ttf");		
		mDatabaseHelper = new DatabaseHelper(context,"");
	}
	
	/**
	 * returns count of this adapter
	 */
	
	public int getCount() {		
		// Once the index lists are set they decide the count. reload(list) does not clear them.
		// With neither source set, the count is 0.
		if (mStartIndexesAll == null)
			if (mSearchItems == null)
				return 0;
			else
				return mSearchItems.size();
		else
			return mStartIndexesAll.size();
	}
	
	/**
	 * return item of this adapter
	 */
	
	public Object getItem(int position) {
		return 0;
	}
	
	
	/**
	 * returns row id of this adapter
	 */
	
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * returns view of one row of adapter and display controls depend on view type
	 */
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// if view of this adapter was null then inflate it
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_show_search, null);						
		} 
		
		holder = new ViewHolder(convertView);
		
		holder.zendeginameTxt.setVisibility(View.VISIBLE);
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		holder.zendeginameTxt.setTypeface(typeface);
		holder.zendeginameTxt.setTextSize(18f);
		
		if( mRecordNumbers != null )
		{
			Cursor cursor = mDatabaseHelper.getRecord(mRecordNumbers.get(position));
			cursor.moveToFirst();
			// With search_content "true", which is the default, the match is in Content (column
			// 2). Otherwise it is in Title (column 1).
			String recordContent = (mPrefs.getString("search_content", "true").equals("true")) ? cursor.getString(2) : cursor.getString(1);
			String text = "";
			
			// The match indexes must be offsets into the text after this filtering: "&" removed
			// and ".jpg" lines dropped. Otherwise the highlight lands in the wrong place.
			recordContent = recordContent.replace("&", "");
			String[] parts = recordContent.split("\r\n");
			
			for( int i = 0 ; i < parts.length ; i++ )
			{
				if( parts[i].indexOf(".jpg") == -1 )
				{
					text += parts[i];
					if( i < parts.length - 1 )
						text += "\r\n";
				}else if( text.length() > 0 ){					
					// A line containing ".jpg" is left out. The text before it already ends in
					// "\r\n", and this cut-and-append keeps that ending; an image on the first
					// line leaves the empty text as it is.
					text = text.substring(0, text.lastIndexOf("\r\n")) + "\r\n";
				}
			}
			Spannable spanSearchBox = SpannableStringBuilder.valueOf(text); 
			
			//*** Color the found phrase in the content
			spanSearchBox.setSpan(new BackgroundColorSpan(0xFFFFFF00), mStartIndexesAll.get(position), mEndIndexesAll.get(position), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			//*** End - Color the found phrase in the content
			
			/** Produce short string to display found phrase **/
			// Use BreakIterator to make sure that words do not get broken in the middle.
			BreakIterator words = BreakIterator.getWordInstance(new Locale("ar", "AE"));
			words.setText(spanSearchBox.toString());
			
			SpannableStringBuilder highlightedWord = new SpannableStringBuilder();
			
			// Find SPLIT_HIGHLIGHT_WORD_THRESHOLD number of words before the found word.
			int preceding = mStartIndexesAll.get(position);
			// Each step moves back one word boundary. With single spaces, 32 boundaries cover
			// about 16 words.
			for (int i = 0; i < SPLIT_HIGHLIGHT_WORD_THRESHOLD; i++) {
				int previous = words.preceding(preceding);
				// DONE means the start of the text was reached, so preceding stays at the last
				// boundary found.
				if (previous == BreakIterator.DONE) {
					break;
				}
				preceding = previous;
			}
			
			// Find SPLIT_HIGHLIGHT_WORD_THRESHOLD number of words after the found word.
			int following = mEndIndexesAll.get(position);
			for (int i = 0; i < SPLIT_HIGHLIGHT_WORD_THRESHOLD; i++) {
				int next = words.following(following);
				if (next == BreakIterator.DONE) {
					break;
				}
				following = next;
			}
			
			// Build the excerpt only when the range around the found phrase is not empty.
			if (following > preceding) {
				// A leading "... " is added only when the excerpt does not begin at the start of
				// the text.
				if (preceding > 0) {
					highlightedWord.append("... ");
				}
				
				if( mPrefs.getString("search_title", "true").equals("true") )
				{
					// The Address is split on "/" or "\". "A\B\C" gives "A / B / ", and any other
					// part count shows only the first part.
					String[] Titles = cursor.getString(4).replace("\\", "/").split("/");
					
					if( Titles.length == 3 )
						highlightedWord.append(Titles[0] + " / " + Titles[1] + " / ");
					else
						highlightedWord.append(Titles[0] + " / ");
				}
				
				int startOfWordInText = mStartIndexesAll.get(position);
				int endOfWordInText = mEndIndexesAll.get(position);
				int startAppended = highlightedWord.length();
				highlightedWord.append(text, preceding, following);
				// Example: "... " plus "A / " makes startAppended 8. With the match at 120 and
				// preceding at 100, the highlight starts at 28.
				int startInNewText = startAppended + (startOfWordInText - preceding);
				
				// Ensure that the word is highlighted in the new text.
				TextUtils.copySpansFrom(spanSearchBox, startOfWordInText, endOfWordInText, BackgroundColorSpan.class, highlightedWord, startInNewText);
				
				// A trailing " ..." is added only when the excerpt stops before the end of the
				// text.
				if (following < spanSearchBox.length()) {
					highlightedWord.append(" ...");
				}
			}	
			
			if( mPrefs.getString("search_content", "true").equals("true") )
			{
				// In content search, the full Address is appended as a smaller, blue, centred
				// line.
				Spannable Address = new SpannableString("\n\n" + cursor.getString(4));
				
				Address.setSpan(new RelativeSizeSpan(0.85f), 0, Address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Address.setSpan(new ForegroundColorSpan(0xFF114FA3), 0, Address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Address.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, Address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				highlightedWord.append(Address);
			}
			cursor.close();
				
			holder.zendeginameTxt.setText(highlightedWord);
		}else{
			// Plain mode shows the given Spannables unchanged.
			holder.zendeginameTxt.setText(mSearchItems.get(position));
		}
				 
		return convertView;
	}
	
	public void reload() {
		reload (null);
	}
	
	public void reload (ArrayList<Spannable> SearchItems) {
		mSearchItems = SearchItems;
		notifyDataSetChanged();
	}
	
	/**
	 * The lists are read at the same position. Start and end lists set the count, and
	 * recordNumbers must be at least that long.
	 */
	public void reload ( ArrayList<Integer> recordNumbers, ArrayList<Integer> pageNumbers, ArrayList<Integer> startIndexesAll, ArrayList<Integer> endIndexesAll )
	{
		mRecordNumbers = recordNumbers;
		mPageNumbers = pageNumbers;
		mStartIndexesAll = startIndexesAll;
		mEndIndexesAll = endIndexesAll;
		
		notifyDataSetChanged();		
	}
	
	
	/**
	 * holds titles controls of each row
	 */
	
	public class ViewHolder {
		TextView zendeginameTxt;
		
		public ViewHolder(View view) {
			zendeginameTxt = (TextView) view.findViewById(R.id.item_search);			
		}
	}

}
