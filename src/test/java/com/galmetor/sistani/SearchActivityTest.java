/*
 * Opens the search screen from the dashboard and checks its settings dialog, title and content
 * searches, the toasts for rejected or unmatched words, opening a result in the reader, and
 * leaving with back. Searches run on a worker thread, so the search helper waits for the input box
 * to be enabled again before reading the result list. The helpers are used in order: openSearch,
 * then choose on the dialog that opens with the screen, then search, then highlighted on its rows.
 * Letter variants are folded, so a query typed with Arabic letters finds the Persian ones.
 */
package com.galmetor.sistani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest
{
	private static SearchActivity openSearch() throws Exception
	{
		DashboardActivity dashboard = AppTestSupport.launchDashboard();
		dashboard.findViewById(R.id.search_btn).performClick();
		return AppTestSupport.startNext(dashboard, SearchActivity.class);
	}

	/**
	 * The settings dialog pops up as the search screen opens, so the first call needs no tap to
	 * show it; picking an option must close it.
	 */
	private static void choose(int setting)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(setting).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Types the word, taps search and waits until the worker thread has handed back the results. */
	private static ListView search(SearchActivity search, String word) throws Exception
	{
		EditText box = search.findViewById(R.id.search_all_edt);
		box.setText(word);
		search.findViewById(R.id.search_all_btn).performClick();
		// Rejected and unmatched words go through this same wait, so the box must come back
		// enabled on those paths too.
		AppTestSupport.waitUntil(box::isEnabled);
		assertEquals(View.INVISIBLE, search.findViewById(R.id.search_progressbar).getVisibility());
		return search.findViewById(R.id.result_searches_list);
	}

	private static String highlighted(ListView results, int position)
	{
		// The adapter's row view is itself the TextView, and it is built fresh with no recycled
		// view.
		TextView row = (TextView) results.getAdapter().getView(position, null, results);
		Spanned text = (Spanned) row.getText();
		// Only the first highlight span is read, so a row with several highlights is checked by
		// its first one.
		BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	@Test
	public void settingsDialogOpensWithTheScreenAndStoresTheChoice() throws Exception
	{
		SearchActivity search = openSearch();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(search);

		// The two settings are stored as complementary "true" and "false" strings, and picking one
		// clears the other.
		choose(R.id.search_in_title_setting);
		assertEquals("true", prefs.getString("search_title", ""));
		assertEquals("false", prefs.getString("search_content", ""));

		// The settings button reopens the same dialog after the first choice.
		search.findViewById(R.id.search_setting_btn).performClick();
		choose(R.id.search_in_content_setting);
		assertEquals("false", prefs.getString("search_title", ""));
		assertEquals("true", prefs.getString("search_content", ""));
	}

	@Test
	public void contentSearchFoldsLetterVariantsAndHighlightsEachMatch() throws Exception
	{
		SearchActivity search = openSearch();
		choose(R.id.search_in_content_setting);

		// Arabic yeh and kaf find the Persian letters of the texts.
		ListView results = search(search, "نيكي");

		// The toast reports 4 matches spread over 2 texts, and the list holds one row per match
		// rather than one per text.
		assertEquals("4 " + search.getString(R.string.search_finded_count_all) + " 2 "
				+ search.getString(R.string.search_finded_count_files), ShadowToast.getTextOfLatestToast());
		assertEquals(4, results.getAdapter().getCount());
		for (int i = 0; i < 4; i++)
		{
			assertEquals("نیکی", highlighted(results, i));
		}
		// Each content row ends with two newlines and the backslash-joined path of its text,
		// section name first.
		String last = ((TextView) results.getAdapter().getView(3, null, results)).getText().toString();
		assertTrue(last, last.endsWith("\n\nعلما\\پرسش و پاسخ\\شرح یک حدیث"));

		// A match in a text that opens with an image line, which the results leave out.
		results = search(search, "کتابخانه");
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("کتابخانه", highlighted(results, 0));
	}

	@Test
	public void titleSearchFindsByTitle() throws Exception
	{
		SearchActivity search = openSearch();
		choose(R.id.search_in_title_setting);

		ListView results = search(search, "توحید");

		assertEquals(1, results.getAdapter().getCount());
		assertEquals("توحید", highlighted(results, 0));
		String row = ((TextView) results.getAdapter().getView(0, null, results)).getText().toString();
		// Title rows show only the path joined with slashes, with no content text.
		assertEquals("قرآنی / پرسش‌های سوره‌ها / سوره‌ی توحید", row);
	}

	@Test
	public void shortEmptyAndUnknownWordsEachGiveTheirToast() throws Exception
	{
		SearchActivity search = openSearch();
		choose(R.id.search_in_content_setting);
		String[][] tries = {
				{"ن", search.getString(R.string.enter_word_with_min_two_character)},
				{"", search.getString(R.string.enter_word_for_search)},
				{"اقیانوس", search.getString(R.string.search_not_find)}};

		// The search helper is reused for each attempt, and every case ends with an empty list and
		// its own toast.
		for (String[] attempt : tries)
		{
			ListView results = search(search, attempt[0]);
			assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
			assertEquals(0, results.getAdapter().getCount());
		}
	}

	@Test
	public void resultOpensTheReaderAtTheFoundWord() throws Exception
	{
		SearchActivity search = openSearch();
		choose(R.id.search_in_content_setting);
		ListView results = search(search, "نيكي");

		// Row 2 is the third match, and it lies in text 6.
		AppTestSupport.clickRow(results, 2);
		ShowTextActivity reader = AppTestSupport.startNext(search, ShowTextActivity.class);

		Intent intent = reader.getIntent();
		// The reader receives the text id, the page to open, the query exactly as typed without
		// folding, and the offset where the match starts.
		assertEquals(6, intent.getIntExtra("id", -1));
		assertEquals(1, intent.getIntExtra("pageNumber", -1));
		assertEquals("نيكي", intent.getStringExtra("searchedWord"));
		// The start index is the length of the text up to and including the third match, minus the
		// 4 letters of the word, which is the offset where that third occurrence begins.
		assertEquals("زیارت امامان نیکی به خود است.\r\nهر که نیکی کند، نیکی".length() - 4, intent.getIntExtra("startIndex", -1));
		TextView row = ShowTextActivityTest.rowText(reader, 1);
		// Both matches in the reader's second row are highlighted on arrival, not only the one
		// that was tapped.
		assertEquals(2, ((Spanned) row.getText()).getSpans(0, row.length(), BackgroundColorSpan.class).length);
	}

	@Test
	public void backStopsTheSearchAndCloses() throws Exception
	{
		SearchActivity search = openSearch();

		// Back must store "false" under run_thread, the flag that stops a running search, and
		// finish the screen.
		search.onBackPressed();

		assertEquals("false", PreferenceManager.getDefaultSharedPreferences(search).getString("run_thread", ""));
		assertTrue(search.isFinishing());
	}
}
