/*
 * Shows the end of a two-player game: each player's name, the word that player had to guess and
 * the time, then the winner or a draw. The six fields are filled from the arguments bundle and,
 * after recreation, from the saved state, both under the same keys. onViewCreated then fills the
 * two rows and the winner line and wires the menu and play-again buttons back to the hosting
 * activity.
 */
package com.valbero.hangman;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Both players' rounds: the word each had to guess and the time, -1 meaning a lost round.
 */
public class TwoPlayersResultFragment extends Fragment {

    /**
     * The hosting activity, taken in onViewCreated; both buttons call back through it.
     */
    ActivityEventInterface activity;

    String firstName;
    String firstWord;
    int firstTime;
    String secondName;
    String secondWord;
    int secondTime;

    @Override
    public void setArguments(Bundle args) {
        // Reads the values straight into the fields; onViewCreated uses the fields, not
        // getArguments.
        readResult(args);
    }

    /**
     * The words are those the players entered: each guessed the other's.
     */
    private void readResult(Bundle bundle) {
        firstName = bundle.getString("one_name");
        firstWord = bundle.getString("one_word");
        // A missing time reads as -1, the same as a lost round.
        firstTime = bundle.getInt("one_time", -1);
        secondName = bundle.getString("two_name");
        secondWord = bundle.getString("two_word");
        secondTime = bundle.getInt("two_time", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_two_players_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // After recreation the saved values replace whatever setArguments left.
        if (savedInstanceState != null)
            readResult(savedInstanceState);
        activity = (ActivityEventInterface) getActivity();

        // The first player's row shows the second player's word, since each guessed the other's:
        // player one entering CAT and player two DOG puts DOG on player one's row.
        setPlayer(R.id.two_result_first_name_text_view, R.id.two_result_first_word_text_view,
                R.id.two_result_first_time_text_view, firstName, secondWord, firstTime);
        setPlayer(R.id.two_result_second_name_text_view, R.id.two_result_second_word_text_view,
                R.id.two_result_second_time_text_view, secondName, firstWord, secondTime);

        String winner = getWinner();
        ((TextView) view.findViewById(R.id.two_result_winner_text_view)).setText(
                winner == null ? getString(R.string.result_draw) : getString(R.string.result_winner, winner));

        view.findViewById(R.id.two_result_to_menu_button).setOnClickListener(v -> ((AppCompatActivity) activity).onBackPressed());
        view.findViewById(R.id.two_result_play_again_button).setOnClickListener(v -> activity.twoPlayersPlayAgain(firstName, secondName));

        // The rate banner is asked for here only when PreferencesUtils reports it due.
        if (PreferencesUtils.needToShowRateRequestTwoPlayers())
            ((MainActivity) getActivity()).showRateRequest();
    }

    private void setPlayer(int nameId, int wordId, int timeId, String name, String word, int time) {
        ((TextView) getView().findViewById(nameId)).setText(name);
        ((TextView) getView().findViewById(wordId)).setText(word);
        ((TextView) getView().findViewById(timeId)).setText(
                time == -1 ? getString(R.string.result_lost) : StringUtils.getTimeFormat(time));
    }

    /**
     * A guessed word beats a lost one; of two guessed words the shorter time wins. Null is a draw.
     */
    private String getWinner() {
        // Worked cases: 40 and -1 gives the first name; -1 and 30 fails the second test, so the
        // second name wins; 30 and 30, or -1 and -1, is a draw.
        if (firstTime == secondTime)
            return null;
        if (secondTime == -1 || (firstTime != -1 && firstTime < secondTime))
            return firstName;
        return secondName;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("one_name", firstName);
        outState.putString("one_word", firstWord);
        outState.putInt("one_time", firstTime);
        outState.putString("two_name", secondName);
        outState.putString("two_word", secondWord);
        outState.putInt("two_time", secondTime);
    }
}
