/*
 * Checks the two paper tabs. All Papers lists every stored paper, highest id first. My Papers
 * lists purchases, which are synced from the web API on request. Each tab is built as its own
 * activity from the intent the papers screen gave it, found by the tab's label string.
 */
package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.WebApi;

public class PapersTest extends AppCase {
    /** The intent that the papers screen gave its tab. */
    private Intent tab(ActivityPapers papers, int name) {
        // The tab host keys its specs by the label string, so the same string resource finds the
        // spec and its content intent.
        return shadowOf(shadowOf(papers.getTabHost()).getSpecByTag(string(name))).getContentAsIntent();
    }

    @Test
    public void allPapersListsEveryStoredPaperNewestFirstAndOpensTheTappedOne() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        for (int id = 1; id <= 12; id++) {
            db.addPaper(paper(id, id + "th March 2016", 0, 0));
        }
        ActivityPapers papers = Robolectric.buildActivity(ActivityPapers.class).setup().get();
        assertEquals("ePapers", text(papers, R.id.txtPageName));
        TabAllPapers all = Robolectric.buildActivity(TabAllPapers.class, tab(papers, R.string.all_papers)).setup().get();
        ListView list = all.findViewById(R.id.listPapers);
        shadowOf(list).populateItems();
        // All twelve rows are listed, with id 12 first and id 1 last.
        assertEquals(12, list.getChildCount());
        assertEquals("Daily Times 12th March 2016", text(list.getChildAt(0), R.id.item_paper_name));
        assertEquals("Daily Times 1th March 2016", text(list.getChildAt(11), R.id.item_paper_name));
        // The second row is paper 11, and its id goes out as paperID.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(11, started(ActivityPaper.class).getIntExtra("paperID", 0));

        // The logo on the papers screen opens search.
        click(papers, R.id.imgMenuLogo);
        started(ActivitySearchPaper.class);
    }

    @Test
    public void myPapersWithNonePurchasedSyncsThePurchasesOnATapAndListsThemAll() throws Exception {
        loggedIn("25");
        // The server now lists papers 1 to 11 as bought by this user, while none are marked
        // purchased locally.
        for (int id = 1; id <= 11; id++) {
            api.markBought(EMAIL, id);
        }
        ActivityPapers papers = Robolectric.buildActivity(ActivityPapers.class).setup().get();
        Intent intent = tab(papers, R.string.my_papers);
        TabMyPapers mine = Robolectric.buildActivity(TabMyPapers.class, intent).setup().get();
        // With nothing purchased stored, the sync prompt shows.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.imgSync).getVisibility());
        click(mine, R.id.txtSyncPapers);
        Screens.waitUntil(() -> string(R.string.syncing_complete).equals(toast()));
        assertEquals("Daily Times 30th March 2016", new DatabaseHandler(app).getPapersPurchased(0, 10).get(0).getPaperName());
        // the synced papers show in place of the prompt, and so they do when the tab opens again
        for (TabMyPapers screen : new TabMyPapers[]{mine, Robolectric.buildActivity(TabMyPapers.class, intent).setup().get()}) {
            assertEquals(View.GONE, screen.findViewById(R.id.imgSync).getVisibility());
            ListView list = screen.findViewById(R.id.listPapers);
            shadowOf(list).populateItems();
            assertEquals(11, list.getChildCount());
            // Row 10, the last of eleven, is paper 1, so the list runs newest first down to the
            // oldest.
            list.performItemClick(list.getChildAt(10), 10, 10);
            assertEquals(1, started(ActivityPaper.class).getIntExtra("paperID", 0));
        }
    }

    @Test
    public void myPapersSaysSoWhenTheSyncFails() throws Exception {
        loggedIn("25");
        // Here the tab is built without the intent from the papers screen.
        TabMyPapers mine = Robolectric.buildActivity(TabMyPapers.class).setup().get();
        WebApi.stop();
        // Tapping the image also starts a sync, just like tapping the text.
        click(mine, R.id.imgSync);
        Screens.waitUntil(() -> toast() != null);
        assertEquals(string(R.string.somethingWrong), toast());
        // On failure the spinner hides and the prompt shows again, ready for another try.
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.progSyncing).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.txtSyncPapers).getVisibility());
    }
}
