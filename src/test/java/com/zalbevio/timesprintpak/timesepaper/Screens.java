package com.zalbevio.timesprintpak.timesepaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Moves through the app as a user does: opens the screens it starts and waits for its answers. A
 * screen is held by its controller, since recreate() puts a new instance in it.
 */
public final class Screens {
    private Screens() {
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Follows the screens started one after another and returns the last one open. */
    public static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> from)
            throws ClassNotFoundException {
        ActivityController<? extends Activity> screen = from;
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            screen = open(next);
        }
        return screen;
    }

    /** Waits for the app to start a screen and returns its intent, or null after ten seconds. */
    public static Intent waitForStart() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** Runs the main looper, where Volley answers, until the condition holds or ten seconds pass. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts that the screen shows, one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
