package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.WebApi;

public class SettingsTest extends AppCase {
    @Test
    public void itsRowsOpenChangePasswordAndSyncWhenConnected() throws Exception {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertEquals("Settings", text(settings, R.id.txtPageName));
        MenuTest.tapRow(settings, R.id.listSettings, "password");
        started(ActivityChangePassword.class);
        MenuTest.tapRow(settings, R.id.listSettings, "sync");
        started(ActivitySync.class);
        // Once offline, the same row that opened Sync above starts nothing and alerts instead.
        offline();
        MenuTest.tapRow(settings, R.id.listSettings, "sync");
        assertNull(Screens.nextStarted());
        assertEquals(string(R.string.no_internet_message), alert());
    }

    @Test
    public void contactSendsTheMessageAndShowsTheSuccessView() throws Exception {
        loggedIn("25");
        ActivityContact contact = Robolectric.buildActivity(ActivityContact.class).setup().get();
        // The email field shows the email of the logged-in user without anything being typed.
        assertEquals(EMAIL, text(contact, R.id.txt_Email));
        type(contact, R.id.txt_ContactUsMsg, "Please add the evening edition.");
        click(contact, R.id.btn_ContactUs);
        Screens.waitUntil(() -> contact.findViewById(R.id.txt_ContactedUs).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, contact.findViewById(R.id.btn_BackContactUs).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.btn_ContactUs).getVisibility());
    }

    @Test
    public void contactAlertsOnAnEmptyMessageAndTheServersRefusal() throws Exception {
        loggedIn("25");
        ActivityContact contact = Robolectric.buildActivity(ActivityContact.class).setup().get();
        // With no text typed, the alert appears at once, with no wait, because the app checks for
        // an empty message before any request.
        click(contact, R.id.btn_ContactUs);
        assertEquals(string(R.string.missing_msg_contact_us), alert());
        // Three spaces get past the app's own check; the server trims them and refuses, so this
        // time the test has to wait for its alert.
        type(contact, R.id.txt_ContactUsMsg, "   ");
        click(contact, R.id.btn_ContactUs);
        Screens.waitUntil(() -> "The message is empty.".equals(alert()));
        assertEquals("The message is empty.", alert());
        // Because the send was refused, the success view stays hidden.
        assertEquals(View.GONE, contact.findViewById(R.id.txt_ContactedUs).getVisibility());
    }

    @Test
    public void contactAndChangePasswordSaySoWhenTheServerIsGone() throws Exception {
        loggedIn("25");
        WebApi.stop();
        ActivityContact contact = Robolectric.buildActivity(ActivityContact.class).setup().get();
        type(contact, R.id.txt_ContactUsMsg, "Please add the evening edition.");
        click(contact, R.id.btn_ContactUs);
        Screens.waitUntil(() -> alert() != null);
        ActivityChangePassword screen = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
        type(screen, R.id.txtOldPassword, PASSWORD);
        type(screen, R.id.txtNewPassword, "newsecret");
        type(screen, R.id.txtConfirmPassword, "newsecret");
        click(screen, R.id.btnChangePassword);
        // Four dialogs are expected, taken here as one progress dialog and one alert from each of
        // the two screens; the loop then requires every progress dialog to be closed and every
        // other dialog to show somethingWrong.
        Screens.waitUntil(() -> ShadowDialog.getShownDialogs().size() == 4);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                assertFalse(shown.isShowing());
            } else {
                assertEquals(string(R.string.somethingWrong), shadowOf((AlertDialog) shown).getMessage().toString());
            }
        }
    }

    @Test
    public void changePasswordChecksItsFieldsInOrder() {
        ActivityChangePassword screen = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
        // The cases fix the order of the checks: empty fields first (case 4 gives missing_fields
        // rather than pass_not_same), then a mismatch (case 2 is too short as well but reports
        // pass_not_same), then length, where five matching characters are still too short.
        String[][] cases = {
                {"", "abcdef", "abcdef", string(R.string.missing_fields)},
                {"old", "abc", "abd", string(R.string.pass_not_same)},
                {"old", "abc12", "abc12", string(R.string.short_password)},
                {"old", "abcdef", "", string(R.string.missing_fields)}};
        // All cases reuse one screen, so each field is typed over on every pass.
        for (String[] c : cases) {
            type(screen, R.id.txtOldPassword, c[0]);
            type(screen, R.id.txtNewPassword, c[1]);
            type(screen, R.id.txtConfirmPassword, c[2]);
            click(screen, R.id.btnChangePassword);
            assertEquals(c[3], alert());
        }
    }

    @Test
    public void changePasswordTakesTheRightOldPasswordAndRefusesAWrongOne() throws Exception {
        loggedIn("25");
        ActivityChangePassword screen = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
        type(screen, R.id.txtOldPassword, "not-it");
        type(screen, R.id.txtNewPassword, "newsecret");
        type(screen, R.id.txtConfirmPassword, "newsecret");
        click(screen, R.id.btnChangePassword);
        // The wrong old password reaches the server, which refuses it, so the test waits for the
        // alert.
        Screens.waitUntil(() -> "The old password is wrong.".equals(alert()));
        assertEquals("The old password is wrong.", alert());

        // Only the old password is typed again; the new and confirm fields still hold "newsecret".
        type(screen, R.id.txtOldPassword, PASSWORD);
        click(screen, R.id.btnChangePassword);
        Screens.waitUntil(() -> screen.findViewById(R.id.txtPasswordChanged).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.btnChangePassword).getVisibility());

        // the new password now logs in
        new SessionManager(app).logoutUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextPassword, "newsecret");
        click(login, R.id.buttonLogin);
        // Reaching the dashboard means the server now accepts the new password.
        started(DashboardActivity.class);
    }
}
