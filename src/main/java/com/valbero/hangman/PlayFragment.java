/*
 * Runs one round of hangman: a row of slots for the hidden word, an on-screen alphabet, a gallows
 * picture and an elapsed-time counter, with the outcome reported to the host activity.
 * setArguments sets up the round, and onViewCreated either starts it fresh or rebuilds it from the
 * saved bundle. initializeComponents must run before initializeWord and initializeAlphabet,
 * because it sets the sizes and the click listener they use. A press either reveals matching slots
 * through showAll or advances the picture; a finished word or the last picture leads to next(),
 * which stops the timer and posts the result call. The fields word, wordState, pressedLetters,
 * level, seconds and ended carry the round and are saved and restored.
 */
package com.valbero.hangman;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PlayFragment extends Fragment {

    private static final String GAME_ENDED = "ge";
    private static final String HANGMAN_LEVEL = "hl";
    private static final String WORD = "w";
    private static final String PRESSED_LETTERS = "pl";

    /**
     * Gallows pictures indexed by level; slot 0 holds no drawable, and reaching the last index
     * ends the round as lost.
     */
    private static final int[] playDrawables = new int[]{
            0, R.drawable.g0, R.drawable.g1, R.drawable.g2, R.drawable.g3, R.drawable.g4, R.drawable.g5, R.drawable.g6,
            R.drawable.g7, R.drawable.g8, R.drawable.g9,R.drawable.g10
    };

    /**
     * Milliseconds between the starts of successive flying letters in showAll.
     */
    public static final int ANIMATION_DELAY = 50;

    /**
     * Length of each letter animation; next() waits three times this (1140 ms) before reporting.
     */
    public static final int ANIMATION_DURATION = 380;


    RelativeLayout mainLayout;

    ImageView gameImageView;

    LinearLayout wordLayout;

    TextView headerTextView;

    TextView timerTextView;

    int categoryId;

    int complexity;

    boolean firstPlayer;

    String firstPlayerName;

    String secondPlayerName;

    int firstPlayerTime;

    boolean onePlayer;

    String word;

    /**
     * Letters of word still hidden, with spaces removed; empty means the word is solved.
     */
    String wordState;

    /**
     * In two-player mode, the other player's word, handed back to the activity in next().
     */
    String anotherWord;

    /**
     * Index into playDrawables; it starts at complexity plus the starting_picture offset and rises
     * by one per wrong letter.
     */
    int level;

    /**
     * Every letter pressed so far, in order; the restore path uses it to re-reveal slots and hide
     * used buttons.
     */
    String pressedLetters = "";

    /**
     * Elapsed seconds; starts at -1 because the timer's first tick comes right after start() and
     * increments before display, so the counter opens at 0.
     */
    int seconds = -1;

    CountDownTimer timer;

    /**
     * True once next() has run; it stops the timer from restarting and makes further presses only
     * discard letters.
     */
    boolean ended;

    // The delayed result that next() posts.
    Runnable result;

    ActivityEventInterface activity;

    /**
     * Slot width in pixels, used by initializeWord and as the target width in showAll.
     */
    int wordLetterWidth;

    @Override
    public void setArguments(Bundle args) {
        // In two-player mode complexity comes only from these arguments.
        onePlayer = args.getBoolean("one_player");
        // level starts equal to complexity; onViewCreated adds the picture offset when the round
        // is new.
        level = complexity = args.getInt("comp", 1);

        if (onePlayer) {
            categoryId = args.getInt("category", 0);
        } else {
            firstPlayer = args.getBoolean("first_player");
            firstPlayerName = args.getString("one_name");
            secondPlayerName = args.getString("two_name");
            // The player whose turn it is guesses the word the other player chose, so the words
            // are crossed here; only the second player's turn needs the first player's time.
            if (firstPlayer) {
                word = args.getString("two_word");
                anotherWord = args.getString("one_word");
            } else {
                word = args.getString("one_word");
                anotherWord = args.getString("two_word");
                firstPlayerTime = args.getInt("one_time");
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gameImageView != null)
            gameImageView.setImageDrawable(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // timer is created in initializeComponents, so this relies on the view having been created
        // first.
        if (!ended) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ended) {
            // Resuming continues from the current seconds value instead of zero.
            timer.start();
        } else {
            // Posts again the result that onSaveInstanceState dropped, once.
            getView().removeCallbacks(result);
            getView().postDelayed(result, ANIMATION_DURATION * 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Restored state wins over setArguments, since the fragment may have been recreated with
        // the saved bundle.
        if (savedInstanceState != null) {
            ended = savedInstanceState.getBoolean(GAME_ENDED);
            seconds = savedInstanceState.getInt("time");
            level = savedInstanceState.getInt(HANGMAN_LEVEL);
            word = savedInstanceState.getString(WORD);
            onePlayer = savedInstanceState.getBoolean("one_player");
            pressedLetters = savedInstanceState.getString(PRESSED_LETTERS);
            if (onePlayer) {
                categoryId = savedInstanceState.getInt("category");
                complexity = savedInstanceState.getInt("comp");
            } else {
                firstPlayer = savedInstanceState.getBoolean("first_player");
                firstPlayerName = savedInstanceState.getString("one_name");
                secondPlayerName = savedInstanceState.getString("two_name");
                if (firstPlayer) {
                    anotherWord = savedInstanceState.getString("one_word");
                } else {
                    firstPlayerTime = savedInstanceState.getInt("one_time");
                    anotherWord = savedInstanceState.getString("two_word");
                }
            }
        } else {
            // A new one-player round draws its word here; two-player words already came from the
            // arguments.
            if (onePlayer) {
                word = StringUtils.getNextFromCategory(getActivity(), categoryId).toUpperCase();

            }
            level += getResources().getInteger(R.integer.starting_picture);

        }
        initializeComponents();
        // wordState is set before initializeWord, which then deletes already-pressed letters from
        // it.
        wordState = word.replaceAll(" ", "");
        initializeWord(word);
        initializeAlphabet();
        // A round that had ended before recreation is finished again: an empty wordState means it
        // was won, so next() reports the time; otherwise it reports -1.
        if (ended) {
            timerTextView.setText(StringUtils.getTimeFormat(seconds));
            next(wordState.isEmpty());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // GAME_ENDED is written only when true; a missing key reads back as false.
        if (ended) {
            outState.putBoolean(GAME_ENDED, ended);
        }
        // Drops the delayed result from next(). onResume and the restore path re-post it.
        getView().removeCallbacks(result);
        outState.putInt("time", seconds);
        outState.putInt(HANGMAN_LEVEL, level);
        outState.putString(WORD, word);
        outState.putString(PRESSED_LETTERS, pressedLetters);
        outState.putBoolean("one_player", onePlayer);

        if (onePlayer) {
            outState.putInt("category", categoryId);
            outState.putInt("comp", complexity);
        } else {
            outState.putBoolean("first_player", firstPlayer);
            outState.putString("one_name", firstPlayerName);
            outState.putString("two_name", secondPlayerName);
            if (firstPlayer) {
                outState.putString("one_word", anotherWord);
            } else {
                outState.putString("two_word", anotherWord);
                outState.putInt("one_time", firstPlayerTime);
            }
        }
    }





    public void initializeComponents() {
        mainLayout = getView().findViewById(R.id.game_main_relative_layout);
        gameImageView = getView().findViewById(R.id.game_image_view);

        gameImageView.setMaxHeight(SizeUtils.getMaxHeightStickManGame());
        gameImageView.setMinimumHeight(SizeUtils.getMinHeightStickManGame());
        // Level 0 would give resource id 0 and no picture.
        gameImageView.setImageResource(playDrawables[level]);

        wordLayout = getView().findViewById(R.id.word_linear_layout);

        headerTextView = getView().findViewById(R.id.play_header_text_view);
        timerTextView = getView().findViewById(R.id.play_timer_text_view);

        activity = (ActivityEventInterface) getActivity();


        // One player sees the category title; in two-player mode the header shows the guessing
        // player's name.
        headerTextView.setText(
                onePlayer ?
                        StringUtils.getCategoryTitle(categoryId) :
                        firstPlayer ?
                                firstPlayerName : secondPlayerName
        );

         // Ticks once a second to count up; the 60-second limit only restarts the cycle.
         timer = new CountDownTimer(60000, 1000) {
            public void onTick(long milliSecondsTillFinish) {
                timerTextView.setText(StringUtils.getTimeFormat(++seconds));
            }

            public void onFinish() {
                // Restart so the elapsed time keeps counting past one minute
                start();
            }
        };

        wordLetterWidth = SizeUtils.getWordLetterWidth();
        alphabetLetterTextSize = SizeUtils.getAlphabetLetterTextSize(getActivity());
        alphabetLetterWidth = SizeUtils.getAlphabetLetterWidth(getActivity());

        // Shared by every alphabet button; created here so initializeLine can attach it.
        alphabetOnClickListener = view -> {
            // The listener is removed and the button hidden at once, so a letter cannot be counted
            // twice.
            view.setOnClickListener(null);
            view.setVisibility(View.INVISIBLE);

            if (ended) {
                // After the round ends, presses only send the letter falling away without changing
                // the score.
                removeLetter(view);
            } else {
                String letter = ((TextView) view).getText().toString();
                pressedLetters += letter;
                if (word.contains(letter)) {
                    showAll(view, letter.charAt(0));
                    // replaceAll takes a regex, which works here because each alphabet entry is
                    // one character.
                    wordState = wordState.replaceAll(letter, "");
                    if (wordState.isEmpty()) {
                        next(true);
                    }
                } else {
                    level++;

                    // With eleven entries the round is lost when level reaches 10; next() is
                    // called before the picture swap, so the final picture is still drawn.
                    if (level == playDrawables.length - 1) {
                        next(false);
                    }

                    // The decoded picture is scaled to the ImageView's current size through
                    // getResizedBitmap.
                    gameImageView.setImageBitmap(
                            getResizedBitmap(
                                    BitmapFactory.decodeResource(getResources(), playDrawables[level]),
                                    gameImageView.getWidth(),
                                    gameImageView.getHeight()
                            )
                    );

                    removeLetter(view);
                }
            }
        };
    }

    private static Bitmap decodeResource(Resources resources, int id) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (options.inSampleSize <= 32) {
            try {
                bitmap = BitmapFactory.decodeResource(resources, id, options);
                break;
            } catch (OutOfMemoryError outOfMemoryError) {
                options.inSampleSize++;
            }
        }
        return bitmap;
    }


    /**
     * Shrinks the image to fit maxWidth by maxHeight while keeping its aspect ratio, never
     * enlarging it. For a 400x300 image in a 200x200 box, width is cut to 200 and height to 150;
     * 150 already fits, so the result is 200x150.
     */
    private static Bitmap getResizedBitmap(Bitmap image, float maxWidth, float maxHeight)  {
        float bitmapRatio;
        float width = image.getWidth();
        float height = image.getHeight();
        if(width > maxWidth) {
            bitmapRatio = maxWidth / width;
            width = maxWidth;
            height = bitmapRatio * height;
        }
        if(height > maxHeight){
            bitmapRatio = maxHeight / height;
            height = maxHeight;
            width = bitmapRatio * width;
        }
        return Bitmap.createScaledBitmap(image, (int) width, (int) height, true);
    }

    private void next(final boolean isWord) {
        ended = true;
        timer.cancel();
        final int resultSeconds;
        // A win reports the elapsed seconds; a loss reports -1.
        if (isWord) {
            resultSeconds = seconds;
        } else {
            resultSeconds = -1;
        }
        // The report is delayed so the letter animations can finish; result is kept so
        // onSaveInstanceState and onResume can cancel and re-post it.
        getView().postDelayed(result = () -> {
            if (onePlayer) {
                activity.onePlayerResult(categoryId, complexity, word, resultSeconds);
            } else {
                // The first player's turn hands over to the second player with the crossed words;
                // the second player's turn reports both players' words and times.
                if (firstPlayer) {
                    activity.nextPlayer(firstPlayerName, anotherWord, resultSeconds, secondPlayerName, word);
                } else {
                    activity.twoPlayersResult(firstPlayerName, word, firstPlayerTime, secondPlayerName, anotherWord, resultSeconds);
                }
            }
        }, ANIMATION_DURATION * 3);
    }


    /**
     * Adds one slot per character of word, spaces included, so a child's index in wordLayout
     * equals its character index in word, which showAll relies on.
     */
    public void initializeWord(String word) {
        for (int i = 0; i < word.length(); i++) {
            TextView textView;
            String letter = String.valueOf(word.charAt(i));
            if (!letter.equals(" ")) {
                Context context = new ContextThemeWrapper(getActivity(), R.style.WordLetterStyle);
                textView = new TextView(context);
                // Letters pressed before recreation are shown at once and removed from wordState.
                if (pressedLetters.contains(letter)) {
                    textView.setText(letter);
                    wordState = wordState.replaceAll(letter, "");
                } else {
                    textView.setText("_");
                }
                textView.setWidth(wordLetterWidth);
            } else {
                Context context = new ContextThemeWrapper(getActivity(), R.style.WordLetterStyle);
                textView = new TextView(context);
                textView.setText(" ");
                textView.setWidth(wordLetterWidth);
            }
            wordLayout.addView(textView);
        }
    }

    int alphabetLetterWidth;

    float alphabetLetterTextSize;

    /**
     * The alphabet string is split on spaces, and each part becomes one centred row of buttons.
     */
    public void initializeAlphabet() {
        LinearLayout linearLayout = getView().findViewById(R.id.alphabet_linear_layout);
        String[] alphabet = getString(R.string.alphabet).split(" ");
        for (String aLine : alphabet) {
            linearLayout.addView(initializeLine(aLine));
        }
    }

    View.OnClickListener alphabetOnClickListener;

    public LinearLayout initializeLine(String str) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < str.length(); i++) {
            Context context = new ContextThemeWrapper(getContext(), R.style.LetterStyle);
            TextView textView = new TextView(context);
            String letter = String.valueOf(str.charAt(i));
            // Used letters keep an empty, invisible cell of the same width, so the row layout
            // stays as before.
            if (pressedLetters.contains(letter)) {
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setOnClickListener(alphabetOnClickListener);
                textView.setText(letter);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, alphabetLetterTextSize);
            textView.setWidth(alphabetLetterWidth);
            linearLayout.addView(textView);
        }
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        return linearLayout;
    }

    /**
     * Flies a copy of the pressed letter from its button to each slot in word holding c, and
     * writes c into the slot when that copy lands. For "LEVEL" and 'L' it targets indices 0 and 4,
     * started 0 and 50 ms apart.
     */
    public void showAll(final View view, final char c) {
        Rect srcRect = getBoundsOfViewInParent(view, mainLayout);
        final float padding = getResources().getDimension(R.dimen.letter_padding);
        int startX = srcRect.left;
        int startY = srcRect.top;

        int offsetInPixels = getResources().getDimensionPixelSize(R.dimen.letter_padding);


        int index = word.indexOf(c);
        int count = 0;
        while (index != -1) {
            Context context = new ContextThemeWrapper(getContext(), R.style.LetterStyle);

            final TextView tv = new TextView(context);

            mainLayout.addView(tv);

            // Copies are added to mainLayout and placed by translation, so all coordinates come
            // from getBoundsOfViewInParent against mainLayout.
            tv.setTranslationX(startX);
            tv.setTranslationY(startY);

            tv.setText(String.valueOf(c));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, alphabetLetterTextSize);
            tv.setWidth(alphabetLetterWidth);


            // index is incremented here so the indexOf at the end of the loop searches past this
            // occurrence.
            final TextView toBeReplaced = (TextView) wordLayout.getChildAt(index++);


            // The "textSize" property goes through setTextSize(float), which takes sp, so pixel
            // sizes are divided by scaledDensity.
            final float destSize = toBeReplaced.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

            Rect destRect = getBoundsOfViewInParent(toBeReplaced, mainLayout);

            float endX = destRect.left - padding;
            float endY = destRect.top - padding;

            final AnimatorSet as = new AnimatorSet();

            as.setStartDelay(ANIMATION_DELAY * count++);
            as.setInterpolator(new AnticipateOvershootInterpolator());


            ObjectAnimator animX = ObjectAnimator.ofFloat(tv, "translationX", tv.getTranslationX(), endX);
            ObjectAnimator animY = ObjectAnimator.ofFloat(tv, "translationY", tv.getTranslationY(), endY);
            ObjectAnimator scaleDown = ObjectAnimator.ofFloat(tv, "textSize", alphabetLetterTextSize / getResources().getDisplayMetrics().scaledDensity, destSize);

            // The copy grows to the slot width plus padding on both sides, matching the padding
            // subtracted from endX and endY.
            ObjectAnimator animWidth = ObjectAnimator.ofInt(tv, "width", alphabetLetterWidth, wordLetterWidth + 2 * offsetInPixels);





            as.playTogether(animX, animY, scaleDown, animWidth);
            as.setDuration(ANIMATION_DURATION);

            as.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    toBeReplaced.setText(String.valueOf(c));
                    mainLayout.removeView(tv);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            as.start();

            index = word.indexOf(c, index);
        }

    }

    /**
     * Sends a copy of the pressed letter drifting sideways by a random amount between -200 and
     * +200 pixels while it fades and bounces down to the bottom of mainLayout, then removes the
     * copy.
     */
    public void removeLetter(View view) {
        Rect srcRect = getBoundsOfViewInParent(view, mainLayout);
        int startX = srcRect.left;
        int startY = srcRect.top;

        final TextView tv = new TextView(new ContextThemeWrapper(getContext(), R.style.LetterStyle));

        mainLayout.addView(tv);
        tv.setTranslationX(startX);
        tv.setTranslationY(startY);

        tv.setText(((TextView) view).getText());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, alphabetLetterTextSize);
        tv.setWidth(alphabetLetterWidth);


        float endX = tv.getTranslationX() + (float) (Math.random() * 400 - 200);

        final AnimatorSet as = new AnimatorSet();

        as.setDuration(ANIMATION_DURATION);
        Animator animX = ObjectAnimator.ofFloat(tv, "translationX", tv.getTranslationX(), endX);
        Animator animAlpha = ObjectAnimator.ofFloat(tv, "alpha", 1f, 0f);

        animX.setInterpolator(new LinearInterpolator());
        animAlpha.setInterpolator(new DecelerateInterpolator());

        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mainLayout.removeView(tv);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });


        // The vertical target needs mainLayout's measured height, so that animator is built and
        // the set started in a posted runnable.
        tv.post(() -> {
            float endY = mainLayout.getMeasuredHeight() - SizeUtils.getAlphabetLetterHeight(getActivity());
            Animator animY = ObjectAnimator.ofFloat(tv, "translationY", tv.getTranslationY(), endY);

            animY.setInterpolator(new BounceInterpolator());
            as.playTogether(animX, animY, animAlpha);
            as.start();
        });
    }


    /**
     * Maps the view's own drawing rectangle into parent coordinates; view must be a descendant of
     * parent.
     */
    public Rect getBoundsOfViewInParent(View view, ViewGroup parent) {
        Rect bounds = new Rect();
        view.getDrawingRect(bounds);
        parent.offsetDescendantRectToMyCoords(view, bounds);
        return bounds;
    }
}
