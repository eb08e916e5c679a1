/*
 * Drives the start screen: a looping stick-man animation above a shared scene root that switches
 * between a mode-choice scene, a one-player scene with a category list and complexity bar, and a
 * two-player scene entered twice in a row, once for each player. The listeners built in
 * initializeListeners move between scenes with TransitionManager. Each scene's enter action
 * rewires the newly inflated buttons and fields to those listeners. Fields such as onePlayer,
 * firstPlayerChoose, inMenu and the first player's name and word carry state across scenes until
 * play passes everything to the host activity through startGame or showAdAndStartGame. Play-again
 * arguments reopen the two-player flow with both names prefilled.
 */
package com.valbero.hangman;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public class MainFragment extends Fragment {

    /**
     * Host activity, cast in onViewCreated; the cast throws ClassCastException if the activity
     * does not implement ActivityEventInterface.
     */
    ActivityEventInterface activity;

    ImageView hangman;
    Button onePlayerButton;
    Button twoPlayersButton;
    Button backButton;
    Button playButton;
    LinearLayout categoriesLayout;
    SeekBar complexitySeekBar;
    EditText playerNameEditText;
    EditText playerWordEditText;

    /**
     * All three scenes share one root, and entering a scene replaces the root's content with that
     * scene's layout, so views must be looked up again after each transition.
     */
    Scene startingScene;
    Scene onePlayerScene;
    Scene twoPlayerScene;
    // launched after first user enters his nickname and word
    Runnable twoPlayersSecond;
    // launched after the second one and when app is started
    Runnable twoPlayersFirst;

    // index value of the currently selected category
    int selectedCategory = 0;
    /**
     * Set by whichever mode button was pressed; the back and play listeners branch on it to tell
     * the two flows apart.
     */
    boolean onePlayer;
    // used to differentiate the two runnables for the two player scene
    boolean firstPlayerChoose = true;
    // true while the mode selection menu is shown
    boolean inMenu = true;
    // showing that the user came from a "Play Again" after a two players game
    boolean twoPlayersPlayAgain;
    // names of the players that will be passed between the two players if a "Play Again" is requested
    String paFirstName;
    String paSecondName;

    /**
     * Each listener is built once and then attached to the views of every newly entered scene, so
     * one instance serves all entries.
     */
    View.OnClickListener modeOnClickListener;
    View.OnClickListener nextOnClickListener;
    View.OnClickListener playOnClickListener;
    View.OnClickListener backOnClickListener;
    View.OnClickListener categoryOnClickListener;
    ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    /**
     * Kept between the two halves of the two-player flow: written by the next listener and read
     * when the second player presses play.
     */
    String firstPlayerName;
    String firstPlayerWord;

    /**
     * The flag defaults to false when absent, so a normal start skips the two-player shortcut, and
     * the names are read only when the flag is set.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        // Kept by Fragment, so a recreated fragment gets them again.
        super.setArguments(args);
        if(args == null)
            return;
        twoPlayersPlayAgain = args.getBoolean("two_pa",false);
        if(twoPlayersPlayAgain) {
            paFirstName = args.getString("one_name");
            paSecondName = args.getString("two_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the views must be found before listeners are attached to them, and the
        // listeners must exist before any scene enter action hands them out.
        activity = (ActivityEventInterface) getActivity();
        initializeUI();
        initializeListeners();
        initializeStages();
        // The programmatic click runs the normal mode listener, so the play-again path lands in
        // the first player's two-player form with the name already filled in.
        if(twoPlayersPlayAgain)
            twoPlayersButton.performClick();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the category scroll listener, whose lambda holds the category views and the
        // scroll view of this layout.
        getView().getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the drawable releases the running stick-man animation from the image view.
        if (hangman != null)
            hangman.setImageDrawable(null);
    }

    public void initializeStages(){
        // The container that each scene's layout is inflated into on entry.
        ViewGroup sceneRoot = getView().findViewById(R.id.scene_root);

        startingScene = Scene.getSceneForLayout(sceneRoot, R.layout.choose_mode_stage,getContext());
        onePlayerScene = Scene.getSceneForLayout(sceneRoot, R.layout.one_player_stage,getContext());
        twoPlayerScene = Scene.getSceneForLayout(sceneRoot, R.layout.two_players_stage,getContext());

        // Enter actions run after the scene's layout is in the root, so the lookups and listener
        // assignments are repeated on every entry.
        startingScene.setEnterAction(() -> {
            ViewGroup root = startingScene.getSceneRoot();

            Button onePlayerButton = root.findViewById(R.id.one_player_button);
            Button twoPlayerButton = root.findViewById(R.id.two_player_button);

            onePlayerButton.setOnClickListener(modeOnClickListener);
            twoPlayerButton.setOnClickListener(modeOnClickListener);
        });

        onePlayerScene.setEnterAction(() -> {
            ViewGroup root = onePlayerScene.getSceneRoot();

            // intializing views
            Button playButton = root.findViewById(R.id.play_button);
            playButton.setText(R.string.navigation_button_play);
            playButton.setOnClickListener(playOnClickListener);
            root.findViewById(R.id.back_button).setOnClickListener(backOnClickListener);
            // Rebuilds the category list on each entry and resets the selection to the first
            // category.
            addCategoriesAndComplexity();
            complexitySeekBar = getView().findViewById(R.id.complexity_seek_bar);
        });

        twoPlayersSecond = () -> {
            ViewGroup root = twoPlayerScene.getSceneRoot();

            // intializing views
            TextView headerTextView = root.findViewById(R.id.two_players_header);
            headerTextView.setText(R.string.player_two);
            Button playButton = root.findViewById(R.id.play_button);
            playButton.setText(R.string.navigation_button_play);
            playButton.setOnClickListener(playOnClickListener);
            root.findViewById(R.id.back_button).setOnClickListener(backOnClickListener);
            playerNameEditText = getView().findViewById(R.id.player_name_edit_text);
            playerWordEditText = getView().findViewById(R.id.player_word_edit_text);
            // in case they hit the "Play Again"
            if(twoPlayersPlayAgain){
                playerNameEditText.setText(paSecondName);
            }
        };
        twoPlayersFirst = () -> {
            ViewGroup root = twoPlayerScene.getSceneRoot();

            // intializing views
            TextView headerTextView = root.findViewById(R.id.two_players_header);
            headerTextView.setText(R.string.player_one);
            Button playButton = root.findViewById(R.id.play_button);
            playButton.setText(R.string.navigation_button_next);
            playButton.setOnClickListener(nextOnClickListener);
            root.findViewById(R.id.back_button).setOnClickListener(backOnClickListener);
            // Swapping the enter action here means the next entry of this same scene, triggered by
            // the next button, sets up the second player's form; the back listener restores
            // twoPlayersFirst.
            twoPlayerScene.setEnterAction(twoPlayersSecond);
            playerNameEditText = getView().findViewById(R.id.player_name_edit_text);
            playerWordEditText = getView().findViewById(R.id.player_word_edit_text);
            // in case they hit the "Play Again"
            if(twoPlayersPlayAgain){
                playerNameEditText.setText(paFirstName);
            }
        };

        // The first entry of the two-player scene always sets up player one's form.
        twoPlayerScene.setEnterAction(twoPlayersFirst);

        // Tracks the selection by child index in categoriesLayout. Example: with index 0 selected,
        // tapping the third child deselects child 0, selects the tapped view and stores 2.
        categoryOnClickListener = view-> {
            // selecting the clicked category
            ((CategoryView)categoriesLayout.getChildAt(selectedCategory)).deselect();
            ((CategoryView)view).select();
            // remembering the selected index
            selectedCategory = categoriesLayout.indexOfChild(view);
        };
    }

    /**
     * Looks up views of the starting layout and starts the stick-man animation; the cast requires
     * the image's drawable to be an AnimationDrawable.
     */
    public void initializeUI(){
        // animated stick man
        hangman = getView().findViewById(R.id.hangman_animation_drawable);
        hangman.setMaxHeight(SizeUtils.getMaxHeightStickManStartPage());
        hangman.setMinimumHeight(SizeUtils.getMinHeightStickManStartPage());
        ((AnimationDrawable)hangman.getDrawable()).start();

        // buttons
        onePlayerButton = getView().findViewById(R.id.one_player_button);
        twoPlayersButton = getView().findViewById(R.id.two_player_button);

        backButton = getView().findViewById(R.id.back_button);
        playButton = getView().findViewById(R.id.play_button);
    }

    public void initializeListeners(){
        // The pressed button's id picks the mode: the one-player button gives true, and any other
        // button gives false and the two-player scene.
        modeOnClickListener = view -> {
            onePlayer = (view.getId() == R.id.one_player_button);
            TransitionManager.go(onePlayer ? onePlayerScene : twoPlayerScene);
            //change to not-in-menu state
            inMenu = false;
        };

        backOnClickListener = view -> {
            // Leaving the two-player flow from either half restores the player-one enter action.
            // In one-player mode the waiting flag is cleared and INVISIBLE category views are
            // removed; after each removal the index steps back because the following children
            // shift down one place.
            if(!onePlayer){
                firstPlayerChoose = true;
                twoPlayerScene.setEnterAction(twoPlayersFirst);
            } else {
                ((MainActivity)getActivity()).waiting = false;

                // removing hidden categories
                for(int i = 0; i < categoriesLayout.getChildCount();i++)
                    if(categoriesLayout.getChildAt(i).getVisibility() == View.INVISIBLE)
                        categoriesLayout.removeViewAt(i--);
            }
            // go back to in-menu state
            inMenu = true;
            // Clearing the play-again flag stops later two-player entries from prefilling the old
            // names.
            twoPlayersPlayAgain = false;

            TransitionManager.go(startingScene);
        };

        nextOnClickListener = view -> {
            // The word is normalised by normalizeGameWord before it is validated and stored.
            firstPlayerWord = StringUtils.normalizeGameWord(playerWordEditText.getText().toString());
            // reminding the user that they have to enter a word and not an empty string
            if (!checkWordInput(firstPlayerWord))
                return;

            firstPlayerName = playerNameEditText.getText().toString();
            // in case the am too lazy to enter a nickname
            if (firstPlayerName.isEmpty())
                firstPlayerName = getString(R.string.player_one);

            // The flag changes before the same scene is re-entered, and the scene's enter action
            // now configures player two.
            firstPlayerChoose = false;
            TransitionManager.go(twoPlayerScene);
        };

        // Two-player mode starts the game with both names and words; one-player mode uses the
        // selected category index and the complexity bar's current progress.
        playOnClickListener = view -> {
            if(!onePlayer){
                // The second player's word goes through the same normalisation and checks as the
                // first player's.
                String word = StringUtils.normalizeGameWord(playerWordEditText.getText().toString());

                if (!checkWordInput(word))
                    return;

                String name = playerNameEditText.getText().toString();
                // in case the am too lazy to enter a nickname
                if (name.isEmpty())
                    name = getString(R.string.player_two);

                activity.startGame(firstPlayerName,firstPlayerWord,name,word);
            } else {
                ((MainActivity)getActivity()).waiting = false;
                // starting the game
                if(StringUtils.isCategoryWithAd(selectedCategory)) {
                    // check if player was previously rewarded
                    if(PreferencesUtils.isPlayerRewarded()) {
                        // A stored reward is cleared, so it covers only this game, which then
                        // starts directly instead of going through showAdAndStartGame.
                        PreferencesUtils.rewardPlayer(false);
                        activity.startGame(selectedCategory,complexitySeekBar.getProgress(),true);
                    } else {
                        // check if the watch-ad dialog should be shown
                        if (PreferencesUtils.showWatchAdDialog()) {
                            // The dialog gets a transparent window background. Its play button
                            // dismisses it and then shows the ad before the game, while cancel
                            // only dismisses it.
                            WatchAdDialog dialog = new WatchAdDialog(getActivity());
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                            dialog.setPlayOnClickListener(view1 -> {
                                dialog.checkNeverShowAgainAndDismiss();
                                activity.showAdAndStartGame(selectedCategory,complexitySeekBar.getProgress());
                            });
                            dialog.setCancelOnClickListener(view1 -> dialog.checkNeverShowAgainAndDismiss());
                        } else {
                            // dialog disabled, show the ad directly
                            activity.showAdAndStartGame(selectedCategory,complexitySeekBar.getProgress());
                        }
                    }
                } else
                    activity.startGame(selectedCategory,complexitySeekBar.getProgress(),true);
            }
        };

        // Only the buttons of the initial layout are wired here; copies inflated by later entries
        // of the starting scene get the same listener from its enter action.
        onePlayerButton.setOnClickListener(modeOnClickListener);

        twoPlayersButton.setOnClickListener(modeOnClickListener);
    }

    /**
     * Returns true only for VERIFIED. Any other result shows the matching error on the word's
     * input layout and returns false; a result the switch does not name leaves the layout
     * unchanged.
     */
    private boolean checkWordInput(String word){
        StringUtils.InputError error = StringUtils.verifyGameWord(getActivity(), word);
        if(error == StringUtils.InputError.VERIFIED)
            return true;


        TextInputLayout layout = getView().findViewById(R.id.player_word_text_input_layout);
        switch (error){
            case EMPTY_WORD:
                layout.setError(getString(R.string.word_empty_input_error));
                break;
            case NOT_IN_ALPHABET:
                layout.setError(getString(R.string.word_format_input_error));
                break;
            case TOO_MANY_SYMBOLS:
                // The length message is formatted with the maximum letter count from SizeUtils.
                layout.setError(getString(R.string.word_length_input_error
                        , SizeUtils.getMaxGameWordLettersCount()));
                break;
        }
        return false;
    }

    /**
     * From the menu, back closes the activity; otherwise it clicks the current scene's back
     * button, so the same state reset runs as for a tap.
     */
    public void onBackPressed(){
        if(inMenu)
            getActivity().finish();
        else
            getView().findViewById(R.id.back_button).performClick();
    }

    /**
     * Creates one CategoryView per title, so cViews[i] holds title i, and each view shares the
     * single category click listener.
     */
    public void addCategoriesAndComplexity() {
        categoriesLayout = getView().findViewById(R.id.categories_linear_layout);

        String[] categoriesTitles = StringUtils.getCategoriesTitles();
        CategoryView[] cViews = new CategoryView[categoriesTitles.length];

        for(int i = 0; i < cViews.length; i++){
            CategoryView curCategory = new CategoryView(getContext());
            curCategory.setText(categoriesTitles[i]);
            cViews[i] = curCategory;
            curCategory.setOnClickListener(categoryOnClickListener);
            // adding category to list
            categoriesLayout.addView(curCategory);
        }

        // Marks the views at the indices StringUtils lists as ad categories.
        selectCategoriesWithAds(cViews);

        // selecting the first category since there should always be a selected category
        selectedCategory = 0;
        cViews[selectedCategory].select();

        final ScrollView scrollView = getView().findViewById(R.id.categories_scroll_view);

        // The first visibility pass is posted to run after layout, when the category views have
        // real positions and heights; before layout their heights are zero.
        setScrollViewListener(scrollView,cViews);

        cViews[0].post(()->
                showHideViewsInScrollView(cViews,scrollView));
    }

    public void selectCategoriesWithAds(CategoryView[] cViews){
        for(int index : StringUtils.getCategoriesWithAd())
            cViews[index].setAd();
    }

    public void setScrollViewListener(ScrollView scrollView, View[] views){
        // Reruns the visibility pass on every scroll of the category list. The window's observer
        // keeps listeners, so the one of an earlier entry goes first.
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        scrollChangedListener = ()-> showHideViewsInScrollView(views,scrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    /**
     * A child counts as visible only when it lies wholly inside the scroll view's drawing rect,
     * which follows the scroll offset. Example: with a rect from 100 to 500, a child at y 450 with
     * height 80 ends at 530, past the bottom, so it is reported as not visible.
     */
    public boolean isViewVisible(View child,ScrollView parent) {
        Rect bounds = new Rect();
        parent.getDrawingRect(bounds);

        float childTop = child.getY();
        float childBottom = childTop + child.getHeight();

        return !(bounds.top > childTop || bounds.bottom < childBottom);
    }

    /**
     * Partly shown categories become INVISIBLE, which keeps their space in the layout; the back
     * listener later removes these views.
     */
    public void showHideViewsInScrollView(View[] cViews, ScrollView scrollView){
        for(View categoryView : cViews){
            if(isViewVisible(categoryView,scrollView))
                categoryView.setVisibility(View.VISIBLE);
            else
                categoryView.setVisibility(View.INVISIBLE);
        }
    }
}
