/*
 * Brings MainActivity up from the launcher intent, prints the launched class and the fragment in
 * main_frame_layout, then walks the view tree from main_layout depth first, printing each visible
 * text and image view indented by its depth.
 */
package com.valbero.hangman;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric and
 * prints what the first screen shows. Not a test: surefire leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Started " + launch.getComponent().getClassName() + ", showing "
                + activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout).getClass().getSimpleName() + ":");
        print(activity.findViewById(R.id.main_layout), "  ");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Views without an id print no name; others print their resource entry name.
        String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        // Buttons and edit texts are TextView subclasses, so they print their own class name and
        // text; images print their drawable's class.
        if (view instanceof TextView)
            System.out.println(indent + view.getClass().getSimpleName() + name + ": \"" + ((TextView) view).getText() + "\"");
        else if (view instanceof ImageView)
            System.out.println(indent + "ImageView" + name + ": " + ((ImageView) view).getDrawable().getClass().getSimpleName());
        // Each level down adds two spaces to the indent.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
