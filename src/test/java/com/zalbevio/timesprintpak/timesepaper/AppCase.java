package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebApi;

/** What the tests share: the web API stand-in, running for each test, and a user's moves. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    static final String EMAIL = "reader@example.com";
    static final String PASSWORD = "secret12";

    final Context app = RuntimeEnvironment.getApplication();
    WebApi api;

    @Before
    public void startApi() throws Exception {
        api = WebApi.start();
    }

    @After
    public void stopApi() {
        WebApi.stop();
    }

    /** The session that a login of the data's first reader leaves, with the given balance. */
    void loggedIn(String balance) {
        new SessionManager(app).loginUser("0300 1234567", "Sana", "Malik", balance, EMAIL, "device");
    }

    /** A paper as the app stores it from an answer; its name ends with its date key. */
    static DBPaper paper(int id, String dateKey, int purchased, int password) {
        return new DBPaper(id, "2016-03-01", "paper_" + id, "paper_" + id + ".png", "Daily Times " + dateKey,
                new byte[]{1}, purchased, password);
    }

    /** The logged-in reader opens the dashboard, which stores the ten newest papers. */
    void fetchPapers() throws Exception {
        loggedIn("25");
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        Screens.waitUntil(() -> text(dashboard.get(), R.id.txtTodayPaperName).length() > 0);
    }

    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The message of the latest alert of AlertDialogManager, or null before the first. */
    static String alert() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == null ? null : shadowOf(latest).getMessage().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen the app starts, which must be of the given class. */
    static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        Intent intent = Screens.waitForStart();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    String string(int id) {
        return app.getString(id);
    }
}
