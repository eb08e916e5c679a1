/*
 * Hosts every screen in one frame layout. Each navigation callback packs its values into a Bundle,
 * builds the target fragment and swaps it in with a slide. One rewarded video ad instance is kept
 * loading. showAdAndStartGame attaches a listener that starts the one-player game only after a
 * reward, then restores a default listener and requests the next ad. The flags rewarded,
 * loadingFailed and waiting are shared by these listeners. A rate banner can slide in over the
 * content and is slid out again on every screen change.
 */
package com.valbero.hangman;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity implements ActivityEventInterface {

    RelativeLayout mainLayout;
    FragmentManager manager;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Set by onRewarded and read in onRewardedVideoAdClosed, carrying the reward from one ad
     * callback to the next.
     */
    boolean rewarded = false;
    /**
     * Set by whichever listener sees a load failure; showAdAndStartGame reads it to decide whether
     * to request a new ad.
     */
    boolean loadingFailed = false;
    /**
     * True while a tap on the ad offer is still waiting for an ad to load; cleared once that
     * pending ad is shown.
     */
    boolean waiting = true;
    /**
     * The banner now on screen, or null; closeRateView sets it to null when the slide-out ends.
     */
    RateView rateView;
    /**
     * Built once and reused, so every restore puts back the same listener.
     */
    private RewardedVideoAdListener defaultListener;

    @Override
    public void onBackPressed() {
        // Back is routed by the current screen: the main screen handles it itself, a running game
        // asks for confirmation, and a result screen returns to the main screen with a backward
        // slide. super is never called here, so the system default of closing the activity does
        // not run.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
        if (fragment instanceof MainFragment)
            ((MainFragment)fragment).onBackPressed();
        else if (fragment instanceof PlayFragment) {
            // Once the game has ended, back is ignored on the play screen.
            if (!((PlayFragment) fragment).ended)
                showConfirmationDialog();
        } else if (fragment instanceof OnePlayerResultFragment) {
            changeFragment(new MainFragment(), false);
        } else if (fragment instanceof TwoPlayersResultFragment) {
            changeFragment(new MainFragment(), false);
        }
    }

    private void showConfirmationDialog() {
        GameDialog gameDialog = new GameDialog(this);
        // A transparent window background leaves only the dialog layout's own background visible.
        gameDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // show() must come first: it runs the dialog's onCreate, which finds the quit button that
        // the next call sets a listener on.
        gameDialog.show();
        gameDialog.setQuitOnClickListener(view -> {
            gameDialog.dismiss();
            changeFragment(new MainFragment(), false);
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting and the ads SDK are set up before the first ad request below.
        Fabric.with(this, new Crashlytics());
        MobileAds.initialize(this, getString(R.string.ad_mob_app_id));
        setContentView(R.layout.activity_main);
        mainLayout = findViewById(R.id.main_layout);
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The default listener is attached before the first load, so a startup load failure is
        // recorded in loadingFailed.
        setDefaultListener();
        loadRewardedVideoAd();
        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // On first launch the main screen is shown; after recreation, the fragment saved under
        // "fragment" in onSaveInstanceState is put back instead.
        transaction.replace(R.id.main_frame_layout, savedInstanceState == null ? new MainFragment()
                : getSupportFragmentManager()
                .getFragment(savedInstanceState, "fragment"));
        transaction.commit();
    }

    /**
     * Fills the single shared ad instance; the outcome goes to whichever listener is attached when
     * it arrives.
     */
    private void loadRewardedVideoAd() {
        String id = getString(R.string.ad_mob_rewarded_video_id);
        rewardedVideoAd.loadAd(id, new AdRequest.Builder().build());
    }

    @Override
    public void startGame(int category, int comp, boolean rewarded) {
        // rewarded only picks the slide direction here: true after an ad slides forward, false
        // slides backward.
        PlayFragment playFragment = new PlayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("one_player", true);
        bundle.putInt("comp", comp);
        bundle.putInt("category", category);
        playFragment.setArguments(bundle);
        changeFragment(playFragment, rewarded);
    }

    @Override
    public void startGame(String firstName, String firstWord, String secondName, String secondWord) {
        PlayFragment playFragment = new PlayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("one_player", false);
        bundle.putBoolean("first_player", true);
        bundle.putString("one_name", firstName);
        bundle.putString("one_word", firstWord);
        bundle.putString("two_name", secondName);
        bundle.putString("two_word", secondWord);
        playFragment.setArguments(bundle);
        changeFragment(playFragment, true);
    }

    @Override
    public void nextPlayer(String firstName, String firstWord, int firstTime, String secondName, String secondWord) {
        PlayFragment playFragment = new PlayFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("one_player", false);
        bundle.putBoolean("first_player", false);
        bundle.putString("one_name", firstName);
        bundle.putString("one_word", firstWord);
        bundle.putString("two_name", secondName);
        bundle.putString("two_word", secondWord);
        bundle.putInt("one_time", firstTime);
        playFragment.setArguments(bundle);
        changeFragment(playFragment, true);
    }

    @Override
    public void onePlayerResult(int category, int comp, String word, int time) {
        OnePlayerResultFragment resultFragment = new OnePlayerResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putString("word", word);
        bundle.putInt("time", time);
        bundle.putInt("comp", comp);
        resultFragment.setArguments(bundle);
        changeFragment(resultFragment, true);
    }

    @Override
    public void twoPlayersResult(String firstName, String firstWord, int firstTime, String secondName, String secondWord, int secondTime) {
        TwoPlayersResultFragment fragment = new TwoPlayersResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("one_player", false);
        bundle.putBoolean("first_player", false);
        bundle.putString("one_name", firstName);
        bundle.putString("one_word", firstWord);
        bundle.putString("two_name", secondName);
        bundle.putString("two_word", secondWord);
        bundle.putInt("one_time", firstTime);
        bundle.putInt("two_time", secondTime);
        fragment.setArguments(bundle);
        changeFragment(fragment, true);
    }

    /**
     * setCustomAnimations takes enter, exit, popEnter and popExit in that order. Forward brings
     * the new screen in from the right and pushes the old one out to the left, and backward
     * mirrors this. Nothing is added to the back stack, so the pop pair is not used by these
     * transactions.
     */
    public void changeFragment(Fragment fragment, boolean forward) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (forward)
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        else
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.replace(R.id.main_frame_layout, fragment);
        transaction.commit();
        // A rate banner still attached to the layout is slid away whenever the screen changes.
        if (rateView != null && rateView.getParent() != null)
            closeRateView();
    }

    @Override
    public void twoPlayersPlayAgain(String firstName, String secondName) {
        MainFragment mainFragment = new MainFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("two_pa", true);
        bundle.putString("one_name", firstName);
        bundle.putString("two_name", secondName);
        mainFragment.setArguments(bundle);
        changeFragment(mainFragment, false);
    }

    @Override
    public void showAdAndStartGame(int category, int comp) {
        // Marks this tap as waiting, so an ad that loads later is shown for it.
        waiting = true;
        // There are two paths: an already loaded ad is shown now; otherwise a listener is attached
        // that shows the ad as soon as it loads. Either way, the game starts only from the close
        // callback after onRewarded has fired.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {

                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // The toast and the game come only if onRewarded fired before the ad closed. The
                    // flag is reset so the next ad starts clean, and the game uses the reward up.
                    if (rewarded) {
                        Toast.makeText(getApplicationContext(), getString(R.string.rewarded), Toast.LENGTH_SHORT).show();
                        rewarded = false;
                        PreferencesUtils.rewardPlayer(false);
                        startGame(category, comp, true);
                    }
                    // Putting back the default listener keeps this one from starting another game
                    // on a later ad; the next ad is then requested at once.
                    setDefaultListener();
                    loadRewardedVideoAd();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // The reward goes to preferences right away and is cleared again on close,
                    // just before the game starts.
                    PreferencesUtils.rewardPlayer(true);
                    rewarded = true;
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    // In this path a load failure only sets the flag, with no message to the
                    // player.
                    loadingFailed = true;
                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
            rewardedVideoAd.show();
        } else {
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    // Shows the ad once, only for the tap that set waiting; clearing the flag
                    // keeps another load from popping up a second ad.
                    if (waiting) {
                        rewardedVideoAd.show();
                        waiting = false;
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (rewarded) {
                        Toast.makeText(getApplicationContext(), getString(R.string.rewarded), Toast.LENGTH_SHORT).show();
                        rewarded = false;
                        PreferencesUtils.rewardPlayer(false);
                        startGame(category, comp, true);
                    }
                    setDefaultListener();
                    loadRewardedVideoAd();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    PreferencesUtils.rewardPlayer(true);
                    rewarded = true;
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    // Unlike the already-loaded path, a failure here tells the player the ad could
                    // not be loaded.
                    Toast.makeText(getApplicationContext(), getString(R.string.can_not_load), Toast.LENGTH_LONG).show();
                    loadingFailed = true;
                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
            // After a failed load nothing may be pending, so a new request is made with this
            // listener attached; otherwise the load already in flight reaches it. Example: the
            // startup load fails and the default listener sets loadingFailed. A tap then finds no
            // ad, attaches this listener, shows the loading toast and reloads.
            // onRewardedVideoAdLoaded sees waiting true and shows the ad.
            if (loadingFailed) {
                Toast.makeText(this, getString(R.string.ad_is_loading), Toast.LENGTH_LONG).show();
                loadRewardedVideoAd();
            }
        }
    }

    /**
     * The default listener ignores rewards and closes, so an ad starts no game unless
     * showAdAndStartGame has attached its own listener; it only records load failures.
     */
    public void setDefaultListener() {
        if (defaultListener == null) defaultListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                loadingFailed = true;
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        };
        rewardedVideoAd.setRewardedVideoAdListener(defaultListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current screen under "fragment" so onCreate can restore it after recreation.
        getSupportFragmentManager().putFragment(outState, "fragment",
                getSupportFragmentManager().findFragmentById(R.id.main_frame_layout));
    }

    public void showRateRequest() {
        // Full width, wrap-content height, pinned to the top of the main layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Each call makes a new banner, and rateView refers only to the latest one.
        rateView = new RateView(MainActivity.this);
        mainLayout.addView(rateView);
        rateView.setLayoutParams(layoutParams);
        // Kept off screen to the right until the animator starts. The animation runs from minus
        // one screen width to 0, so the banner slides in from the left, and the overshoot carries
        // it a little past 0 before it settles. For example, with a width of 1080 it moves from
        // -1080 to 0 over 1000 ms.
        rateView.setTranslationX(SizeUtils.getScreenWidth());
        ObjectAnimator animator = ObjectAnimator.ofFloat(rateView, "translationX", SizeUtils.getScreenWidth() * -1, 0);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(1000);
        animator.start();
    }

    public void closeRateView() {
        // Slides the banner out to the left over one second, and the anticipate interpolator first
        // nudges it slightly right.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rateView, "translationX", 0, SizeUtils.getScreenWidth() * -1);
        animator.setInterpolator(new AnticipateInterpolator());
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The banner is removed and the field cleared only when the slide ends, so until
                // then rateView is non-null and still attached.
                mainLayout.removeView(rateView);
                rateView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }
}
