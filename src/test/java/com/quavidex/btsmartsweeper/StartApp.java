package com.quavidex.btsmartsweeper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.activity.MainActivity;

import org.junit.Test;

/**
 * Starts the app as a phone does, with Bluetooth on and the robot in range, and prints what the
 * main screen shows. Run with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends RunningApp {

    @Test
    public void start() {
        MainActivity main = launch();
        RadioGroup tabs = main.findViewById(R.id.tab_rg_menu);
        // Expects one tab to be checked; getCheckedRadioButtonId gives -1 when none is.
        System.out.println("Selected tab: " + ((RadioButton) main.findViewById(tabs.getCheckedRadioButtonId())).getText());
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Same visibility rule as RunningApp.find, so only what is on screen is printed, and empty
        // texts are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
