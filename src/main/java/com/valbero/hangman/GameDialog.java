/*
 * A quit confirmation dialog. Its cancel button only dismisses it, while the caller supplies what
 * quitting does.
 */
package com.valbero.hangman;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class GameDialog extends Dialog {
    Button quitButton;
    Button cancelButton;

    public GameDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_dialog_layout);
        quitButton = findViewById(R.id.game_dialog_okay_button);
        cancelButton = findViewById(R.id.game_dialog_cancel_button);
        cancelButton.setOnClickListener((view) -> dismiss());

    }

    /**
     * Works only after onCreate has run, which happens on the first show(). Called earlier,
     * quitButton is still null.
     */
    public void setQuitOnClickListener(View.OnClickListener onClickListener) {
        quitButton.setOnClickListener(onClickListener);
    }
}
