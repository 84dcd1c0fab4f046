package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SyncTest extends AppCase {
    @Test
    public void syncStoresBalancePapersAndPurchasesThenReturnsToTheDashboard() throws Exception {
        loggedIn("3");
        DatabaseHandler db = new DatabaseHandler(app);
        db.addPaper(paper(5, "11th March 2016", 0, 0));
        // These purchases exist only on the server, so the sync is the only way they can reach the
        // local database.
        api.markBought(EMAIL, 5);
        api.markBought(EMAIL, 1);
        Robolectric.buildActivity(ActivitySync.class).setup();
        started(DashboardActivity.class);
        assertEquals("25", new SessionManager(app).getUserDetails().get(SessionManager.KEY_BALANCE));
        // Eleven papers: the one stored before the sync plus the at most ten latest papers in the
        // sync answer.
        assertEquals(11, db.getPapers(0, 20).size());
        assertEquals(2, db.getPapersPurchased(0, 10).size());
        // Paper 5 comes first because the server lists purchases in its own paper order, highest
        // id first.
        assertEquals(5, db.getPapersPurchased(0, 10).get(0).getPaperID());
        assertEquals(string(R.string.syncing_complete), toast());
    }

    @Test
    public void aRefusedSyncShowsTheServersMessageAndStays() throws Exception {
        // The server has no user with this email, so it refuses the sync with "Unknown user.".
        new SessionManager(app).loginUser("", "", "", "3", "nobody@example.com", "");
        ActivitySync sync = Robolectric.buildActivity(ActivitySync.class).setup().get();
        Screens.waitUntil(() -> alert() != null);
        assertEquals("Unknown user.", alert());
        assertNull(Screens.nextStarted());
        assertFalse(sync.isFinishing());
    }
}
