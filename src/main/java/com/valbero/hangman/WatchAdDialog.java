/*
 * A dialog offering to play a video, with play and cancel buttons whose actions the caller
 * supplies, and a box for never showing it again.
 */
package com.valbero.hangman;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class WatchAdDialog extends Dialog {
    /**
     * All three are null until onCreate inflates the layout.
     */
    Button playButton;
    Button cancelButton;
    CheckBox neverShowAgainCheckBox;

    public WatchAdDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_ad_dialog_layout);
        playButton = findViewById(R.id.watch_ad_play_button);
        cancelButton = findViewById(R.id.watch_ad_cancel_button);
        neverShowAgainCheckBox = findViewById(R.id.watch_ad_never_show_check_box);
    }

    /**
     * Call this only after show(), which runs onCreate and so creates the buttons.
     */
    public void setPlayOnClickListener(View.OnClickListener onClickListener) {
        playButton.setOnClickListener(onClickListener);
    }

    public void setCancelOnClickListener(View.OnClickListener onClickListener) {
        cancelButton.setOnClickListener(onClickListener);
    }

    /**
     * The never-show choice is recorded only if the box is ticked; the dialog is dismissed in
     * either case, so this closes it whatever the box holds.
     */
    public void checkNeverShowAgainAndDismiss() {
        if (neverShowAgainCheckBox.isChecked())
            PreferencesUtils.neverShowWatchAdDialogAgain();
        dismiss();
    }
}
