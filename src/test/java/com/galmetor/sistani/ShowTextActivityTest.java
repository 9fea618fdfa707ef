/*
 * Exercises the reader screen on texts from the installed database: row formatting, footnote links
 * and images, stepping between sibling texts, favourites, in-page search, sharing and tagged
 * contact rows, and the text size and font settings. openReader launches the dashboard first so
 * the database is copied before the reader queries it. Later readers in the same test are started
 * with AppTestSupport.start alone, since the install has already run. The static helpers read rows
 * straight from the list adapter and are shared with DashboardActivityTest and SearchActivityTest.
 */
package com.galmetor.sistani;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.galmetor.sistani.adapter.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShowTextActivityTest
{
	static ShowTextActivity openReader(int id) throws Exception
	{
		AppTestSupport.launchDashboard();
		return AppTestSupport.start(ShowTextActivity.class, new Intent().putExtra("id", id));
	}

	static View row(ShowTextActivity reader, int position)
	{
		// Each call builds a fresh row view from the adapter with no recycled view, so it shows
		// the reader's current state, such as highlights or text size.
		ListView list = reader.findViewById(R.id.list_show_text);
		return list.getAdapter().getView(position, null, list);
	}

	static TextView rowText(ShowTextActivity reader, int position)
	{
		// A row holds both a text view and an image view; this reads the text one.
		return row(reader, position).findViewById(R.id.item_text);
	}

	static int rowCount(ShowTextActivity reader)
	{
		return ((ListView) reader.findViewById(R.id.list_show_text)).getAdapter().getCount();
	}

	static String title(ShowTextActivity reader)
	{
		return ((TextView) reader.findViewById(R.id.page_title_show_text)).getText().toString();
	}

	static <T> T[] spans(TextView view, Class<T> type)
	{
		// Returns every span of the given type across the whole text; the row text has to be a
		// Spanned for the cast to work.
		return ((Spanned) view.getText()).getSpans(0, view.getText().length(), type);
	}

	static String dialogText(int id)
	{
		// Checks that the latest dialog is showing before reading its text, so a stale, dismissed
		// dialog fails here.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void readerFormatsHeadingsRunsFootnoteLinksAndImages() throws Exception
	{
		ShowTextActivity reader = openReader(4);
		assertEquals("ارزش دانش", title(reader));
		assertEquals(6, rowCount(reader));

		// Row 0 is the page heading, centred.
		TextView heading = rowText(reader, 0);
		assertEquals("ارزش دانش", heading.getText().toString());
		assertEquals(Gravity.CENTER, heading.getGravity());

		TextView saying = rowText(reader, 1);
		Spanned text = (Spanned) saying.getText();
		// The second foreground span is the angle-bracket run, and the brackets stay in the
		// displayed text.
		ForegroundColorSpan run = spans(saying, ForegroundColorSpan.class)[1];
		assertEquals("<دانش تو را نگاه می‌دارد>", text.subSequence(text.getSpanStart(run), text.getSpanEnd(run)).toString());
		// Exactly one link is made, covering the bracketed footnote marker; tapping it shows the
		// matching footnote in a dialog.
		ClickableSpan[] links = spans(saying, ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals("[1]", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
		links[0].onClick(saying);
		assertEquals("[1] نهج البلاغه، حکمت ۱۴۷", dialogText(R.id.pavaraghi_text));

		// Text 5 starts with an image line, shown by hiding the text view and filling the image
		// view.
		reader = AppTestSupport.start(ShowTextActivity.class, new Intent().putExtra("id", 5));
		View image = row(reader, 0);
		assertEquals(View.GONE, image.findViewById(R.id.item_text).getVisibility());
		assertEquals(View.VISIBLE, image.findViewById(R.id.item_image).getVisibility());
		assertNotNull(((ImageView) image.findViewById(R.id.item_image)).getDrawable());

		// A '[' with no ']' and a '<' with no '>' stay plain text.
		reader = AppTestSupport.start(ShowTextActivity.class, new Intent().putExtra("id", 12));
		assertEquals("این سخن [ پانوشت ندارد.", rowText(reader, 1).getText().toString());
		assertEquals("یک ساعت < یک روز.", rowText(reader, 2).getText().toString());
	}

	@Test
	public void answersHeadingStartsTheFootnotesOfAQuestion() throws Exception
	{
		// Text 9 is a question: its first row shows the porsesh string, centred like a heading.
		ShowTextActivity reader = openReader(9);

		assertEquals(4, rowCount(reader));
		TextView question = rowText(reader, 0);
		assertEquals(reader.getString(R.string.porsesh), question.getText().toString());
		assertEquals(Gravity.CENTER, question.getGravity());
		TextView asked = rowText(reader, 1);
		// The question's link opens a dialog with the answer as its footnote.
		spans(asked, ClickableSpan.class)[0].onClick(asked);
		assertEquals("پاسخ [1]: در روایات، نماز اول وقت خشنودی خداوند شمرده شده است.", dialogText(R.id.pavaraghi_text));
	}

	@Test
	public void nextAndPreviousStayWithinTheParent() throws Exception
	{
		ShowTextActivity reader = openReader(4);
		View next = reader.findViewById(R.id.next_btn);
		View prev = reader.findViewById(R.id.prev_btn);
		// Text 4 is the first child of its parent, so only next is enabled at the start.
		assertTrue(next.isEnabled());
		assertFalse(prev.isEnabled());

		// Next loads the following sibling in place, a text with 3 rows, and turns itself off
		// because that sibling is the last.
		next.performClick();
		assertEquals("نگاره", title(reader));
		assertEquals(3, rowCount(reader));
		assertFalse(next.isEnabled());
		assertTrue(prev.isEnabled());

		// Previous returns to text 4, and the two button states flip back.
		prev.performClick();
		assertEquals("ارزش دانش", title(reader));
		assertEquals(6, rowCount(reader));
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());
	}

	@Test
	public void favouriteIsStoredListedAndCleared() throws Exception
	{
		ShowTextActivity reader = openReader(6);
		ImageView star = reader.findViewById(R.id.favorite_btn);
		DatabaseHelper database = new DatabaseHelper(reader, "");

		// Favouriting text 6 stores 2, shows a toast and swaps the star image.
		star.performClick();
		assertEquals(2, database.getFavorite(6));
		assertEquals(reader.getString(R.string.favorited), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_favorited, shadowOf(star.getDrawable()).getCreatedFromResId());

		// The favourites screen lists the text by parent and title joined with a backslash, and
		// tapping the row reopens text 6.
		FavoriteActivity favorites = AppTestSupport.start(FavoriteActivity.class, new Intent());
		ListView list = favorites.findViewById(R.id.favorites_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("معصومین\\زیارت", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		AppTestSupport.clickRow(list, 0);
		assertEquals(6, AppTestSupport.startNext(favorites, ShowTextActivity.class).getIntent().getIntExtra("id", -1));

		// A second tap sets the value back to 0 and restores the empty star.
		star.performClick();
		assertEquals(0, database.getFavorite(6));
		assertEquals(reader.getString(R.string.un_favorited), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.btn_un_favorited, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchInThePageHighlightsTheRowOrSaysWhy() throws Exception
	{
		ShowTextActivity reader = openReader(6);
		View search = reader.findViewById(R.id.search_show_text_btn);
		EditText box = reader.findViewById(R.id.search_edt);
		View close = reader.findViewById(R.id.close_show_text_btn);

		// The first tap only swaps the title for the search box and close button; later taps run
		// the search.
		search.performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(View.INVISIBLE, reader.findViewById(R.id.page_title_show_text).getVisibility());

		String[][] tries = {
				{"ك", reader.getString(R.string.enter_word_with_min_two_character)},
				{"", reader.getString(R.string.enter_word_for_search)},
				{"دریا", reader.getString(R.string.search_not_find)}};
		// Each rejected or unmatched word gives its toast and leaves row 1 with no highlight.
		for (String[] attempt : tries)
		{
			box.setText(attempt[0]);
			search.performClick();
			assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
			assertEquals(0, spans(rowText(reader, 1), BackgroundColorSpan.class).length);
		}

		// Arabic kaf finds the Persian one.
		box.setText("كند");
		// Only row 1 holds the word, so row 0 stays unmarked.
		search.performClick();
		assertEquals(0, spans(rowText(reader, 0), BackgroundColorSpan.class).length);
		TextView found = rowText(reader, 1);
		BackgroundColorSpan highlight = spans(found, BackgroundColorSpan.class)[0];
		Spanned text = (Spanned) found.getText();
		assertEquals("کند", text.subSequence(text.getSpanStart(highlight), text.getSpanEnd(highlight)).toString());

		// The real match overlaps a partial one: "امان" in "امامان".
		box.setText("امان");
		// Scanning the longer word from its start matches three letters and then fails on the
		// fourth; the highlight shows the search resumes at the next start position and finds the
		// match at offset 2 rather than skipping past the failed letters.
		search.performClick();
		found = rowText(reader, 0);
		highlight = spans(found, BackgroundColorSpan.class)[0];
		text = (Spanned) found.getText();
		assertEquals("امان", text.subSequence(text.getSpanStart(highlight), text.getSpanEnd(highlight)).toString());

		// Close hides the box, brings back the title and removes the highlights.
		close.performClick();
		assertEquals(View.INVISIBLE, box.getVisibility());
		assertEquals(View.INVISIBLE, close.getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.page_title_show_text).getVisibility());
		assertEquals(0, spans(rowText(reader, 1), BackgroundColorSpan.class).length);
	}

	@Test
	public void shareSendsTheCleanedPageAndTaggedRowsOpenMailDialAndSms() throws Exception
	{
		ShowTextActivity reader = openReader(4);

		// Share wraps an ACTION_SEND in a chooser. Its text starts with the title line, must not
		// contain q1k, and puts the footnotes after an underline rule.
		reader.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("ارزش دانش\n"));
		assertFalse(shared, shared.contains("q1k"));
		assertTrue(shared, shared.contains("__________________\n\n[1] نهج البلاغه، حکمت ۱۴۷\n"));

		// Rows 3 to 5 are tagged contact rows, each turned into one link: mail opens a chooser for
		// a message/rfc822 intent carrying the address, phone opens the dialler with the number,
		// and SMS opens a view intent with an address extra.
		TextView mail = rowText(reader, 3);
		assertEquals("info@example.com", mail.getText().toString());
		spans(mail, ClickableSpan.class)[0].onClick(mail);
		Intent mailer = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mailer.getType());
		assertArrayEquals(new String[] {"info@example.com"}, mailer.getStringArrayExtra(Intent.EXTRA_EMAIL));

		TextView phone = rowText(reader, 4);
		spans(phone, ClickableSpan.class)[0].onClick(phone);
		Intent dial = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:03440000001", dial.getDataString());

		TextView sms = rowText(reader, 5);
		spans(sms, ClickableSpan.class)[0].onClick(sms);
		Intent message = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, message.getAction());
		assertEquals("50000000004", message.getStringExtra("address"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void settingsDrawerSetsTextSizeAndFontDialogSetsTheFace() throws Exception
	{
		ShowTextActivity reader = openReader(6);
		SlidingDrawer drawer = reader.findViewById(R.id.setting_sliding_drawer);
		View setting = reader.findViewById(R.id.setting_show_text_btn);

		// The drawer animates, so the looper runs for a second before checking that it is open;
		// the options menu key then closes it.
		setting.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isOpened());
		reader.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(drawer.isOpened());

		SeekBar seekBar = reader.findViewById(R.id.change_size_seekbar);
		// Setting the progress and then sending ACTION_UP acts as a drag released on the bar; the
		// stored size and the row's text size are checked after the release.
		seekBar.setProgress(10);
		long now = SystemClock.uptimeMillis();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(reader);
		assertEquals("24", prefs.getString("font_size", ""));
		// 24 scaled points are 48 pixels on this screen.
		assertEquals(48f, rowText(reader, 0).getTextSize(), 0.01f);

		// Choosing a face in the font dialog stores its font file name.
		reader.findViewById(R.id.change_font_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bzar_face).performClick();
		assertEquals("BYagut.ttf", prefs.getString("font_style", ""));
	}
}
