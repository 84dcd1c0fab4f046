/*
 * Checks the menu and the screens it reaches: profile, about, logout and share. Rows are found by
 * the key text each one shows in item_id, not by position, so reordering the menu keeps these
 * tests valid. Dialog button clicks post their work, so the main looper is idled before the
 * session is read. Share targets are registered with Robolectric's package manager so the share
 * list has known rows.
 */
package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MenuTest extends AppCase {
    /** Taps the row of the list whose routing key is given. */
    static void tapRow(Activity screen, int list, String key) {
        ListView rows = screen.findViewById(list);
        // populateItems makes the ListView build its child rows, which don't exist without a
        // layout pass.
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.item_id).equals(key)) {
                // The first matching row is clicked, with its index passed as both the position
                // and the id.
                rows.performItemClick(rows.getChildAt(i), i, i);
                return;
            }
        }
        // A missing key fails the test here, instead of silently tapping nothing.
        throw new AssertionError("no row " + key);
    }

    @Test
    public void itsRowsOpenTheirScreens() throws Exception {
        loggedIn("25");
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        assertEquals("Menu", text(menu, R.id.txtPageName));
        // Each key is paired with the class its row must start. The loop taps the rows in turn and
        // reads each next start.
        String[][] rows = {{"profile", ActivityProfile.class.getName()}, {"settings", ActivitySettings.class.getName()},
                {"contact", ActivityContact.class.getName()}, {"share", ActivityShare.class.getName()},
                {"about", ActivityAbout.class.getName()}};
        for (String[] row : rows) {
            tapRow(menu, R.id.listSettings, row[0]);
            assertEquals(row[1], Screens.nextStarted().getComponent().getClassName());
        }
        // The FAQ row opens a web page through a view intent, not a screen of the app.
        tapRow(menu, R.id.listSettings, "faq");
        Intent faq = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("http://www.newspaper-app.example/app_faq.php", faq.getDataString());
    }

    @Test
    public void profileAndAboutShowTheirTexts() {
        loggedIn("25");
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        assertEquals("Name: Sana Malik", text(profile, R.id.txtName));
        assertEquals("Phone: 0300 1234567", text(profile, R.id.txtPhone));
        assertEquals("Email: " + EMAIL, text(profile, R.id.txtEmail));
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertEquals("About", text(about, R.id.txtPageName));
        click(about, R.id.imgBackIcon);
        assertTrue(about.isFinishing());
    }

    @Test
    public void logoutAfterConfirmingClearsTheSessionAndKeepsTheEmail() throws Exception {
        loggedIn("25");
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class).setup().get();
        tapRow(menu, R.id.listSettings, "logout");
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Negative means cancel: once the posted work has run, the session is still there.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new SessionManager(app).isLoggedIn());

        tapRow(menu, R.id.listSettings, "logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, the session and the stored names are gone, yet the login page opened
        // next still has the saved email filled in.
        assertFalse(new SessionManager(app).isLoggedIn());
        assertNull(new SessionManager(app).getUserDetails().get(SessionManager.KEY_FNAMES));
        LoginActivity login = (LoginActivity) Screens.open(started(LoginActivity.class)).get();
        assertEquals(EMAIL, text(login, R.id.editTextEmail));
    }

    @Test
    public void shareListsTheSendTargetsAndSendsTheLinkThroughTheChosenOne() throws Exception {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // Two activities are registered to accept plain-text sends in the default category, so the
        // share screen lists exactly these two targets.
        for (String name : new String[]{"com.example.mail", "com.facebook.katana"}) {
            ComponentName target = new ComponentName(name, name + ".Send");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, send);
        }
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class).setup().get();
        ListView list = share.findViewById(R.id.shareListView);
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        String link = string(R.string.appLink);
        for (int i = 0; i < 2; i++) {
            String label = text(list.getChildAt(i), R.id.item_title);
            list.performItemClick(list.getChildAt(i), i, i);
            Intent sent = Screens.nextStarted();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            boolean facebook = sent.getComponent().getPackageName().contains("facebook");
            // One target, picked by its package name, gets the bare app link. The other gets the
            // share sentence, a space, then the link.
            assertEquals(facebook ? link : string(R.string.shareWithText) + " " + link, sent.getStringExtra(Intent.EXTRA_TEXT));
            // Each row must show a non-empty label for its target.
            assertTrue(label.length() > 0);
        }
    }
}
