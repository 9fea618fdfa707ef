/*
 * Finds a search expression in text while folding the characters listed in FARSI_SENSITIVE and
 * SEMISPACE and ignoring nonspacing marks, then marks each match with a background-color span.
 * findString is the matcher. findStringAndSplit and findStringAndHighlight call it repeatedly,
 * each time from the previous match end, to collect non-overlapping matches. They then use one
 * Arabic-locale word BreakIterator over the text to cut word windows around every highlight: one
 * ellipsis-framed snippet per match, or, for texts over MAX_FIND_LENGTH, merged windows joined by
 * " ... ". Not-found is reported as (0, 0).
 */
package com.galmetor.sistani.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Pair;

import java.text.BreakIterator;
import java.util.Locale;

public class StringUtils {

    private static Character SPACE = ' ';
    /**
     * ignoreSearchCharacter folds every char here to SPACE, so a typed space matches a ZWNJ or
     * direction mark in the text.
     */
    private static String SEMISPACE = " " +
            '\u200C' + // ZWNJ
            '\u200E' + // LRM
            '\u200F'; // RLM

    /**
     * Parallel to FARSI_IGNORE: the char at index i here compares as the char at the same index
     * there, so both strings must keep the same length and order.
     */
    private static String FARSI_SENSITIVE = "\u0622\u0623\u0625\u0626\u0649\u06cc\u0629\u0624\u06a9";
    private static String FARSI_IGNORE = "\u0627\u0627\u0627\u064a\u064a\u064a\u0647\u0648\u0643";

    /**
     * Number of words kept on each side of a match when shortening highlighted text
     */
    private static int HIGHLIGHT_WORD_THRESHOLD = 6;
    /**
     * Number of words kept on each side of a match in split snippets
     */
    private static int SPLIT_HIGHLIGHT_WORD_THRESHOLD = 8;
    /**
     * Texts longer than this are shortened to the parts around the matches
     */
    private static int MAX_FIND_LENGTH = 200;


    /**
     * The table lookup uses the lowercased char, but unmapped chars come back unchanged, so Latin
     * 'A' and 'a' still compare unequal; both sides of a comparison must pass through here.
     */
    public static char ignoreSearchCharacter(char c) {
        int i = FARSI_SENSITIVE.indexOf(Character.toLowerCase(c));
        if (i >= 0) {
            return FARSI_IGNORE.charAt(i);
        }
        if (SEMISPACE.indexOf(c) >= 0) {
            return SPACE;
        }
        return c;
    }

    /**
     * Returns [start, end) of the first match at or after startIndex, with trailing nonspacing
     * marks included in end so diacritics on the last letter are highlighted. Example: text "aab",
     * expression "ab": i=0 matches, i=1 fails and the scan restarts at 1, then 1 and 2 match,
     * giving (1, 3). Returns (0, 0) for no match, for an expression that is empty once marks are
     * stripped, or for a text shorter than it.
     */
    public static Pair<Integer, Integer> findString(CharSequence text, String expression, int startIndex) {
        int l = text.length();
        // The text scan skips nonspacing marks, so they are stripped from the expression too.
        expression = StringUtils3.removeNoneSpacingMarks(expression);
        int sl = expression.length();
        int matchlen = 0;
        int foundIndex = startIndex;
        int i;

        if (l >= sl && sl > 0) {
            // Runs to i == l inclusive so a match ending on the last char is reported on the
            // following pass.
            for (i = startIndex; i <= l; i++) {
                if (matchlen >= sl)  {
                    while (i < l) {
                        Character ch = text.charAt(i);
                        if (Character.getDirectionality(ch) != Character.DIRECTIONALITY_NONSPACING_MARK) {
                            break;
                        }
                        i++;
                    }
                    return new Pair<Integer, Integer>(foundIndex, i);
                }

                if (i >= l) {
                    break;
                }

                Character ch = text.charAt(i);

                // Marks are skipped without resetting matchlen, so a match can span letters
                // separated by diacritics.
                if (Character.getDirectionality(ch) != Character.DIRECTIONALITY_NONSPACING_MARK) {
                    if (ignoreSearchCharacter(ch) == ignoreSearchCharacter(expression.charAt(matchlen))) {
                        if (matchlen == 0) {
                            foundIndex = i;
                        }
                        matchlen++;
                    } else {
                        // A failed partial match restarts one char after where it began, so a
                        // match that overlaps it is still found.
                        if (matchlen > 0) {
                            i = foundIndex;
                        }
                        matchlen = 0;
                    }
                }
            }

        }

        return new Pair<Integer, Integer>(0, 0);
    }

