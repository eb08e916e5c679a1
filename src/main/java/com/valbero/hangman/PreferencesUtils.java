/*
 * Static helpers over the default SharedPreferences, which setContext must load before any other
 * method runs. They pick a category's next word without repeats until every eligible word has been
 * used, keep a best word and time per category, count games to decide when to ask for a rating,
 * and hold flags for the watch-ad dialog and a reward. Per-category keys are built by formatting
 * the category title into the key patterns.
 */
package com.valbero.hangman;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class PreferencesUtils {

    private static SharedPreferences preferences;

    /**
     * Key for one word's played flag, formed from the category title and the word's index.
     */
    private static final String CATEGORY_WORD_PLAYED = "cw_%s_%d";

    private static final String CATEGORY_BEST_WORD = "cbw_%s";

    private static final String CATEGORY_BEST_TIME = "cbt_%s";

    private static final String SHOW_WATCH_AD_DIALOG = "sd";

    private static final String SHOW_RATE_REQUEST = "srro";

    private static final String TIMES_PLAYER_WON = "tw";

    private static final String TIMES_TWO_PLAYERS = "ttp";

    private static final String PLAYER_REWARDED = "pr";

    private static final int TIMES_TO_GET_RATE_REQUEST = 8;

    public static void setContext(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Picks a random index among words not yet played and no longer than SizeUtils allows, marks
     * it played and returns it.
     */
    public static int getNextWordIdForCategory(Context context, int categoryId) {
        String[] category = StringUtils.getCategory(context, categoryId);
        String categoryTitle = StringUtils.getCategoryTitle(categoryId);
        List<Integer> wordList = new ArrayList<>(category.length);
        for (int index = 0; index < category.length; index++) {
            if (!preferences.getBoolean(String.format(CATEGORY_WORD_PLAYED, categoryTitle, index), false)
                    && category[index].length() <= SizeUtils.getMaxGameWordLettersCount()) {
                wordList.add(index);
            }
        }

        SharedPreferences.Editor editor = preferences.edit();

        // When every eligible word has been played, all eligible words become candidates again and
        // their flags are cleared; the put below overrides the removal queued for the chosen key
        // in the same editor. If no word fits the length limit at all, the list stays empty and
        // get throws.
        if (wordList.isEmpty()) {
            for (int index = 0; index < category.length; index++) {
                if (category[index].length() <= SizeUtils.getMaxGameWordLettersCount()) {
                    wordList.add(index);
                }
            }
            for (int i : wordList) {
                editor.remove(String.format(CATEGORY_WORD_PLAYED, categoryTitle, i));
            }
        }
        // Math.random() is below 1, so the index falls in 0 to size-1.
        int nextWordId = wordList.get((int) ((Math.random() * wordList.size())));
        editor.putBoolean(String.format(CATEGORY_WORD_PLAYED, categoryTitle, nextWordId), true);
        editor.apply();
        return nextWordId;
    }

    public static String getBestWordInCategory(int categoryId) {
        return preferences.getString(String.format(CATEGORY_BEST_WORD, StringUtils.getCategoryTitle(categoryId)), null);
    }

    public static int getBestTimeInCategory(int categoryId) {
        // -1 means no best time has been stored yet.
        return preferences.getInt(String.format(CATEGORY_BEST_TIME, StringUtils.getCategoryTitle(categoryId)), -1);
    }

    public static void setBestInCategory(int categoryId, String word, int seconds) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(String.format(CATEGORY_BEST_WORD, StringUtils.getCategoryTitle(categoryId)), word);
        editor.putInt(String.format(CATEGORY_BEST_TIME, StringUtils.getCategoryTitle(categoryId)), seconds);
        editor.apply();
    }

    public static boolean isBestTime(int categoryId, int seconds) {
        // With no stored time the default is Integer.MAX_VALUE, so any first time counts as best.
        return seconds < preferences.getInt(String.format(CATEGORY_BEST_TIME, StringUtils.getCategoryTitle(categoryId)), Integer.MAX_VALUE);
    }

    public static boolean showWatchAdDialog() {
        return preferences.getBoolean(SHOW_WATCH_AD_DIALOG, true);
    }

    public static void neverShowWatchAdDialogAgain() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_WATCH_AD_DIALOG, false);
        editor.apply();
    }

    /**
     * Each call while rating requests are enabled counts one game and returns true on every eighth
     * (8, 16, ...); once neverShowRateRequest is called it stops counting.
     */
    public static boolean needToShowRateRequestOnePlayer() {
        boolean needToShow = preferences.getBoolean(SHOW_RATE_REQUEST, true);
        if (!needToShow) {
            return false;
        }
        else {
            int result = preferences.getInt(TIMES_PLAYER_WON, 0) + 1;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(TIMES_PLAYER_WON, result);
            editor.apply();
            return result % TIMES_TO_GET_RATE_REQUEST == 0;
        }
    }

    /**
     * Same as the one-player check but with a separate counter; both share the SHOW_RATE_REQUEST
     * flag.
     */
    public static boolean needToShowRateRequestTwoPlayers() {
        boolean needToShow = preferences.getBoolean(SHOW_RATE_REQUEST, true);
        if (!needToShow) {
            return false;
        }
        else {
            int result = preferences.getInt(TIMES_TWO_PLAYERS, 0) + 1;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(TIMES_TWO_PLAYERS, result);
            editor.apply();
            return result % TIMES_TO_GET_RATE_REQUEST == 0;
        }
    }

    public static void neverShowRateRequest() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_RATE_REQUEST, false);
        editor.apply();
    }

    public static void rewardPlayer(boolean ifReward) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PLAYER_REWARDED, ifReward);
        editor.apply();
    }

    public static boolean isPlayerRewarded() {
        return preferences.getBoolean(PLAYER_REWARDED, false);
    }

}
