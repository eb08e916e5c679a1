/*
 * Drives MainActivity through Robolectric from the launcher intent and checks whole flows: menu,
 * one-player and two-player rounds, the back button, recreation, the video dialog and the rate
 * banner. Each test starts from the menu set up in launch. Helpers click views and keys, then
 * advance the main looper's clock with idle so posted and delayed steps run before the checks.
 * State is read from the screen and from fields of PlayFragment and MainActivity, such as the
 * round's word, level and ended flag.
 */
package com.valbero.hangman;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Plays the game from its launch as a player does: taps on the real screens of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Positions of child views in categories_linear_layout: ANIMALS starts a round at once, while
     * SPORTS first shows WatchAdDialog, as the ad tests expect.
     */
    private static final int ANIMALS = 0;
    private static final int SPORTS = 3;

    /**
     * Kept so tests can recreate the activity or step it through pause, stop and restart; activity
     * must be re-read from it after recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start and resume; the one idle second then lets
        // the first screen's posted work run.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        idle(1);
    }

    @Test
    public void launchShowsTheMenuWithTheAnimatedStickMan() {
        assertTrue(activity.getApplication() instanceof ApplicationClass);
        assertTrue(screen() instanceof MainFragment);
        assertNotNull(activity.findViewById(R.id.one_player_button));
        assertNotNull(activity.findViewById(R.id.two_player_button));
        ImageView stickMan = activity.findViewById(R.id.hangman_animation_drawable);
        assertTrue(((AnimationDrawable) stickMan.getDrawable()).isRunning());
    }

    @Test
    public void onePlayerWinsARoundThenLosesTheNextThenGoesToTheMenu() {
        startRound(ANIMALS);
        PlayFragment round = (PlayFragment) screen();
        String word = round.word;
        // Pressing every letter of the word wins the round; two idle seconds pass before the
        // result screen is expected.
        press(word);
        idle(2);
        assertTrue(screen() instanceof OnePlayerResultFragment);
        assertEquals(activity.getString(R.string.result_good_job), text(R.id.result_good_job_text_view));
        assertEquals(word, text(R.id.result_current_word_text_view));
        assertEquals(word, text(R.id.result_best_word_text_view));

        click(R.id.result_play_again_button);
        round = (PlayFragment) screen();
        // wrongLetters gives exactly the misses the round allows, so this round is lost and the
        // best word shown stays the first one.
        press(wrongLetters(round.word));
        idle(2);
        assertEquals(activity.getString(R.string.result_game_over), text(R.id.result_good_job_text_view));
        assertEquals(round.word, text(R.id.result_current_word_text_view));
        assertEquals(word, text(R.id.result_best_word_text_view));

        click(R.id.result_to_menu_button);
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void aRoundIsLostOnTheLastPictureNotBefore() {
        startRound(ANIMALS);
        PlayFragment round = (PlayFragment) screen();
        String wrong = wrongLetters(round.word);
        // All misses but the last leave the round open; the last one ends it, with no idle needed
        // in between.
        press(wrong.substring(0, wrong.length() - 1));
        assertFalse(round.ended);
        press(wrong.substring(wrong.length() - 1));
        assertTrue(round.ended);
    }

    @Test
    public void enteringTheCategoriesAgainKeepsOneScrollListener() throws Exception {
        click(R.id.one_player_button);
        // The count after the first visit is the baseline; entering again, directly or after
        // quitting a round, must leave it unchanged.
        int listeners = scrollListeners();
        activity.onBackPressed();
        idle(1);
        click(R.id.one_player_button);
        assertEquals(listeners, scrollListeners());

        click(R.id.play_button);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.game_dialog_okay_button).performClick();
        idle(1);
        click(R.id.one_player_button);
        assertEquals(listeners, scrollListeners());
    }

    @Test
    public void backStepsThroughTheMenuAndAsksBeforeQuittingARound() {
        click(R.id.one_player_button);
        activity.onBackPressed();
        // Back from the categories returns to the menu, and back from the menu finishes the
        // activity.
        idle(1);
        assertNotNull(activity.findViewById(R.id.two_player_button));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        startRound(ANIMALS);
        activity.onBackPressed();
        idle(1);
        // During a round, back opens GameDialog instead of leaving; cancel closes it and keeps the
        // round, okay returns to the menu.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameDialog);
        dialog.findViewById(R.id.game_dialog_cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(screen() instanceof PlayFragment);

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.game_dialog_okay_button).performClick();
        idle(1);
        assertTrue(screen() instanceof MainFragment);
    }

    @Test
    public void recreatingKeepsTheRoundAsItWas() {
        startRound(ANIMALS);
        PlayFragment round = (PlayFragment) screen();
        // One right letter and one wrong, so both a hit and a miss are carried through recreation.
        press(round.word.substring(0, 1) + wrongLetters(round.word).charAt(0));
        controller.recreate();
        // recreate builds a new MainActivity instance, so the field must be refreshed.
        activity = controller.get();
        idle(1);
        PlayFragment restored = (PlayFragment) screen();
        assertEquals(round.word, restored.word);
        assertEquals(round.pressedLetters, restored.pressedLetters);
        assertEquals(round.level, restored.level);
        assertFalse(restored.ended);
    }

    @Test
    public void aRoundEndedJustBeforeTheGameWentToTheBackgroundShowsItsResultOnReturn() {
        startRound(ANIMALS);
        press(((PlayFragment) screen()).word);
        // The state is saved right after the winning key, before the idle seconds that would show
        // the result; those seconds then pass while the activity is stopped.
        controller.pause().stop().saveInstanceState(new Bundle());
        idle(2);
        // Once resumed, the result screen must appear as it would have without the pause.
        controller.restart().resume();
        idle(2);
        assertTrue(screen() instanceof OnePlayerResultFragment);
    }

    @Test
    public void aResultScreenRestoredThenClosedBeforeItShowsDoesNotCrash() {
        startRound(ANIMALS);
        press(((PlayFragment) screen()).word);
        idle(2);
        Bundle saved = new Bundle();
        // The bundle is saved while the result screen is up; a new activity is created from it and
        // destroyed before start or resume, which must not throw.
        controller.pause().stop().saveInstanceState(saved);
        Robolectric.buildActivity(MainActivity.class).create(saved).destroy();
    }

    @Test
    public void anAdCategoryPlaysAfterTheVideoAndNeverAsksAgainOnceToldSo() {
        startRound(SPORTS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WatchAdDialog);
        ((android.widget.CheckBox) dialog.findViewById(R.id.watch_ad_never_show_check_box)).setChecked(true);
        // Play closes the dialog, shows the rewarded toast and starts the SPORTS round; the
        // rewarded flag is already cleared once the round runs.
        dialog.findViewById(R.id.watch_ad_play_button).performClick();
        idle(1);
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.rewarded), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof PlayFragment);
        assertEquals(SPORTS, ((PlayFragment) screen()).categoryId);
        assertFalse(PreferencesUtils.isPlayerRewarded());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.game_dialog_okay_button).performClick();
        idle(1);
        // The quit GameDialog is now the latest dialog; if starting SPORTS again still finds it
        // latest, no new WatchAdDialog was shown.
        Dialog quit = ShadowDialog.getLatestDialog();
        startRound(SPORTS);
        assertSame(quit, ShadowDialog.getLatestDialog());
        assertTrue(screen() instanceof PlayFragment);
        assertFalse(PreferencesUtils.isPlayerRewarded());
    }

    @Test
    public void cancellingTheVideoDialogStaysInTheMenu() {
        startRound(SPORTS);
        // Cancel leaves the menu in place, grants no reward and, with the box unticked, keeps the
        // dialog on offer.
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_ad_cancel_button).performClick();
        idle(1);
        assertTrue(screen() instanceof MainFragment);
        assertFalse(PreferencesUtils.isPlayerRewarded());
        assertTrue(PreferencesUtils.showWatchAdDialog());
    }

    @Test
    public void twoPlayersEachGuessTheOthersWordThenPlayAgainWithTheSameNames() {
        click(R.id.two_player_button);
        // The first form takes player one's name and word, the second form player two's; each word
        // is the one the other player must guess.
        enter("Ann", "cat");
        click(R.id.play_button);
        enter("Bob", "dog");
        click(R.id.play_button);

        PlayFragment round = (PlayFragment) screen();
        // Player one guesses player two's word, upper-cased, with player one's name in the header;
        // then player two guesses the first word.
        assertEquals("DOG", round.word);
        assertEquals("Ann", text(R.id.play_header_text_view));
        press("DOG");
        idle(2);
        round = (PlayFragment) screen();
        assertEquals("CAT", round.word);
        assertEquals("Bob", text(R.id.play_header_text_view));
        // Player two loses, so player one wins and the second row reads as lost.
        press(wrongLetters("CAT"));
        idle(2);

        assertTrue(screen() instanceof TwoPlayersResultFragment);
        assertEquals("Ann", text(R.id.two_result_first_name_text_view));
        assertEquals("DOG", text(R.id.two_result_first_word_text_view));
        assertEquals("Bob", text(R.id.two_result_second_name_text_view));
        assertEquals("CAT", text(R.id.two_result_second_word_text_view));
        assertEquals(activity.getString(R.string.result_lost), text(R.id.two_result_second_time_text_view));
        assertEquals(activity.getString(R.string.result_winner, "Ann"), text(R.id.two_result_winner_text_view));

        // Play again pre-fills the names: the first form shows the first name and, once its word
        // is submitted, the second form shows the second; enter with null leaves the name as
        // filled.
        click(R.id.two_result_play_again_button);
        assertEquals("Ann", text(R.id.player_name_edit_text));
        enter(null, "cat");
        click(R.id.play_button);
        assertEquals("Bob", text(R.id.player_name_edit_text));
    }

    @Test
    public void aTypedWordIsRefusedWhenEmptyOutOfTheAlphabetOrTooLong() {
        click(R.id.two_player_button);
        // A string of max plus one A characters: the char array starts as zeros, each replaced by
        // A.
        String tooLong = new String(new char[SizeUtils.getMaxGameWordLettersCount() + 1]).replace('\0', 'A');
        // A lone space must be refused as empty, the digit as outside the alphabet and the long
        // string as one symbol past what fits.
        String[][] refusals = {
                {" ", activity.getString(R.string.word_empty_input_error)},
                {"c4t", activity.getString(R.string.word_format_input_error)},
                {tooLong, activity.getString(R.string.word_length_input_error, SizeUtils.getMaxGameWordLettersCount())}};
        for (String[] refusal : refusals) {
            enter("Ann", refusal[0]);
            click(R.id.play_button);
            TextInputLayout input = activity.findViewById(R.id.player_word_text_input_layout);
            assertEquals(refusal[1], String.valueOf(input.getError()));
            // The header still names player one, so a refused word keeps the form on the first
            // player.
            assertEquals(activity.getString(R.string.player_one), text(R.id.two_players_header));
        }
    }

    @Test
    public void theRateBannerComesOnTheEighthWinAndLaterClosesIt() {
        startRound(ANIMALS);
        for (int win = 1; win <= 8; win++) {
            // The first round is started before the loop; later ones come from the result screen's
            // play-again button.
            if (win > 1)
                click(R.id.result_play_again_button);
            // No banner exists before each round's winning keys, so seven wins have not brought
            // it; the eighth must.
            assertNull(activity.rateView);
            press(((PlayFragment) screen()).word);
            idle(2);
        }
        // A non-null parent shows the banner is attached to the layout, not only created.
        assertNotNull(activity.rateView.getParent());
        activity.rateView.findViewById(R.id.rate_later_button).performClick();
        idle(2);
        assertNull(activity.rateView);
    }

    @Test
    public void neverAgainStopsTheRateBanner() {
        activity.showRateRequest();
        idle(2);
        activity.rateView.findViewById(R.id.rate_never_button).performClick();
        idle(2);
        assertNull(activity.rateView);
        // Eight calls in a row all report no need, so the never choice holds over as many checks
        // as the banner test needed wins.
        for (int call = 0; call < 8; call++)
            assertFalse(PreferencesUtils.needToShowRateRequestOnePlayer());
    }

    /**
     * Reads the private listener list of the scroll view's ViewTreeObserver by reflection, since
     * the public API offers no count, and returns its size.
     */
    private int scrollListeners() throws Exception {
        Field field = ViewTreeObserver.class.getDeclaredField("mOnScrollChangedListeners");
        field.setAccessible(true);
        Object listeners = field.get(activity.findViewById(R.id.categories_scroll_view).getViewTreeObserver());
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (int) size.invoke(listeners);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Each click is followed by one idle second so fragment transactions and posted steps
        // finish.
        activity.findViewById(id).performClick();
        idle(1);
    }

    private void enter(String name, String word) {
        // A null name keeps what the field already holds, such as a pre-filled name.
        if (name != null)
            ((EditText) activity.findViewById(R.id.player_name_edit_text)).setText(name);
        ((EditText) activity.findViewById(R.id.player_word_edit_text)).setText(word);
    }

    /** One player: the category chosen in the list, then play. */
    private void startRound(int category) {
        // For a category that asks for the video, the round does not start here; the dialog is
        // left showing.
        click(R.id.one_player_button);
        ViewGroup categories = activity.findViewById(R.id.categories_linear_layout);
        categories.getChildAt(category).performClick();
        click(R.id.play_button);
    }

    /** Taps each letter on the keyboard of the round shown, once. */
    private void press(String letters) {
        ViewGroup rows = activity.findViewById(R.id.alphabet_linear_layout);
        // For each letter every row is scanned, and only visible keys whose text is exactly that
        // letter are clicked; letters with no key, such as a space, are passed over.
        for (char letter : letters.toCharArray())
            for (int row = 0; row < rows.getChildCount(); row++) {
                ViewGroup line = (ViewGroup) rows.getChildAt(row);
                for (int i = 0; i < line.getChildCount(); i++) {
                    TextView key = (TextView) line.getChildAt(i);
                    if (key.getVisibility() == View.VISIBLE && key.getText().toString().equals(String.valueOf(letter)))
                        key.performClick();
                }
            }
        // idle(0) runs what is due now without moving the clock, so the round's state can be
        // checked at once.
        idle(0);
    }

    /** As many letters outside the word as the round's pictures allow wrong guesses. */
    private String wrongLetters(String word) {
        PlayFragment round = (PlayFragment) screen();
        // Example: at level 0 with word CAT, 11 letters are taken from A upwards skipping A and C,
        // giving B and D through M.
        int allowed = 11 - round.level;
        StringBuilder wrong = new StringBuilder();
        for (char letter = 'A'; wrong.length() < allowed; letter++)
            if (word.indexOf(letter) < 0)
                wrong.append(letter);
        return wrong.toString();
    }

    private static void idle(int seconds) {
        // Robolectric's paused looper runs tasks only when told; idleFor moves its clock forward
        // by that many seconds and runs everything due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
