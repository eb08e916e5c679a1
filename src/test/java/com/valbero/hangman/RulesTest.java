/*
 * Checks StringUtils' rules without any screen: word normalising and checks, time formatting, and
 * the order of words handed out for a category on a narrow screen.
 */
package com.valbero.hangman;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typedWordsAreNormalisedAndChecked() {
        // Leading, trailing and repeated spaces collapse to one space between parts, and letters
        // are upper-cased.
        assertEquals("ICE CREAM", StringUtils.normalizeGameWord("  ice   cream "));
        assertEquals(StringUtils.InputError.VERIFIED, StringUtils.verifyGameWord(context, "ICE CREAM"));
        assertEquals(StringUtils.InputError.EMPTY_WORD, StringUtils.verifyGameWord(context, ""));
        assertEquals(StringUtils.InputError.NOT_IN_ALPHABET, StringUtils.verifyGameWord(context, "C4T"));
        // Takes the first max-plus-one letters, one symbol more than fits across the screen.
        assertEquals(StringUtils.InputError.TOO_MANY_SYMBOLS, StringUtils.verifyGameWord(context,
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(0, SizeUtils.getMaxGameWordLettersCount() + 1)));
    }

    @Test
    public void timesShowMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", StringUtils.getTimeFormat(0));
        // 65 seconds gives 65 / 60 = 1 minute and 65 % 60 = 5, padded to 05; minutes are not
        // padded, so 600 gives 10:00.
        assertEquals("1:05", StringUtils.getTimeFormat(65));
        assertEquals("10:00", StringUtils.getTimeFormat(600));
    }

    /**
     * 200 dp take 8 slots: of the fruits only BANANA, APRICOT, MANGO and CHERRY fit. Each comes
     * once, then all of them again once they are all played.
     */
    @Test
    @Config(qualifiers = "w200dp-h400dp")
    public void nextWordsFitTheScreenAndStartOverWhenAllArePlayed() {
        Set<String> fitting = new HashSet<>(Arrays.asList("BANANA", "APRICOT", "MANGO", "CHERRY"));
        for (int round = 0; round < 2; round++) {
            Set<String> played = new HashSet<>();
            // Exactly four draws per pass, so a set equal to the four fitting words means none
            // repeats and none is skipped.
            for (int i = 0; i < fitting.size(); i++)
                played.add(StringUtils.getNextFromCategory(context, 1));
            assertEquals(fitting, played);
        }
    }
}
