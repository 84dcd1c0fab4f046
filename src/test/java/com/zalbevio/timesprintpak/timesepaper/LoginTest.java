/*
 * Checks the route from startup to the dashboard, and the login page's rules. These cover saving
 * the session from the web API's answer, alerts for an empty field, no connection or a refusal,
 * emptying stored papers when a different user logs in, and sending a user who is already logged
 * in straight on. The screens never run each other; the tests read the intents each screen fires.
 */
package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppCase {
    @Test
    public void startupWithNobodyLoggedInEndsOnTheLoginPage() throws Exception {
        // With nobody logged in, the chain of screens that startup opens ends on the login page.
        ActivityController<? extends Activity> screen = Screens.follow(Robolectric.buildActivity(Startup.class).setup());
        assertTrue(screen.get() instanceof LoginActivity);
    }

    @Test
    public void startupWhenLoggedInOpensTheDashboard() throws Exception {
        loggedIn("25");
        Robolectric.buildActivity(Startup.class).setup();
        started(DashboardActivity.class);
    }

    @Test
    public void loginSavesTheSessionAndOpensTheDashboard() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextEmail, EMAIL);
        type(login, R.id.editTextPassword, PASSWORD);
        click(login, R.id.buttonLogin);
        started(DashboardActivity.class);
        assertTrue(login.isFinishing());
        SessionManager session = new SessionManager(app);
        assertTrue(session.isLoggedIn());
        // The balance and the first name are both taken from the API's answer, since the form only
        // holds the email and password.
        assertEquals("25", session.getUserDetails().get(SessionManager.KEY_BALANCE));
        assertEquals("Sana", session.getUserDetails().get(SessionManager.KEY_FNAMES));
    }

    @Test
    public void loginAlertsOnAnEmptyFieldNoConnectionAndTheServersRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editTextEmail, EMAIL);
        click(login, R.id.buttonLogin);
        // Only the email is filled in, so the field check fails before any request is made.
        assertEquals(string(R.string.enterEmailPass), alert());

        type(login, R.id.editTextPassword, "wrong");
        click(login, R.id.buttonLogin);
        // The server's refusal text is shown unchanged as the alert message.
        Screens.waitUntil(() -> "Wrong email or password.".equals(alert()));
        assertEquals("Wrong email or password.", alert());
        assertFalse(new SessionManager(app).isLoggedIn());

        offline();
        click(login, R.id.buttonLogin);
        // The connection check comes after the field check and before the request, so the alert
        // appears at once.
        assertEquals(string(R.string.no_internet_message), alert());
    }

    @Test
    public void aDifferentUserEmptiesThePapersTableAndTheSameUserKeepsIt() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        // A purchased paper is stored under the session of EMAIL, which is then logged out.
        db.addPaper(paper(3, "3rd March 2016", 1, 0));
        loggedIn("25");
        new SessionManager(app).logoutUser();
        for (String[] user : new String[][]{{EMAIL, PASSWORD, "1"}, {"student@example.com", "books123", "0"}}) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.editTextEmail, user[0]);
            type(login, R.id.editTextPassword, user[1]);
            click(login, R.id.buttonLogin);
            started(DashboardActivity.class);
            // The same user keeps the stored paper, giving a count of 1. The other user then finds
            // the table emptied, giving 0.
            assertEquals(Integer.parseInt(user[2]), db.getPapers(0, 10).size());
            new SessionManager(app).logoutUser();
        }
    }

    @Test
    public void theLoginPageOfALoggedInUserOpensTheDashboardOnResumeAndCloses() throws Exception {
        loggedIn("25");
        // setup runs through onResume, where the logged-in check starts the dashboard.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        started(DashboardActivity.class);
        // so that back from the dashboard does not open it again
        assertTrue(login.isFinishing());
    }

    @Test
    public void signUpOpensTheSiteInTheBrowser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.linkSignup);
        // Sign-up leaves the app by firing a view intent with the site's address, not by opening
        // one of the app's screens.
        Intent browser = Screens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.sample-news.example/", browser.getDataString());
    }
}
