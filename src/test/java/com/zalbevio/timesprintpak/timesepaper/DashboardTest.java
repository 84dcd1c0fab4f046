/*
 * Checks the dashboard. On opening, it shows the newest stored paper and the session balance at
 * once. It then asks the web API for papers, stores them, and updates the name, cover and balance.
 * Each test seeds the session and database directly, builds the activity, and polls with
 * Screens.waitUntil, because the API answers after setup returns. The failure cases check the
 * toasts and the progress bar.
 */
package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.WebApi;

public class DashboardTest extends AppCase {
    @Test
    public void withNoStoredPapersItStoresTheLastTenAndShowsTheNewest() throws Exception {
        loggedIn("25");
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        Screens.waitUntil(() -> text(dashboard.get(), R.id.txtTodayPaperName).length() > 0);
        // With an empty table, the newest paper from the API becomes today's paper.
        assertEquals("Daily Times 31st March 2016", text(dashboard.get(), R.id.txtTodayPaperName));
        assertEquals("25", text(dashboard.get(), R.id.txtBalance));
        ImageView cover = dashboard.get().findViewById(R.id.imgTodaysPaper);
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
        DatabaseHandler db = new DatabaseHandler(app);
        // Only ten rows are stored, even though the page asks for up to twenty. The last row is id
        // 3, so the stored ids run from 12 down to 3.
        assertEquals(10, db.getPapers(0, 20).size());
        assertEquals(3, db.getPapers(0, 20).get(9).getPaperID());
    }

    @Test
    public void aNewerPaperOnTheServerIsStoredAndShown() throws Exception {
        loggedIn("25");
        new DatabaseHandler(app).addPaper(paper(11, "30th March 2016", 0, 0));
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // The stored paper is shown straight away, before any answer arrives.
        assertEquals("Daily Times 30th March 2016", text(dashboard.get(), R.id.txtTodayPaperName));
        Screens.waitUntil(() -> text(dashboard.get(), R.id.txtTodayPaperName).contains("31st"));
        assertEquals("Daily Times 31st March 2016", text(dashboard.get(), R.id.txtTodayPaperName));
        // The newer paper from the server is now the latest row.
        assertEquals(12, new DatabaseHandler(app).latestPaper().get(0).getPaperID());
    }

    @Test
    public void theSamePaperOnTheServerRefreshesThePaddedBalance() throws Exception {
        // The stored paper is the same as the server's newest, so only the balance can change.
        new DatabaseHandler(app).addPaper(paper(12, "31st March 2016", 0, 0));
        new SessionManager(app).loginUser("", "", "", "-3", "student@example.com", "");
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        // In this path the balance carries a space on each side, unlike the plain "25" in the
        // first test.
        assertEquals(" -3 ", text(dashboard.get(), R.id.txtBalance));
        Screens.waitUntil(() -> text(dashboard.get(), R.id.txtBalance).equals(" 7 "));
        assertEquals(" 7 ", text(dashboard.get(), R.id.txtBalance));
        // an unknown user's request is refused, so the stored balance stays
        new SessionManager(app).loginUser("", "", "", "10", "nobody@example.com", "");
        // For a refused user, a fresh dashboard shows the stored balance of 10, unpadded and
        // unchanged.
        assertEquals("10", text(Robolectric.buildActivity(DashboardActivity.class).setup().get(), R.id.txtBalance));
    }

    @Test
    public void withNoStoredPapersAFailedDownloadOrNoConnectionIsSaid() throws Exception {
        loggedIn("25");
        // With the API stopped, the request fails. With nothing stored, the generic error is
        // toasted and the cover's progress bar is hidden.
        WebApi.stop();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Screens.waitUntil(() -> toast() != null);
        assertEquals(string(R.string.somethingWrong), toast());
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.progDownloadingCover).getVisibility());
        offline();
        // Offline, the message is toasted during setup without any request, so there is no wait
        // here.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        assertEquals(string(R.string.connect_internet_download), toast());
    }

    @Test
    public void itsIconsAndCoverOpenTheMenuThePapersAndThePaper() throws Exception {
        loggedIn("25");
        new DatabaseHandler(app).addPaper(paper(12, "31st March 2016", 0, 0));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // started fails unless the next started intent names exactly the given class.
        click(dashboard, R.id.imgMenu);
        started(ActivityMenu.class);
        click(dashboard, R.id.imgEPapers);
        started(ActivityPapers.class);
        click(dashboard, R.id.imgTodaysPaper);
        Intent paper = started(ActivityPaper.class);
        // The cover opens the latest stored paper, passing its id as the paperID extra.
        assertEquals(12, paper.getIntExtra("paperID", 0));
    }
}
