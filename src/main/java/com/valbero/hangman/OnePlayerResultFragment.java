/*
 * Shows the result of a one-player game: the category, the word, the elapsed time on a win, and
 * the best word and time stored for that category. Arguments supply the category, word, time and
 * complexity, and a missing time reads as -1, which means a loss. Saved instance state restores
 * the same four values after recreation. onViewCreated finds the views, fills them through
 * setInfo, which also records a new best time, then wires the menu and play-again buttons and,
 * after a win, may ask for a rating.
 */
package com.valbero.hangman;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class OnePlayerResultFragment extends Fragment
{
    ActivityEventInterface activity;

    ImageView hangman;
    TextView categoryTextView;
    TextView goodJobTextView;

    TextView currentWordTextView;
    TextView currentTimeTextView;

    TextView bestWordTextView;
    TextView bestTimeTextView;

    Button toMenuButton;
    Button playAgainButton;

    int categoryId;
    int complexity;
    String word;
    int time;

    boolean won;

    @Override
    public void setArguments(Bundle args) {
        // A time of -1, the default when the key is absent, marks a lost game for setInfo.
        categoryId = args.getInt("category");
        word = args.getString("word");
        time = args.getInt("time",-1);
        complexity = args.getInt("comp");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_one_player_result,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Saved values take precedence over the arguments, so a recreated fragment shows the same
        // result.
        if(savedInstanceState != null){
            time = savedInstanceState.getInt("time");
            word = savedInstanceState.getString("word");
            categoryId = savedInstanceState.getInt("category");
            complexity = savedInstanceState.getInt("comp");
        }

        // setInfo must run before checkAppRateRequest because it sets won.
        initializeViews();
        setInfo();
        initializeButtons();

        checkAppRateRequest();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // won is not stored because setInfo recomputes it from time.
        outState.putInt("time",time);
        outState.putString("word",word);
        outState.putInt("category",categoryId);
        outState.putInt("comp",complexity);
    }

    private void checkAppRateRequest(){
        // Only a win can trigger the rate request, and PreferencesUtils decides whether one is
        // due.
        if(won && PreferencesUtils.needToShowRateRequestOnePlayer()){
            ((MainActivity)getActivity()).showRateRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hangman != null)
            hangman.setImageDrawable(null);
    }

    public void initializeViews(){
        activity = (ActivityEventInterface)getActivity();

        hangman = getView().findViewById(R.id.result_stick_man_image_view);
        hangman.setMaxHeight(SizeUtils.getMaxHeightStickManResults());
        hangman.setMinimumHeight(SizeUtils.getMinHeightStickManResults());
        categoryTextView = getView().findViewById(R.id.result_category_text_view);

        goodJobTextView = getView().findViewById(R.id.result_good_job_text_view);

        currentWordTextView = getView().findViewById(R.id.result_current_word_text_view);
        currentTimeTextView = getView().findViewById(R.id.result_current_time_text_view);

        bestWordTextView = getView().findViewById(R.id.result_best_word_text_view);
        bestTimeTextView = getView().findViewById(R.id.result_best_time_text_view);

        toMenuButton = getView().findViewById(R.id.result_to_menu_button);
        playAgainButton = getView().findViewById(R.id.result_play_again_button);
    }

    public void setInfo(){
        categoryTextView.setText(StringUtils.getCategoriesTitles()[categoryId]);

        currentWordTextView.setText(word);
        // Any time other than -1, for example 42, counts as a win and is formatted by
        // getTimeFormat.
        won = time != -1;
        if(won){
            goodJobTextView.setText(R.string.result_good_job);

            hangman.setImageResource(R.drawable.won);
            currentTimeTextView.setText(StringUtils.getTimeFormat(time));
            VectorDrawableCompat timeIcon = VectorDrawableCompat.create(getResources(),R.drawable.time,getActivity().getTheme());
            currentTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(timeIcon,null,null,null);

            VectorDrawableCompat highscoreIcon = VectorDrawableCompat.create(getResources(),R.drawable.highscore,getActivity().getTheme());
            bestTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(highscoreIcon,null,null,null);
            // checking if this is a new best time
            if(PreferencesUtils.isBestTime(categoryId,time)){
                PreferencesUtils.setBestInCategory(categoryId,word,time);
                bestWordTextView.setText(word);
                bestTimeTextView.setText(StringUtils.getTimeFormat(time));
            } else {
                bestWordTextView.setText(PreferencesUtils.getBestWordInCategory(categoryId));
                bestTimeTextView.setText(StringUtils.getTimeFormat(PreferencesUtils.getBestTimeInCategory(categoryId)));
            }
        } else {
            goodJobTextView.setText(R.string.result_game_over);

            // A maximum height of 0 collapses the time line, since a lost game has no time to
            // show.
            currentTimeTextView.setMaxHeight(0);
            hangman.setImageResource(R.drawable.lost);
            // check if there are any previous best times
            if(PreferencesUtils.getBestTimeInCategory(categoryId) != -1){
                bestWordTextView.setText(PreferencesUtils.getBestWordInCategory(categoryId));

                VectorDrawableCompat highscoreIcon = VectorDrawableCompat.create(getResources(),R.drawable.highscore,getActivity().getTheme());
                bestTimeTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(highscoreIcon,null,null,null);
                bestTimeTextView.setText(StringUtils.getTimeFormat(PreferencesUtils.getBestTimeInCategory(categoryId)));
            }
        }
    }

    public void initializeButtons(){
        // To-menu goes through the activity's back handling rather than swapping fragments here.
        // Play-again starts a new game with the same category and complexity, passing false where
        // the main menu passes true.
        toMenuButton.setOnClickListener(view -> ((AppCompatActivity)activity).onBackPressed());
        playAgainButton.setOnClickListener(view -> activity.startGame(categoryId,complexity,false));
    }
}
