package com.valbero.hangman;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

/**
 * The banner asking to rate the game. Its context must be the MainActivity that shows it.
 */
public class RateView extends LinearLayout {
    public RateView(Context context) {
        super(context);
        initialize();
    }

    public void initialize() {
        inflate(getContext(), R.layout.rate_view_layout, this);
        findViewById(R.id.rate_button).setOnClickListener(view -> {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getContext().getPackageName())));
            } catch (ActivityNotFoundException e) {
                // No store on this device: the request is still answered.
            }
            neverShow();
        });
        findViewById(R.id.rate_later_button).setOnClickListener(view -> close());
        findViewById(R.id.rate_never_button).setOnClickListener(view -> neverShow());
    }

    private void neverShow() {
        PreferencesUtils.neverShowRateRequest();
        close();
    }

    private void close() {
        ((MainActivity) getContext()).closeRateView();
    }
}
