package com.valbero.hangman;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * Static access to the game's texts: categories, their words and the word checks.
 * initializeBaseStrings must be called before any other method.
 */
public class StringUtils {

    public enum InputError {
        VERIFIED, EMPTY_WORD, NOT_IN_ALPHABET, TOO_MANY_SYMBOLS
    }

    private static String[] categoriesTitles;

    /**
     * The string-array resource of each category's words, in the order of the titles.
     */
    private static int[] categories;

    private static int[] categoriesWithAd;

    public static void initializeBaseStrings(Context context) {
        Resources resources = context.getResources();
        categoriesTitles = resources.getStringArray(R.array.category_titles);
        categoriesWithAd = resources.getIntArray(R.array.categories_with_ad);
        TypedArray words = resources.obtainTypedArray(R.array.categories);
        categories = new int[words.length()];
        for (int index = 0; index < categories.length; index++) {
            categories[index] = words.getResourceId(index, 0);
        }
        words.recycle();
    }

    public static String[] getCategoriesTitles() {
        return categoriesTitles;
    }

    public static String getCategoryTitle(int categoryId) {
        return categoriesTitles[categoryId];
    }

    public static String[] getCategory(Context context, int categoryId) {
        return context.getResources().getStringArray(categories[categoryId]);
    }

    public static String getNextFromCategory(Context context, int categoryId) {
        return getCategory(context, categoryId)[PreferencesUtils.getNextWordIdForCategory(context, categoryId)];
    }

    public static int[] getCategoriesWithAd() {
        return categoriesWithAd;
    }

    public static boolean isCategoryWithAd(int categoryId) {
        for (int index : categoriesWithAd) {
            if (index == categoryId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Minutes and two-digit seconds, e.g. 75 gives "1:15".
     */
    public static String getTimeFormat(int seconds) {
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Trims the typed word, keeps single spaces between its parts and upper-cases it, as the
     * round plays it.
     */
    public static String normalizeGameWord(String word) {
        return word.trim().replaceAll("\\s+", " ").toUpperCase();
    }

    /**
     * Every symbol must be in R.string.alphabet, whose row separators let spaces through.
     */
    public static InputError verifyGameWord(Context context, String word) {
        if (word.isEmpty()) {
            return InputError.EMPTY_WORD;
        }
        String alphabet = context.getString(R.string.alphabet);
        for (char letter : word.toCharArray()) {
            if (alphabet.indexOf(letter) == -1) {
                return InputError.NOT_IN_ALPHABET;
            }
        }
        if (word.length() > SizeUtils.getMaxGameWordLettersCount()) {
            return InputError.TOO_MANY_SYMBOLS;
        }
        return InputError.VERIFIED;
    }
}
