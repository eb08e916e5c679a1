package com.valbero.hangman;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes worked out from the screen's current metrics, so they follow a rotation. setContext must
 * be called before any other method.
 */
public class SizeUtils {

    private static final float WORD_LETTER_WIDTH_DP = 24;

    private static Context context;

    public static void setContext(Context context) {
        SizeUtils.context = context.getApplicationContext();
    }

    private static DisplayMetrics getMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    private static int getScreenHeightPart(float part) {
        return (int) (getMetrics().heightPixels * part);
    }

    public static int getMaxHeightStickManStartPage() {
        return getScreenHeightPart(0.35f);
    }

    public static int getMinHeightStickManStartPage() {
        return getScreenHeightPart(0.2f);
    }

    public static int getMaxHeightStickManGame() {
        return getScreenHeightPart(0.3f);
    }

    public static int getMinHeightStickManGame() {
        return getScreenHeightPart(0.15f);
    }

    public static int getMaxHeightStickManResults() {
        return getScreenHeightPart(0.25f);
    }

    public static int getMinHeightStickManResults() {
        return getScreenHeightPart(0.1f);
    }

    public static int getWordLetterWidth() {
        return (int) (WORD_LETTER_WIDTH_DP * getMetrics().density);
    }

    /**
     * How many word slots fit side by side across the screen.
     */
    public static int getMaxGameWordLettersCount() {
        return getScreenWidth() / getWordLetterWidth();
    }

    /**
     * Wide enough for the longest row of R.string.alphabet to fill the screen width.
     */
    public static int getAlphabetLetterWidth(Context context) {
        int longestRow = 1;
        for (String row : context.getString(R.string.alphabet).split(" ")) {
            longestRow = Math.max(longestRow, row.length());
        }
        return getScreenWidth() / longestRow;
    }

    public static float getAlphabetLetterTextSize(Context context) {
        return getAlphabetLetterWidth(context) * 0.6f;
    }

    /**
     * A letter cell, taken as high as it is wide.
     */
    public static int getAlphabetLetterHeight(Context context) {
        return getAlphabetLetterWidth(context);
    }
}
