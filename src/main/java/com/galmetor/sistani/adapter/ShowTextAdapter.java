/*
 * Turns an array of strings, one per list row, into rows showing either an image or formatted
 * text. An entry containing ".j" is opened as an asset under images/. Any other entry goes through
 * textFormating, which highlights the current search key in yellow, makes bracketed integers such
 * as "[12]" clickable, and colours text in angle brackets. It then lays the row out by marker: '&'
 * or a '#' tag gives a centred row that shows only the text after the marker. Taps on the
 * clickable spans reach FootClickableSpan, which opens a mail chooser, a dialler or an SMS screen
 * for some contents and otherwise hands the text to the OnDialogListener.
 */
package com.galmetor.sistani.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetor.sistani.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowTextAdapter extends BaseAdapter {

    Context mContext;

    SharedPreferences mPrefs;

    /**
     * One entry per row; getCount and getItem index it directly.
     */
    String[] mPageContent;

    Typeface mBzarBdTypeface;
    Typeface typeface;
    /**
     * Search key to highlight, where an empty string means none. reload(String, int) sets it, and
     * reload() clears it.
     */
    String mFindedText;
    OnSendHadithListener mOnSendHadithListener;
    OnDialogListener mOnDialogListener;
    int mNumberLine;
    TextView mTextView;
    ScrollView mScrollView;
    /**
     * Rebuilt at the start of each textFormating call, so it only ever holds the row being bound.
     */
    SpannableStringBuilder mJomalatSpannableStrings;
    ViewHolder holder;

    public ShowTextAdapter(Context context, String[] pageContent) {
        mFindedText = "";

        mContext = context;
        mPageContent = pageContent;

        // getView replaces this with the font named in the "font_style" preference before each
        // text row is drawn.
        typeface = Typeface.createFromAsset(mContext.getAssets(), "font/BNazanin.ttf");
        mBzarBdTypeface = Typeface.createFromAsset(mContext.getAssets(),
                "font/BZarBd.ttf");
    }

    @Override
    public int getCount() {
        return mPageContent.length;
    }

    @Override
    @SuppressWarnings("deprecation")
    public View getView(int pos, View convertView, ViewGroup parent) {
        View itemView = convertView;

        if (itemView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

            itemView = mInflater.inflate(R.layout.item_show_text, null);
        }

        holder = new ViewHolder(itemView);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        String item = (String) getItem(pos);

        // Marks become spaces rather than being removed, so indices found in item still match the
        // spannable built from it.
        item = item.replace('\u200F', ' ');
        item = item.replace('\u200E', ' ');

        // The test matches ".j" anywhere in the entry. For example, " pic.jpg " is trimmed and
        // opened as "images/pic.jpg".
        if (item.indexOf(".j") > -1) {

            holder.zendeginameTxt.setVisibility(View.GONE);
            holder.imageText.setVisibility(View.VISIBLE);

            try {
                InputStream image = mContext.getAssets().open("images/" + item.trim());

                Drawable db = Drawable.createFromStream(image, null);
                // The stream is closed once the drawable is built; the drawable does not need it
                // afterwards.
                image.close();
                holder.imageText.setImageDrawable(db);
            } catch (IOException e) {
                // If the asset cannot be opened, the row shows the icon as its background instead.
                holder.imageText.setBackgroundResource(R.drawable.icon);
            }

        } else {

            String pickedFont = mPrefs.getString("font_style", "BNazanin.ttf");
            typeface = Typeface.createFromAsset(mContext.getAssets(), "font/"
                    + pickedFont);

            // Each text row gets its typeface and visibility set again, because a recycled row may
            // have been an image row.
            holder.zendeginameTxt.setTypeface(typeface);
            holder.imageText.setVisibility(View.GONE);
            holder.zendeginameTxt.setVisibility(View.VISIBLE);

            textFormating(item, holder, pos, itemView);

        }

        return itemView;
    }

    /**
     * True only when parseInt accepts the whole string: "12" and "-3" pass, while "", "1a" and
     * values outside the int range fail.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public void textFormating(String item, ViewHolder holder, int pos, View itemView) {

        // Every span below is set at indices of item, so item must stay unchanged from here until
        // the text is set.
        mJomalatSpannableStrings = new SpannableStringBuilder(item);

        // *** Highlight section **** //

        if (mFindedText.length() > 0) {
            Pair<Integer, Integer> startEnd;
            int searchStartIndex = 0;

            // findString returns a start and end pair, and the loop stops when the end is not past
            // the start. Each new search starts at the previous end, so highlights never overlap.
            // The indices come from the normalised strings but are applied to the raw builder, so
            // they only line up while normalizeString keeps character positions.
            while ((startEnd = StringUtils3.findString(Utility.normalizeString(item), Utility.normalizeString(mFindedText), searchStartIndex)).second > (startEnd.first)) {

                mJomalatSpannableStrings.setSpan(new BackgroundColorSpan(
                                Color.YELLOW), startEnd.first, startEnd.second,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                searchStartIndex = startEnd.second;

            }
        }

        // *** Highlight section **** //


        // numbers in square brackets become clickable references

        MovementMethod m = holder.zendeginameTxt.getMovementMethod();
        // LinkMovementMethod is what passes taps to ClickableSpans. It is set only when missing so
        // that the existing instance is not reset on every bind.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            holder.zendeginameTxt.setMovementMethod(LinkMovementMethod
                    .getInstance());
        }

        ArrayList<Integer> mFstPosition = new ArrayList<>();
        ArrayList<Integer> mLstPosition = new ArrayList<>();

        int countfst = -1;
        int boolfst = 1;

        while (boolfst == 1 && countfst < item.length()) {
            countfst = countfst + 1;

            // Search for the next '[' at or after countfst. On the first pass countfst becomes 0.
            // A '[' with no ']' after it ends the search.
            countfst = item.indexOf("[", countfst);

            // Trace for "a[12]b[x]": '[' at 1 and ']' at 4 give "12", which is kept. Scanning
            // resumes at 5, where '[' at 6 and ']' at 8 give "x", which is rejected. Scanning
            // resumes at 9, indexOf returns -1, and the loop ends.
            if (countfst != -1 && item.indexOf("]", countfst) != -1) {
                int chkcountlst = item.indexOf("]", countfst);
                String str = item.substring(countfst + 1, chkcountlst);
                if (isInteger(str)) {

                    mFstPosition.add(countfst);
                    // The end is stored one past ']' so the span covers both brackets: for
                    // "a[12]b", start 1 and end 5 cover "[12]".
                    mLstPosition.add(chkcountlst + 1);

                }
                // The next pass starts one past this ']', so a bracket's contents are never
                // rescanned.
                countfst = chkcountlst;
            } else {
                boolfst = 0;
            }
        }

        for (int i = 0; i < mFstPosition.size(); i++) {

            if (mFstPosition.get(i) >= 0) {

                // The span keeps the bracketed text, such as "[12]". A tap passes it through
                // FootClickableSpan.onClick, where it reaches onDialogShow unless it matches one
                // of the earlier checks.
                FootClickableSpan mFoot1Span = new FootClickableSpan(item
                        .substring(mFstPosition.get(i), mLstPosition.get(i)));

                mJomalatSpannableStrings.setSpan(new RelativeSizeSpan(1.0f),
                        mFstPosition.get(i), mLstPosition.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mJomalatSpannableStrings.setSpan(new ForegroundColorSpan(
                                0xFFC70039), mFstPosition.get(i), mLstPosition.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mJomalatSpannableStrings
                        .setSpan(mFoot1Span, mFstPosition.get(i),
                                mLstPosition.get(i),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        // text in angle brackets gets coloured

        ArrayList<Integer> mStartTarkami = new ArrayList<>();
        ArrayList<Integer> mEndTarkami = new ArrayList<>();

        int count = -1;
        int bool = 1;

        while (bool == 1 && count < item.length()) {

            count = count + 1;

            // Each '<' is found in turn. The search does not skip to the '>', so nested '<' each
            // get a span. A '<' with no '>' after it ends the search.
            count = item.indexOf("<", count);

            if (count != -1 && item.indexOf(">", count) != -1) {

                int chkcountlst = item.indexOf(">", count);

                // For "x<ab>y" the start is 1 and the end is 5, so the colour covers "<ab>" and
                // both brackets stay visible.
                mStartTarkami.add(count);
                mEndTarkami.add(chkcountlst + 1);

            } else {
                bool = 0;
            }
        }

        for (int i = 0; i < mStartTarkami.size(); i++) {
            if (mStartTarkami.get(i) >= 0) {

                mJomalatSpannableStrings.setSpan(new RelativeSizeSpan(1.0f),
                        mStartTarkami.get(i), mEndTarkami.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mJomalatSpannableStrings.setSpan(new ForegroundColorSpan(
                                0xFFC70039), mStartTarkami.get(i), mEndTarkami.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }

        // '&' marks a centred heading; the text after it is shown

        int positionSearch = item.indexOf("&");
        // Only the first '&' counts. For "&Title" the row shows "Title", and subSequence keeps the
        // spans that fall inside that range.
        if (positionSearch > -1) {

            holder.zendeginameTxt.setGravity(Gravity.CENTER);
            // The size comes from "font_size", with 21 used when the preference is unset.
            holder.zendeginameTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(21f))));
            holder.zendeginameTxt.setTextColor(Color.parseColor("#FF1B498B"));

            // The 1.2 span starts at index 1, so it covers the shown text when '&' is the first
            // character.
            mJomalatSpannableStrings.setSpan(new RelativeSizeSpan(1.2f), 1,
                    item.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.zendeginameTxt
                    .setText(mJomalatSpannableStrings.subSequence(
                                    positionSearch + 1, mJomalatSpannableStrings.length()
                            )
                    );

        } else if (item.indexOf("#j1q") > -1 || item.indexOf("#q1g") > -1
                || item.indexOf("#q1k") > -1 || item.indexOf("#q1y") > -1
                || item.indexOf("#q1z") > -1 || item.indexOf("#w1q") > -1) {
            // The tags are checked in a fixed order and only the first one found is handled. Each
            // tag is four characters long, so "+ 4" skips past it.
            holder.zendeginameTxt.setGravity(Gravity.CENTER);

            if (item.indexOf("#j1q") > -1) {
                holder.zendeginameTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(21f))));

                mJomalatSpannableStrings.setSpan(new RelativeSizeSpan(1.2f),
                        1, item.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.zendeginameTxt.setTextColor(Color.parseColor("#FF1B498B"));
                holder.zendeginameTxt.setText(mJomalatSpannableStrings
                        .subSequence(item.indexOf("#j1q") + 4,
                                mJomalatSpannableStrings.length()));
            } else if (item.indexOf("#q1g") > -1) {
                holder.zendeginameTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(21f))));
                holder.zendeginameTxt.setTextColor(Color.BLACK);
                holder.zendeginameTxt.setText(mJomalatSpannableStrings
                        .subSequence(item.indexOf("#q1g") + 4,
                                mJomalatSpannableStrings.length()));
            } else if (item.indexOf("#q1k") > -1) {
                // The link text is everything from index 4 on, which equals the text after the tag
                // only when the entry begins with the tag: "#q1kabc" gives "abc". The clickable
                // span itself starts after the tag wherever the tag sits.
                String mLink = item.substring(4, item.length());

                FootClickableSpan mFoot1Span = new FootClickableSpan(mLink);
                mJomalatSpannableStrings.setSpan(mFoot1Span,
                        item.indexOf("#q1k") + 4, item.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.zendeginameTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(21f))));
                holder.zendeginameTxt.setText(mJomalatSpannableStrings
                        .subSequence(item.indexOf("#q1k") + 4,
                                mJomalatSpannableStrings.length()));
            } else if (item.indexOf("#q1y") > -1) {
                String mLink = item.substring(4, item.length());

                FootClickableSpan mFoot1Span = new FootClickableSpan(mLink);
                mJomalatSpannableStrings.setSpan(mFoot1Span,
                        item.indexOf("#q1y") + 4, item.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.zendeginameTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(21f))));
                holder.zendeginameTxt.setText(mJomalatSpannableStrings
                        .subSequence(item.indexOf("#q1y") + 4,
                                mJomalatSpannableStrings.length()));
            } else if (item.indexOf("#q1z") > -1) {
                holder.zendeginameTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(21f))));

                holder.zendeginameTxt.setMovementMethod(LinkMovementMethod.getInstance());
                // The text is parsed as HTML here, and toString drops the highlight and bracket
                // spans built earlier. Setting LinkMovementMethod again lets links from the HTML
                // respond to taps.
                holder.zendeginameTxt.setText(Html.fromHtml(mJomalatSpannableStrings.subSequence(item.indexOf("#q1z") + 4, mJomalatSpannableStrings.length()).toString()));
            } else if (item.indexOf("#w1q") > -1) {
                String mLink = item.substring(4, item.length());

                FootClickableSpan mFoot1Span = new FootClickableSpan(mLink);
                mJomalatSpannableStrings.setSpan(mFoot1Span,
                        item.indexOf("#w1q") + 4, item.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.zendeginameTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(21f))));
                holder.zendeginameTxt.setText(mJomalatSpannableStrings
                        .subSequence(item.indexOf("#w1q") + 4,
                                mJomalatSpannableStrings.length()));
            }
        } else {

            // Gravity is reset to START because a recycled row may still be centred from an
            // earlier entry.
            holder.zendeginameTxt.setGravity(Gravity.START);

            // The trimmed entry is compared with three string resources; an exact match is shown
            // centred in a dark red colour.
            if (item.trim().equals(mContext.getString(R.string.porsesh))
                    || item.trim()
                    .equals(mContext.getString(R.string.pasokh))
                    || item.trim().equals(
                    mContext.getString(R.string.sharhe_hadith))) {

                holder.zendeginameTxt.setGravity(Gravity.CENTER);
                holder.zendeginameTxt.setTextColor(Color.parseColor("#FF570909"));
                holder.zendeginameTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(21f))));
                holder.zendeginameTxt.setText(mJomalatSpannableStrings);

            } else {
                holder.zendeginameTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(21f))));
                // The colour is reset to black here for the same reason, since a recycled row may
                // carry a heading colour.
                holder.zendeginameTxt.setTextColor(Color.BLACK);
                holder.zendeginameTxt.setText(mJomalatSpannableStrings);
            }

        }
    }

    /**
     * Clears the highlight and redraws with the same content.
     */
    public void reload() {
        mFindedText = "";
        notifyDataSetChanged();
    }

    public void reload(String key) {
        // Delegates to reload(key, 0), which stores the key and redraws.
        reload(key, 0);
    }

    /**
     * Replaces the rows without touching the search key, so the current highlight carries over to
     * the new content.
     */
    public void reload(String[] pageContent) {
        mPageContent = pageContent;

        notifyDataSetChanged();
    }

    public void reload(String key, int num) {
        mFindedText = key;
        // Each visible row is bound again, and textFormating highlights the new key.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int pos) {
        return mPageContent[pos];
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }

    public void setOnSendHadithListener(OnSendHadithListener mOnSendHadithListener) {
        this.mOnSendHadithListener = mOnSendHadithListener;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    public class ViewHolder {

        TextView zendeginameTxt;
        ImageView imageText;

        public ViewHolder(View row) {
            zendeginameTxt = (TextView) row.findViewById(R.id.item_text);
            imageText = (ImageView) row.findViewById(R.id.item_image);
        }
    }

    /**
     * onClick calls mOnSendHadithListener, which must have been set through
     * setOnSendHadithListener first, or a NullPointerException follows.
     */
    public class SendHadithListener implements View.OnClickListener {

        public int mPosition;

        public SendHadithListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            mOnSendHadithListener.onSendHadith(mPosition);
        }
    }

    public class FootClickableSpan extends ClickableSpan {

        public String mParagNumber;

        public FootClickableSpan(String paragNumber) {

            mParagNumber = paragNumber;
        }

        @Override
        public void onClick(View textView) {

            // The checks run in order and the first match wins. Any text containing '@' is used as
            // the mail recipient.
            if (mParagNumber.indexOf("@") > -1) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mParagNumber});
                i.putExtra(Intent.EXTRA_SUBJECT,
                        mContext.getString(R.string.mail_subject));
                i.putExtra(android.content.Intent.EXTRA_TEXT,
                        mContext.getString(R.string.mail_text));

                // The message/rfc822 type limits the chooser to apps that handle mail.
                i.setType("message/rfc822");

                mContext.startActivity(Intent.createChooser(i,
                        mContext.getString(R.string.select_mail)));

            } else if (mParagNumber.indexOf("03440000001") > -1) {

                // ACTION_DIAL opens the dialler with the number filled in and does not place the
                // call. FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                // Activity.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "03440000001"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(intent);

            } else if (mParagNumber.indexOf("03440000002") > -1) {

                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "03440000002"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            } else if (mParagNumber.indexOf("09120000003") > -1) {

                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "09120000003"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                mContext.startActivity(intent);

            } else if (mParagNumber.indexOf("50000000004") > -1) {

                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("address", "50000000004");
                    sendIntent.putExtra("sms_body", "");
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    // If no app handles this intent, startActivity throws, and the catch below
                    // shows a toast instead of crashing.
                    mContext.startActivity(sendIntent);

                } catch (Exception e) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.error_send_sms),
                            Toast.LENGTH_LONG).show();

                    e.printStackTrace();
                }

            } else {

                // Any other text, such as a bracket reference like "[12]", goes to the dialog
                // listener. That listener must be set through setOnDialogListener before the first
                // tap, or a NullPointerException follows.
                mOnDialogListener.onDialogShow(mParagNumber);
            }
        }
    }
}
