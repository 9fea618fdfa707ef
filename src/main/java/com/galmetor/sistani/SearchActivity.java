/*
 * Lets the user search the database records by title or by content for a word of at least two
 * characters, and lists every match. The search button calls startSearch, which runs doSearch and
 * then getFinds on a worker thread. getFinds fills parallel lists of match positions and record
 * ids, and SearchAdapter receives them on the UI thread once the thread ends. The string
 * preference "run_thread" is shared between the threads: it is set to "true" before a search, and
 * a back press or a caught failure sets it to "false". That value stops the record loop and tells
 * the final UI step to skip restoring the screen. Tapping a result maps its position back to its
 * record and opens ShowTextActivity.
 */
package com.galmetor.sistani;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.galmetor.sistani.adapter.DatabaseHelper;
import com.galmetor.sistani.adapter.SearchAdapter;
import com.galmetor.sistani.adapter.StringUtils3;
import com.galmetor.sistani.adapter.Utility;

import java.util.ArrayList;

public class SearchActivity extends Activity {
    int numberChar = 50;
    ListView resultListView;
    ProgressBar searchProgressBar;
    EditText searchBox;
    ImageView searchButton;
    ImageView searchSettingButton;
    SearchAdapter searchAdapter;
    TextView items_numbers;
    Cursor cur;
    String pagesContent;
    /**
     * The start index, end index, page number and numberRecordAllArrayList lists grow together,
     * one entry per match, so a result position indexes all four.
     */
    ArrayList<Integer> startIndexesAllArrayList;
    ArrayList<Integer> endIndexesAllArrayList;
    /**
     * findedCountArrayList and numberRecordArrayList hold one entry per record with at least one
     * match: its match count and its id, in the same order as the per-match lists.
     */
    ArrayList<Integer> findedCountArrayList;
    ArrayList<Integer> pageNumberArrayList;
    ArrayList<Integer> numberRecordArrayList;
    ArrayList<Integer> numberRecordAllArrayList;
    /**
     * Gets one id per record that had a match, so its size is the number of matching records shown
     * in the summary toast.
     */
    ArrayList<Integer> filesCountArrayList;
    String findedText;
    DatabaseHelper dbHelper;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.search);

        // Keep the screen on while searching
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Start with target in content
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // The scope is reset to content on every launch; the dialog shown at the end of onCreate
        // lets the user switch it to title before searching.
        prefsEditor.putString("search_content", "true");
        prefsEditor.putString("search_title", "false");
        prefsEditor.commit();

        Typeface font_BZarBd = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");

        searchBox = (EditText) findViewById(R.id.search_all_edt);

        searchButton = (ImageView) findViewById(R.id.search_all_btn);

        searchSettingButton = (ImageView) findViewById(R.id.search_setting_btn);

        searchProgressBar = findViewById(R.id.search_progressbar);

        resultListView = (ListView) findViewById(R.id.result_searches_list);

        items_numbers = (TextView) findViewById(R.id.items_numbers);
        items_numbers.setTypeface(font_BZarBd);

        dbHelper = new DatabaseHelper(getBaseContext(), "");

        searchAdapter = new SearchAdapter(this);
        resultListView.setAdapter(searchAdapter);
        searchSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSearchSettingDialog();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only two or more characters start a search; with one character or none the
                // adapter is reloaded and a toast says which case applies.
                if (searchBox.getText().toString().length() > 1) {
                    startSearch();
                } else {
                    searchAdapter.reload();
                    if (searchBox.getText().toString().length() == 1) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.enter_word_with_min_two_character),
                                Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.enter_word_for_search),
                                Toast.LENGTH_LONG).show();

                }
                // Close keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            }
        });

        resultListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Results are listed record by record, so the clicked position is mapped back to
                // its record by adding up per-record match counts until the sum passes it. For
                // example, with counts 3 and 2, position 4 gives sums 3 then 5 and stops at i = 1,
                // the second record; position 2 stops at i = 0.
                int sumOfFindsCount = 0;
                int i;
                // Find the record that contains the clicked result
                for (i = 0; i < numberRecordArrayList.size(); i++) {
                    sumOfFindsCount += findedCountArrayList.get(i);
                    if (sumOfFindsCount > position)
                        break;
                }

                // The per-match lists are indexed by the clicked position directly. pageNumber is
                // always 0 from getFinds, so the extra sent is 1; startIndex is an offset into the
                // cut and normalized text built in getFinds, not into the raw record.
                startActivity(new Intent(
                        SearchActivity.this.getApplicationContext(),
                        ShowTextActivity.class)
                        .putExtra("id", numberRecordArrayList.get(i))
                        .putExtra("pageNumber",
                                pageNumberArrayList.get(position) + 1)
                        .putExtra("startIndex", startIndexesAllArrayList.get(position))
                        .putExtra("searchedWord", findedText));
            }
        });

        // Show search setting dialog
        showSearchSettingDialog();
    }

    public void startSearch() {
        // Inputs stay disabled until the thread's final UI step or a catch block turns them back
        // on, so a second search cannot start while one runs.
        searchButton.setEnabled(false);
        searchSettingButton.setEnabled(false);
        searchBox.setEnabled(false);
        searchProgressBar.setVisibility(View.VISIBLE);
        items_numbers.setVisibility(View.VISIBLE);

        // thread is activate
        prefsEditor = prefs.edit();
        // This must be "true" before the thread starts: the preference outlives the activity, and
        // a "false" left by an earlier back press or failure would make getFinds stop at its first
        // check and make the finally block skip restoring the UI.
        prefsEditor.putString("run_thread", "true");
        prefsEditor.commit();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doSearch();
                } catch (Exception e) {
                    e.printStackTrace();
                    sendHadith(e.getMessage() + "\n**Exception**\n"
                            + e.getLocalizedMessage());

                    prefsEditor = prefs.edit();
                    prefsEditor.putString("run_thread", "false");
                    prefsEditor.commit();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.stop_searching),
                                    Toast.LENGTH_LONG).show();

                            searchAdapter.reload(numberRecordAllArrayList, pageNumberArrayList, startIndexesAllArrayList, endIndexesAllArrayList);
                            searchButton.setEnabled(true);
                            searchSettingButton.setEnabled(true);
                            searchBox.setEnabled(true);
                            searchProgressBar.setVisibility(View.INVISIBLE);
                            items_numbers.setVisibility(View.INVISIBLE);
                            items_numbers.setText("");
                        }
                    });
                } catch (OutOfMemoryError oOm) {
                    oOm.printStackTrace();
                    sendHadith(oOm.getMessage() + "\n**OutOfMemoryError**\n"
                            + oOm.getLocalizedMessage());

                    prefsEditor = prefs.edit();
                    prefsEditor.putString("run_thread", "false");
                    prefsEditor.commit();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.stop_searching),
                                    Toast.LENGTH_LONG).show();
                            searchAdapter.reload(numberRecordAllArrayList, pageNumberArrayList, startIndexesAllArrayList, endIndexesAllArrayList);
                            searchButton.setEnabled(true);
                            searchSettingButton.setEnabled(true);
                            searchBox.setEnabled(true);
                            searchProgressBar.setVisibility(View.INVISIBLE);
                            items_numbers.setVisibility(View.INVISIBLE);
                            items_numbers.setText("");
                        }
                    });
                } finally {
                    // Runs after success and after either catch. The flag is read on the UI thread
                    // and is still "true" only when the search finished without a catch and
                    // without back being pressed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (prefs.getString("run_thread", "true").equals("true")) {
                                searchAdapter.reload(numberRecordAllArrayList, pageNumberArrayList, startIndexesAllArrayList, endIndexesAllArrayList);
                                searchButton.setEnabled(true);
                                searchSettingButton.setEnabled(true);
                                searchBox.setEnabled(true);
                                searchProgressBar.setVisibility(View.INVISIBLE);
                                items_numbers.setVisibility(View.INVISIBLE);
                                items_numbers.setText("");
                                if (numberRecordArrayList.size() > 0) {
                                    // The first number is the count of matches and the second the
                                    // count of records that had any.
                                    Toast.makeText(
                                            getApplicationContext(),
                                            startIndexesAllArrayList.size() + " "
                                                    + getString(R.string.search_finded_count_all)
                                                    + " " + filesCountArrayList.size() + " "
                                                    + getString(R.string.search_finded_count_files),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.search_not_find),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Opens the system share chooser with the given text as plain text; here it passes on the
     * details of a failed search.
     */
    public void sendHadith(String text) {
        // create the send intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
    }

    private void doSearch() {

        // The word is read once and kept in findedText, which the click handler later passes on as
        // "searchedWord".
        findedText = searchBox.getText().toString();

        // Which query runs depends on "search_content". The title query runs only when it is not
        // "true"; it matches Title as stored, which has no normalized column.
        if (prefs.getString("search_content", "true").equals("true")) {
            // Content search sends the normalized word, matching the normalization getFinds
            // applies to each record's text.
            cur = dbHelper.searchInContent(Utility
                    .normalizeString(findedText));
        } else {
            cur = dbHelper.searchInTitle(findedText);
        }
        getFinds();
    }

    /**
     * Every list is recreated here, so results from an earlier search are dropped. The query
     * cursor supplies only ids in column 0; each record is then loaded through getRecord, its text
     * cut and normalized, and scanned for every occurrence of the word.
     */
    public void getFinds() {
        startIndexesAllArrayList = new ArrayList<Integer>();
        endIndexesAllArrayList = new ArrayList<Integer>();
        findedCountArrayList = new ArrayList<Integer>();
        pageNumberArrayList = new ArrayList<Integer>();
        numberRecordArrayList = new ArrayList<Integer>();
        numberRecordAllArrayList = new ArrayList<Integer>();
        filesCountArrayList = new ArrayList<Integer>();

        // All ids are copied out first and the cursor closed, because cur is reassigned to each
        // record's own cursor in the loop below.
        int count = cur.getCount();
        int[] numbers = new int[count];

        for (int i = 0; i < cur.getCount(); i++) {
            cur.moveToPosition(i);
            // Column 0 must parse as an int. Anything else throws NumberFormatException, which the
            // catch in startSearch handles.
            numbers[i] = Integer.parseInt(cur.getString(0));
            Log.e("check2", String.valueOf(numbers[i]));
        }
        cur.close();

        for (int i = 0; i < count; i++) {
            // If stop button in current activity clicked stop for loop
            if (prefs.getString("run_thread", "true").equals("false")) {
                break;
            }
            cur = dbHelper.getRecord(numbers[i]);
            cur.moveToFirst();

            // Column 2 holds the content and column 1 the title; either is lowercased before it is
            // normalized.
            if (prefs.getString("search_content", "true").equals("true"))
                pagesContent = cur.getString(2).toLowerCase();
            else
                pagesContent = cur.getString(1).toLowerCase();

            // Search in one record
            int pageNumber = 0;
            int recordFinedCount = 0;
            // pageNumber starts at 0 and becomes 1 after one pass, so the body runs at most once
            // per record and every match gets page number 0.
            while (pageNumber < 1 && !prefs.getString("run_thread", "true").equals("false")) {
                String currentPage;
                int fistIndexPage;
                // Search only the text before "\n[" or before the answers section
                if ((fistIndexPage = pagesContent.indexOf("\n[")) > -1) {
                    currentPage = pagesContent.substring(0, fistIndexPage);
                } else {
                    if ((fistIndexPage = pagesContent.indexOf(getString(R.string.pasokhha))) > -1) {
                        currentPage = pagesContent.substring(0, fistIndexPage);
                    } else {
                        currentPage = pagesContent;
                    }
                }

                // Remove special characters
                currentPage = currentPage.replace('\u200F', ' ').replace('\u200E', ' ');

                // Normalize the text, remove '&' and drop image lines, as SearchAdapter does
                currentPage = Utility.normalizeString(currentPage)
                        .replace("&", "").replaceAll("[^\r\n]*\\.jpg[^\r\n]*(\r\n)?", "");
                int numberPageFindings = 0;

                int offset = 0;
                int endIndex;
                // Each call looks for the normalized word from offset onward and returns start and
                // end as a Pair; a pair whose end is not greater than its start ends the scan.
                // Moving offset to the end of the last match lets the next call find the following
                // occurrence without overlap.
                do {
                    Pair<Integer, Integer> ind = StringUtils3
                            .findString(
                                    currentPage,
                                    Utility.normalizeString(findedText),
                                    offset);
                    if ((endIndex = ind.second) > ind.first) {
                        offset = endIndex;
                        // These indices are positions in currentPage after cutting and
                        // normalization.
                        startIndexesAllArrayList.add(ind.first);
                        endIndexesAllArrayList.add(ind.second);
                        // The live counter is updated on the UI thread, because views may only be
                        // changed from that thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                items_numbers.setText(String
                                        .valueOf(startIndexesAllArrayList.size()));
                            }
                        });
                        numberPageFindings++;
                        pageNumberArrayList.add(pageNumber);
                        numberRecordAllArrayList.add(Integer.parseInt(cur
                                .getString(0)));
                    } else {
                        // A record enters the per-record lists only when its scan ends with at
                        // least one match, which keeps findedCountArrayList in step with the click
                        // handler's lookup.
                        if (numberPageFindings > 0) {
                            numberRecordArrayList.add(Integer.parseInt(cur
                                    .getString(0)));
                            findedCountArrayList.add(numberPageFindings);
                            recordFinedCount++;
                        }

                        break;
                    }
                } while (true);

                pageNumber++;

            }

            // recordFinedCount is at most 1 here because the while loop runs once, so each
            // matching record adds its id once.
            if (recordFinedCount > 0)
                filesCountArrayList.add(Integer.parseInt(cur.getString(0)));
            cur.close();
        }
    }

    private void showSearchSettingDialog() {

        // Shown from onCreate and from the settings button; each choice commits opposite values
        // for "search_title" and "search_content" and closes the dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.search_setting_dialog);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        MaterialButton searchInTitleSetting = dialog.findViewById(R.id.search_in_title_setting);
        MaterialButton searchInContentSetting = dialog.findViewById(R.id.search_in_content_setting);

        searchInTitleSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor = prefs.edit();
                prefsEditor.putString("search_title", "true");
                prefsEditor.putString("search_content", "false");
                prefsEditor.commit();
                dialog.dismiss();
            }
        });
        searchInContentSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefsEditor = prefs.edit();
                prefsEditor.putString("search_content", "true");
                prefsEditor.putString("search_title", "false");
                prefsEditor.commit();
                dialog.dismiss();
            }
        });

        dialog.show();
        // Touches outside do not close the dialog; if it is closed another way, the stored scope
        // stays as it was.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // Setting the flag to "false" stops a running search at its next check and makes its
        // finally block skip the UI update; it is committed before the activity finishes.
        prefsEditor = prefs.edit();
        prefsEditor.putString("run_thread", "false");
        prefsEditor.commit();
        finish();
    }
}
