// Stand-in for Google Mobile Ads' rewarded video (not served by any registry here). It keeps the
// SDK's protocol: loadAd reports loaded, or failed when no app or ad unit id is set, later on the
// main looper to the listener set at that time; show() plays a loaded ad through that listener
// (opened, started, rewarded, completed, closed) and uses it up. No video is shown.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String applicationId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        boolean valid = !TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(adUnitId);
        handler.post(() -> {
            loaded = valid;
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoAdClosed();
        });
    }
}
