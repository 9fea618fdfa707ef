/*
 * Shows a text page as a list of lines, taken either from a database record, which is split into
 * pages and a footnote block, or from a text asset. onCreate reads the intent extras and fills
 * mPageContentCurrent, through pavaraghiConvertor for records or readOfFile for assets. It passes
 * that array to ShowTextAdapter and then wires the search, navigation, favorite, share, font and
 * size controls. The next and previous handlers change mId and reload the adapter only while the
 * neighbouring record has the same column-3 value as mCursor. mSearching and mMenuOpening are
 * toggle flags shared between handlers.
 */
package com.galmetor.sistani;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetor.sistani.adapter.DatabaseHelper;
import com.galmetor.sistani.adapter.OnDialogListener;
import com.galmetor.sistani.adapter.ShowTextAdapter;
import com.galmetor.sistani.adapter.StringUtils3;
import com.galmetor.sistani.adapter.Utility;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ShowTextActivity extends Activity {

	ListView listView;
	ArrayList<String> mContentArrayList;
	ShowTextAdapter mShowTextAdapter;
	TextView mPageTitle;
	DatabaseHelper mDatabaseHelper;
	/**
	 * The record opened in onCreate; navigation never reassigns it, so every column-3 group check
	 * compares against this starting record.
	 */
	Cursor mCursor;
	/**
	 * mPagesContent holds one record body split on '^', and mPageContentCurrent holds the lines of
	 * the page being shown. mPagePavaraghiContentCurrent holds the lines of that page's footnote
	 * block, or null when it has none.
	 */
	String[] mPageContentCurrent, mPagesContent, mPagePavaraghiContentCurrent;
	/**
	 * mCurrentPageNumber is a 1-based index into mPagesContent, and mId is the record id, -1 when
	 * the text comes from an asset. mFileResource picks the asset: -2 or -3.
	 */
	int mStartIndex, mPagesCount, mCurrentPageNumber, mFileResource, mId;
	ImageView mNextPage, mPrevPage, mFavorite, mShare, mChangeFont,
			mSettingButton, mCloseButton;
	SlidingDrawer mSettingSlidingDrawer;
	/**
	 * While false, the search button only reveals the field; while true, it runs the search.
	 */
	boolean mSearching = false;
	String mSearchText = "";
	EditText mSearchEditText;
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;
	boolean mIsOtherPavaraghi = false;
	String mContentString = "";
	/**
	 * Flipped on each toggle rather than read back from the drawer; both the settings button and
	 * onCreateOptionsMenu use it.
	 */
	boolean mMenuOpening = false;

	/**
	 * Compares the title's character count with the view width in pixels and switches to marquee
	 * when the count is larger. setSelected(true) is needed for a marquee to scroll.
	 */
	public void moveToRight() {
		int width = mPageTitle.getWidth();
		if (mPageTitle.getText().toString().length() > width) {
			mPageTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		}
		mPageTitle.setSelected(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_text);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		LayoutInflater inflater = getLayoutInflater();

		// The drawer layout is added as a second full-window content view over show_text, so
		// findViewById reaches views in both layouts.
		View view = inflater.inflate(R.layout.sliding_drawer_show_text, null);
		getWindow().addContentView(view,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");

		// The defaults decide the path. An id of -1 selects the asset branch, a startIndex of -1
		// skips the jump to a search hit, and page 1 is the first page.
		mId = getIntent().getIntExtra("id", -1);
		mStartIndex = getIntent().getIntExtra("startIndex", -1);
		mCurrentPageNumber = getIntent().getIntExtra("pageNumber", 1);

		mPageTitle = (TextView) findViewById(R.id.page_title_show_text);
		mPageTitle.setTypeface(font);
		moveToRight();
		listView = (ListView) findViewById(R.id.list_show_text);
		mNextPage = (ImageView) findViewById(R.id.next_btn);
		mPrevPage = (ImageView) findViewById(R.id.prev_btn);
		mShare = (ImageView) findViewById(R.id.share_btn);
		mFavorite = (ImageView) findViewById(R.id.favorite_btn);
		mChangeFont = (ImageView) findViewById(R.id.change_font_btn);
		if (mId > -1) {
			// find page content
			mDatabaseHelper = new DatabaseHelper(this.getBaseContext(), "");
			int favoriteState = mDatabaseHelper.getFavorite(mId);
			// A favorite state of 2 means favorited, and any other value shows the un-favorited
			// icon; the favorite handler writes only 0 or 2.
			if (favoriteState == 2)
				mFavorite.setImageResource(R.drawable.btn_favorited);
			else
				mFavorite.setImageResource(R.drawable.btn_un_favorited);

			mCursor = mDatabaseHelper.getRecord(mId);
			mCursor.moveToFirst();
			mPageTitle.setText(mCursor.getString(1));
			// Column 1 is the title and column 2 the body, with '^' between pages; for example
			// "a^b" gives two pages. mCurrentPageNumber must not exceed that count, or
			// pavaraghiConvertor indexes past the array.
			mPagesContent = (mCursor.getString(2)).split("\\^");
			mPagesCount = mPagesContent.length;
			pavaraghiConvertor();

			// The record count is used as the highest id, so ids are treated as running from 1
			// with no gaps. Next is disabled when the following record belongs to a different
			// column-3 group.
			if (mId + 1 <= mDatabaseHelper.getRecords().getCount()) {
				Cursor record;
				record = mDatabaseHelper.getRecord(mId + 1);
				record.moveToFirst();
				if (!mCursor.getString(3).equals(record.getString(3))) {
					mNextPage.setEnabled(false);
				}
				record.close();
			}

			// Id 1 is the lowest; Previous is disabled when the record before belongs to another
			// group.
			if (mId - 1 >= 1) {
				Cursor record;
				record = mDatabaseHelper.getRecord(mId - 1);
				record.moveToFirst();
				if (!mCursor.getString(3).equals(record.getString(3))) {
					mPrevPage.setEnabled(false);
				}
				record.close();
			}

		} else { // no record id: the text is read from an asset file
			mFileResource = getIntent().getIntExtra("resource", -1);
			mPageTitle.setText(getIntent().getStringExtra("title"));
			// Only -2 and -3 pick a file to read into mContentArrayList.
			if (mFileResource == -2) {
				readOfFile("font/Zar.txt");
			} else if (mFileResource == -3) {
				readOfFile("font/Introduction.txt");
			}

			// The adapter takes a String[], so the list read from the asset is copied into one.
			mPageContentCurrent = new String[mContentArrayList.size()];

			for (int i = 0; i < mContentArrayList.size(); i++) {
				mPageContentCurrent[i] = mContentArrayList.get(i);
			}
			mPagesCount = 1;

			// Asset text has no neighbouring records, so both navigation buttons stay off.
			mNextPage.setEnabled(false);
			mPrevPage.setEnabled(false);

		}

		listView.setDividerHeight(0);

		mShowTextAdapter = new ShowTextAdapter(this, mPageContentCurrent);
		listView.setAdapter(mShowTextAdapter);

		// go to the line holding the searched part of the text
		if (mStartIndex >= 0 && mSearchText.equals("")) {
			int sumLentgh = 0;
			for (int i = 0; i < mPageContentCurrent.length; i++) {
				sumLentgh = sumLentgh + mPageContentCurrent[i].length();
				if (sumLentgh >= mStartIndex) {
					mShowTextAdapter.reload(
							getIntent().getStringExtra("searchedWord"), i);
					listView.setSelection(i);
					break;
				} else
					mStartIndex = mStartIndex - 2;
			}
		}

		// The adapter passes a footnote number. Matching is by substring, and each footnote line
		// that contains the number opens its own dialog.
		mShowTextAdapter.setOnDialogListener(new OnDialogListener() {

			@Override
			public void onDialogShow(String pavaraghiNumber) {
				for (int i = 0; i < mPagePavaraghiContentCurrent.length; i++) {
					// find pavaraghi number into string
					if (mPagePavaraghiContentCurrent[i].indexOf(pavaraghiNumber) > -1)
						showPavaraghiDialog(mPagePavaraghiContentCurrent[i]);
				}

			}
		});

		mSearchEditText = (EditText) findViewById(R.id.search_edt);

		// Only records the text; searching happens when the search button is clicked.
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				mSearchText = s.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ImageView button = (ImageView) findViewById(R.id.search_show_text_btn);
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// start search
				if (mSearching == false) {
					mSearchEditText.setVisibility(View.VISIBLE);
					mPageTitle.setVisibility(View.INVISIBLE);
					mCloseButton.setVisibility(View.VISIBLE);
					mSearching = true;
				} else {
					int i = 0;
					// Queries under two characters are refused. Otherwise both the line and the
					// query are normalized, and the first line where findString reports a position
					// above -1 is highlighted and scrolled to.
					if (mSearchText.length() >= 2) {
						for (i = 0; i < mPageContentCurrent.length; i++) {
							// Indexing String
							if (StringUtils3.findString(
									Utility.normalizeString(mPageContentCurrent[i]),
									Utility.normalizeString(mSearchText), 0).first > -1) {
								mShowTextAdapter.reload(mSearchText, i);
								listView.setSelection(i);
								break;
							}
						}
						// i reaches the length only when the loop ends without a break, meaning no
						// line matched.
						if (i == mPageContentCurrent.length) {
							mShowTextAdapter.reload("");
							Toast.makeText(getApplicationContext(),
									getString(R.string.search_not_find),
									Toast.LENGTH_LONG).show();
						}
					} else {
						// Clears any highlight, then tells one character apart from an empty
						// query.
						mShowTextAdapter.reload();
						if (mSearchText.length() == 1)
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.enter_word_with_min_two_character),
									Toast.LENGTH_LONG).show();
						else
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.enter_word_for_search),
									Toast.LENGTH_LONG).show();
					}
					// Hides the keyboard after every search attempt, whether it succeeded or not.
					imm.hideSoftInputFromWindow(
							mSearchEditText.getWindowToken(), 0);
				}
			}
		});

		// Assigned after the search listener above is created; that listener only runs on a click,
		// after onCreate has finished, so mCloseButton is set by then.
		mCloseButton = (ImageView) findViewById(R.id.close_show_text_btn);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Undoes what the first search click did and clears the highlight; it does nothing
				// when search is not open.
				if (mSearching == true) {
					mSearchEditText.setText("");
					mSearchEditText.setVisibility(View.INVISIBLE);
					mPageTitle.setVisibility(View.VISIBLE);
					mCloseButton.setVisibility(View.INVISIBLE);
					mSearching = false;
					mShowTextAdapter.reload();
					imm.hideSoftInputFromWindow(
							mSearchEditText.getWindowToken(), 0);
				}
			}
		});

		mSettingButton = (ImageView) findViewById(R.id.setting_show_text_btn);
		mSettingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Looked up on first use and cached; onCreateOptionsMenu shares the same field.
				if (mSettingSlidingDrawer == null)
					mSettingSlidingDrawer = (SlidingDrawer) findViewById(R.id.setting_sliding_drawer);
				if (!mMenuOpening) {
					mSettingSlidingDrawer.animateOpen();
					mMenuOpening = true;
				} else {
					mSettingSlidingDrawer.animateClose();
					mMenuOpening = false;
				}
			}
		});
		// mId is incremented before the group check. The page is reloaded only when the new record
		// shares column 3 with mCursor, and the current mCurrentPageNumber is reused for it.
		mNextPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (mId + 1 <= mDatabaseHelper.getRecords().getCount()) {
					Cursor record;
					record = mDatabaseHelper.getRecord(++mId);
					record.moveToFirst();
					if (mCursor.getString(3).equals(record.getString(3))) {
						mPrevPage.setEnabled(true);
						int favoriteState = mDatabaseHelper.getFavorite(mId);
						if (favoriteState == 2)
							mFavorite
									.setImageResource(R.drawable.btn_favorited);
						else
							mFavorite
									.setImageResource(R.drawable.btn_un_favorited);

						mPageTitle.setText(record.getString(1));
						mPagesContent = (record.getString(2)).split("\\^");
						// Rebuilds mPageContentCurrent, creating a new array, so the adapter must
						// be handed it again on the next line.
						pavaraghiConvertor();

						mShowTextAdapter.reload(mPageContentCurrent);
					}
					record.close();
				}
				// After moving, Next stays on only while a further record exists in the same
				// group, and it is disabled past the highest id.
				if (mId + 1 <= mDatabaseHelper.getRecords().getCount()) {
					Cursor record;
					record = mDatabaseHelper.getRecord(mId + 1);
					record.moveToFirst();
					if (!mCursor.getString(3).equals(record.getString(3))) {
						mNextPage.setEnabled(false);
					}
					record.close();
				} else {
					mNextPage.setEnabled(false);
				}
			}
		});

		mChangeFont.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeFontDialog();
			}
		});

		// Mirrors the Next handler: mId is decremented before the group check, and Previous is
		// then disabled when the record before falls in another group.
		mPrevPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (mId - 1 >= 1) {
					Cursor record;
					record = mDatabaseHelper.getRecord(--mId);
					record.moveToFirst();
					if (mCursor.getString(3).equals(record.getString(3))) {
						mNextPage.setEnabled(true);
						int favoriteState = mDatabaseHelper.getFavorite(mId);
						if (favoriteState == 2)
							mFavorite
									.setImageResource(R.drawable.btn_favorited);
						else
							mFavorite
									.setImageResource(R.drawable.btn_un_favorited);
						mPageTitle.setText(record.getString(1));
						mPagesContent = (record.getString(2)).split("\\^");
						pavaraghiConvertor();

						mShowTextAdapter.reload(mPageContentCurrent);
					}
					record.close();
				}
				if (mId - 1 >= 1) {
					Cursor record;
					record = mDatabaseHelper.getRecord(mId - 1);
					record.moveToFirst();
					if (!mCursor.getString(3).equals(record.getString(3))) {
						mPrevPage.setEnabled(false);
					}
					record.close();
				}

			}
		});
		// Toggles between states 2 and 0 in the database. Asset text has no id, so the toggle is
		// refused with a message.
		mFavorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mId > -1) {
					int favoriteState = mDatabaseHelper.getFavorite(mId);
					if (favoriteState == 2) {
						mFavorite.setImageResource(R.drawable.btn_un_favorited);
						mDatabaseHelper.setFavorite(mId, 0);
						Toast.makeText(getApplicationContext(),
								getString(R.string.un_favorited),
								Toast.LENGTH_SHORT).show();
					} else {
						mFavorite.setImageResource(R.drawable.btn_favorited);
						mDatabaseHelper.setFavorite(mId, 2);
						Toast.makeText(getApplicationContext(),
								getString(R.string.favorited),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.un_active_favorite),
							Toast.LENGTH_LONG).show();
				}

			}
		});
		// Lines containing ".jpg" are left out, and '&' and the listed marker sequences are
		// removed from the rest. Footnotes follow a separator with '*' removed, and the trailing
		// line is added only when footnotes exist.
		mShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				String shareText = "";
				for (int i = 0; i < mPageContentCurrent.length; i++)
					if (mPageContentCurrent[i].indexOf(".jpg") <= -1)
						shareText += mPageContentCurrent[i]
								.replace("&", "").replace("j1q", "")
								.replace("q1g", "").replace("q1k", "")
								.replace("q1y", "").replace("q1z", "")
								.replace("w1q", "") + "\n";

				if (mPagePavaraghiContentCurrent != null) {
					shareText += "__________________\n";
					for (int i = 0; i < mPagePavaraghiContentCurrent.length; i++)
						shareText += mPagePavaraghiContentCurrent[i]
								.replace("*", "") + "\n";
					shareText += "\nShared from \"City of Miracles\" for Android";
				}
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(sendIntent,
						getString(R.string.share_via)));
			}
		});

		SeekBar seekBar = (SeekBar) findViewById(R.id.change_size_seekbar);
		// getDimension gives pixels; font_size is kept in the scaled points that the text views
		// take, so the dimensions are divided by scaledDensity.
		final float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// The range is (max − min) converted to scaled points. For example, with 24 px and 60 px
		// at a scaledDensity of 2, the bar runs 0..18.
		int maxProgress = (int) ((getResources().getDimension(
				R.dimen.font_size_max) - getResources().getDimension(
				R.dimen.font_size_min)) / scaledDensity);
		seekBar.setMax(maxProgress);
		int pref = (int) ((getResources().getDimension(R.dimen.font_size_max) - getResources()
				.getDimension(R.dimen.font_size_min)) / 3.0F / scaledDensity);
		// Progress is the stored font_size minus the minimum; with the numbers above, a stored
		// "20" gives progress 20 − 12 = 8.
		pref = Integer.parseInt(mPrefs.getString("font_size",
				String.valueOf(pref)))
				- (int) (getResources().getDimension(R.dimen.font_size_min) / scaledDensity);
		seekBar.setProgress(pref);
		// Runs on every touch event (down, move and up) and saves each time. Returning false lets
		// the SeekBar still handle the touch and move its thumb. Because this listener runs before
		// the SeekBar processes the event, each save reads the progress left by the previous
		// event.
		seekBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SeekBar seek = (SeekBar) v;
				mPrefsEditor = mPrefs.edit();
				// The inverse of the mapping above: progress 8 plus a minimum of 12 stores "20".
				int fontSize = seek.getProgress()
						+ (int) (getResources().getDimension(
								R.dimen.font_size_min) / scaledDensity);
				mPrefsEditor.putString("font_size", String.valueOf(fontSize));
				mPrefsEditor.commit();
				mShowTextAdapter.reload();
				return false;
			}
		});

	}

	/**
	 * Shows four labels, each in its own asset font. Clicking one stores that font file name under
	 * font_style and reloads the adapter, while the dialog stays open.
	 */
	private void changeFontDialog() {
		Dialog dialog = new Dialog(ShowTextActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.change_font);
		TextView royaFace = (TextView) dialog.findViewById(R.id.mitra_face);
		TextView nazaninFace = (TextView) dialog.findViewById(R.id.bnazanin_face);
		TextView yagutFace = (TextView) dialog.findViewById(R.id.bzar_face);
		TextView yekanFace = (TextView) dialog.findViewById(R.id.bzarbd_face);

		royaFace.setText(getString(R.string.roya));
		nazaninFace.setText(getString(R.string.bnazanin));
		yagutFace.setText(getString(R.string.yagut));
		yekanFace.setText(getString(R.string.yekan));

		Typeface royaFont = Typeface.createFromAsset(getAssets(),
				"font/BRoya.ttf");
		Typeface nazaninFont = Typeface.createFromAsset(getAssets(),
				"font/BNazanin.ttf");
		Typeface yagutFont = Typeface.createFromAsset(getAssets(),
				"font/BYagut.ttf");
		Typeface yekanFont = Typeface.createFromAsset(getAssets(),
				"font/BYekan.ttf");

		royaFace.setTypeface(royaFont);
		nazaninFace.setTypeface(nazaninFont);
		yagutFace.setTypeface(yagutFont);
		yekanFace.setTypeface(yekanFont);

		royaFace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("font_style", "BRoya.ttf");
				mPrefsEditor.commit();
				mShowTextAdapter.reload();
			}

		});
		nazaninFace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("font_style", "BNazanin.ttf");
				mPrefsEditor.commit();
				mShowTextAdapter.reload();
			}
		});
		yagutFace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("font_style", "BYagut.ttf");
				mPrefsEditor.commit();
				mShowTextAdapter.reload();
			}
		});
		yekanFace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("font_style", "BYekan.ttf");
				mPrefsEditor.commit();
				mShowTextAdapter.reload();
			}
		});

		dialog.show();
		// No label closes the dialog, so touching outside it is the way to dismiss it.
		dialog.setCanceledOnTouchOutside(true);

	}

	public void pavaraghiConvertor() {
		// A record without footnotes must not keep those of the one shown before it.
		mPagePavaraghiContentCurrent = null;
		// The footnote block starts at the first "\n[" or, failing that, at the pasokhha string;
		// with neither, the whole page is body. Pages after the first drop their first two
		// characters, so for them the marker must sit at index 2 or later.
		int pavaraghiIndex = mPagesContent[mCurrentPageNumber - 1]
				.indexOf("\n[");
		if (pavaraghiIndex > -1) {
			if (mCurrentPageNumber <= 1)
				mPageContentCurrent = (mPagesContent[mCurrentPageNumber - 1]
						.substring(0, pavaraghiIndex)).split("\\r?\\n");
			else
				mPageContentCurrent = (mPagesContent[mCurrentPageNumber - 1]
						.substring(2, pavaraghiIndex)).split("\\r?\\n");

			// The block starts at the newline itself. For example, "ab\n[1] note" on page 1 gives
			// the body ["ab"] and the footnotes ["", "[1] note"].
			mPagePavaraghiContentCurrent = (mPagesContent[mCurrentPageNumber - 1]
					.substring(pavaraghiIndex,
							mPagesContent[mCurrentPageNumber - 1].length()))
					.split("\\r?\\n");
		} else {
			pavaraghiIndex = mPagesContent[mCurrentPageNumber - 1]
					.indexOf(getString(R.string.pasokhha));
			if (pavaraghiIndex > -1) {
				if (mCurrentPageNumber <= 1)
					mPageContentCurrent = (mPagesContent[mCurrentPageNumber - 1]
							.substring(0, pavaraghiIndex)).split("\\r?\\n");
				else
					mPageContentCurrent = (mPagesContent[mCurrentPageNumber - 1]
							.substring(2, pavaraghiIndex)).split("\\r?\\n");

				mPagePavaraghiContentCurrent = (mPagesContent[mCurrentPageNumber - 1]
						.substring(pavaraghiIndex,
								mPagesContent[mCurrentPageNumber - 1].length()))
						.split("\\r?\\n");
			} else {
				mPageContentCurrent = mPagesContent[mCurrentPageNumber - 1]
						.split("\\r?\\n");
			}
		}
		// If the last footnote line is not blank or "*" and has no '-' or '[', it is also appended
		// to the last body line after a newline. For example, a closing "see above" line shows
		// both under the text and in the footnotes.
		if (mPagePavaraghiContentCurrent != null) {
			String lastLineOfText = mPagePavaraghiContentCurrent[mPagePavaraghiContentCurrent.length - 1]
					.trim();
			if (!lastLineOfText.equals("") && !lastLineOfText.equals("*")
					&& lastLineOfText.indexOf("-") == -1
					&& lastLineOfText.indexOf("[") == -1)
				mPageContentCurrent[mPageContentCurrent.length - 1] += "\n"
						+ lastLineOfText;
		}

	}

	/**
	 * Each call builds a new dialog showing the given footnote text in the bold font, closed by
	 * touching outside it.
	 */
	private void showPavaraghiDialog(String pavaraghiText) {
		Dialog dialog = new Dialog(ShowTextActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pavaraghi_dialog);
		TextView pavaraghi = (TextView) dialog.findViewById(R.id.pavaraghi_text);

		Typeface font = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");

		pavaraghi.setTypeface(font);
		pavaraghi.setText(pavaraghiText);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);

	}

	/**
	 * Sends the given text through the system chooser, the same way the share button does, but
	 * without building the text first.
	 */
	public void sendHadith(String hadith) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, hadith);
		startActivity(Intent.createChooser(sendIntent,
				getString(R.string.share_via)));
	}

	/**
	 * Reads the asset line by line into a new list. The list is created only after the asset
	 * opens, so a missing asset leaves mContentArrayList as it was, and a read error after that
	 * keeps the lines read so far.
	 */
	public void readOfFile(String filePath) {
		BufferedReader reader = null;
		try {
			InputStream is = getAssets().open(filePath);
			reader = new BufferedReader(new InputStreamReader(is));
			mContentArrayList = new ArrayList<String>();
			String line = null;
			while ((line = reader.readLine()) != null) {
				mContentArrayList.add(line);
			}
			is.close();
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Serves as the menu-key hook, toggling the settings drawer like the settings button.
	 * Returning false keeps the system from showing an options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mSettingSlidingDrawer == null)
			mSettingSlidingDrawer = (SlidingDrawer) findViewById(R.id.setting_sliding_drawer);
		if (!mMenuOpening) {
			mSettingSlidingDrawer.animateOpen();
			mMenuOpening = true;
		} else {
			mSettingSlidingDrawer.animateClose();
			mMenuOpening = false;
		}

		return false;

	}

}
