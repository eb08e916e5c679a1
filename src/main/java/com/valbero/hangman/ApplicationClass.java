/*
 * Gives the preference, size and string helpers the application context before any screen starts.
 */
package com.valbero.hangman;

import android.app.Application;

public class ApplicationClass extends Application {
    @Override
    public void onCreate() {
        PreferencesUtils.setContext(this);
        SizeUtils.setContext(this);
        StringUtils.initializeBaseStrings(this);
        super.onCreate();
    }
}