    /**
     * Highlights every match of expr in text and returns one snippet per match,
     * holding the match and the words around it.
     */
    public static CharSequence[] findStringAndSplit(CharSequence text, String expr, int color) {
        // findString scans the plain text while spans go on ssb; both hold the same chars, so
        // indices agree.
        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(text);
        int fromIndex = 0;

        while (true) {
            // The loop ends on not-found, whose second never exceeds first; each found match has
            // second > first, so fromIndex always advances.
            Pair<Integer, Integer> f = findString(text, expr, fromIndex);
            if (f.second <= f.first) {
                break;
            }

            ssb.setSpan(new HighlightSpan(color), f.first, f.second, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            fromIndex = f.second;
        }

        // Boundaries are computed once over the whole text and reused for every span.
        BreakIterator boundary = BreakIterator.getWordInstance(new Locale("ar", "AE"));
        boundary.setText(ssb.toString());

        // One slot per highlight span; getSpans is called again below and must return the same
        // set.
        CharSequence[] results = new CharSequence[ssb.getSpans(0, ssb.length(), HighlightSpan.class).length];
        int i = 0;

        for (HighlightSpan span : ssb.getSpans(0, ssb.length(), HighlightSpan.class)) {
            SpannableStringBuilder sb = new SpannableStringBuilder();

            int spanStart = ssb.getSpanStart(span);
            int at;
            int start = spanStart, startWordCount = 0;

            // Steps back up to SPLIT_HIGHLIGHT_WORD_THRESHOLD boundaries; a word iterator also
            // puts boundaries around spaces and punctuation, so this covers fewer words than the
            // count. preceding returns DONE once start reaches 0.
            while (startWordCount < SPLIT_HIGHLIGHT_WORD_THRESHOLD) {
                at = boundary.preceding(start);

                if (at == BreakIterator.DONE) {
                    break;
                }

                start = at;
                startWordCount++;
            }

            at = ssb.getSpanEnd(span);
            int end = at, endWordCount = 0, spanEnd = end;

            while (endWordCount < SPLIT_HIGHLIGHT_WORD_THRESHOLD) {
                at = boundary.following(end);

                if (at == BreakIterator.DONE) {
                    break;
                }

                end = at;
                endWordCount++;
            }

            if (end > start) {
                if (start > 0) {
                    sb.append("...");
                }

                int startOfChunk = sb.length();
                // The source text has no highlight, so the span is copied in separately: with
                // start 3 and a "..." prefix, startOfChunk is 3 and a span at 10 lands at 10 - 3 +
                // 3 = 10.
                sb.append(text, start, end);
                TextUtils.copySpansFrom(ssb, spanStart, spanEnd, HighlightSpan.class, sb, spanStart - start + startOfChunk);
                if (end < ssb.length()) {
                    sb.append("...");
                }
            }

            results[i++] = sb;
        }


        return results;
    }


    /**
     * Highlights every match of expr in result; long texts are shortened to the
     * words around the matches.
     */
    public static SpannableStringBuilder findStringAndHighlight(CharSequence result, String expr, int color) {

        int fromIndex = 0;
        SpannableStringBuilder resultHltd = SpannableStringBuilder.valueOf(result);

        while (true) {
            Pair<Integer, Integer> f = findString(result, expr, fromIndex);
            if (f.second <= f.first) {
                break;
            }

            resultHltd.setSpan(new HighlightSpan(color), f.first, f.second, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            fromIndex = f.second;
        }

        // Texts of at most MAX_FIND_LENGTH chars are returned whole with their highlights.
        if (resultHltd.length() > MAX_FIND_LENGTH) {
            // Break the result into parts and add ELLIPSIS
            SpannableStringBuilder resultBroken = new SpannableStringBuilder();
            BreakIterator boundary = BreakIterator.getWordInstance(new Locale("ar", "AE"));
            boundary.setText(resultHltd.toString());

            // end carries the previous window's end across spans, so consecutive windows are
            // merged.
            int end = 0;
            for (HighlightSpan span : resultHltd.getSpans(0, resultHltd.length(), HighlightSpan.class)) {
                int at;

                int start = resultHltd.getSpanStart(span);
                int startWordCount = 0;

                // A match inside the previous window continues from its end instead of repeating
                // text. Otherwise the backward walk stops before crossing that end: with a
                // previous end of 40 and a match at 55, start never drops below 40.
                if (start > end) {
                    while (startWordCount < HIGHLIGHT_WORD_THRESHOLD) {
                        at = boundary.preceding(start);

                        if (at == BreakIterator.DONE || at < end) {
                            break;
                        }

                        start = at;
                        startWordCount++;
                    }
                } else {
                    start = end;
                }

                // lastEnd decides below whether a gap separates this window from the previous one.
                int lastEnd = end;
                end = resultHltd.getSpanEnd(span);
                int endWordCount = 0;

                while (endWordCount < HIGHLIGHT_WORD_THRESHOLD) {
                    at = boundary.following(end);

                    if (at == BreakIterator.DONE) {
                        break;
                    }

                    end = at;
                    endWordCount++;
                }

                if (end > start) {
                    // An ellipsis marks skipped text only; the first window gets one when it does
                    // not begin at 0.
                    if (resultBroken.length() >= 0
                            && start > lastEnd) {
                        resultBroken.append(" ... ");
                    }

                    int dstart = resultBroken.length();
                    resultBroken.append(resultHltd, start, end);
                    TextUtils.copySpansFrom(resultHltd, start, end, HighlightSpan.class, resultBroken, dstart);
                }
            }

            // Closing ellipsis when text remains after the last window; with no match, end stays 0
            // and a long text yields only this ellipsis.
            if (resultHltd.length() - end > 0) {
                resultBroken.append(" ... ");
            }

            resultHltd = resultBroken;
        }

        return resultHltd;
    }


    /**
     * A private subclass, so getSpans and copySpansFrom collect only these highlights and not
     * background spans already in the text.
     */
    private static class HighlightSpan extends BackgroundColorSpan {
        public HighlightSpan(int color) {
            super(color);
        }
    }


}
