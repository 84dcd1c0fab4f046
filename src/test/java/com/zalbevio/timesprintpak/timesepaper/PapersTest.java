package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PapersTest extends AppCase {
    /** The intent that the papers screen gave its tab. */
    private Intent tab(ActivityPapers papers, int name) {
        return shadowOf(shadowOf(papers.getTabHost()).getSpecByTag(string(name))).getContentAsIntent();
    }

    @Test
    public void allPapersListsTheTenNewestStoredAndOpensTheTappedOne() throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        for (int id = 1; id <= 12; id++) {
            db.addPaper(paper(id, id + "th March 2016", 0, 0));
        }
        ActivityPapers papers = Robolectric.buildActivity(ActivityPapers.class).setup().get();
        assertEquals("ePapers", text(papers, R.id.txtPageName));
        TabAllPapers all = Robolectric.buildActivity(TabAllPapers.class, tab(papers, R.string.all_papers)).setup().get();
        ListView list = all.findViewById(R.id.listPapers);
        shadowOf(list).populateItems();
        assertEquals(10, list.getChildCount());
        assertEquals("Daily Times 12th March 2016", text(list.getChildAt(0), R.id.item_paper_name));
        assertEquals("Daily Times 3th March 2016", text(list.getChildAt(9), R.id.item_paper_name));
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(11, started(ActivityPaper.class).getIntExtra("paperID", 0));

        click(papers, R.id.imgMenuLogo);
        started(ActivitySearchPaper.class);
    }

    @Test
    public void myPapersWithNonePurchasedSyncsThePurchasesOnATap() throws Exception {
        loggedIn("25");
        api.markBought(EMAIL, 4);
        ActivityPapers papers = Robolectric.buildActivity(ActivityPapers.class).setup().get();
        Intent intent = tab(papers, R.string.my_papers);
        TabMyPapers mine = Robolectric.buildActivity(TabMyPapers.class, intent).setup().get();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.imgSync).getVisibility());
        click(mine, R.id.txtSyncPapers);
        Screens.waitUntil(() -> string(R.string.syncing_complete).equals(toast()));
        DatabaseHandler db = new DatabaseHandler(app);
        assertEquals(1, db.getPapersPurchased(0, 10).size());
        assertEquals("Daily Times 4th March 2016", db.getPapersPurchased(0, 10).get(0).getPaperName());

        mine = Robolectric.buildActivity(TabMyPapers.class, intent).setup().get();
        assertEquals(View.GONE, mine.findViewById(R.id.imgSync).getVisibility());
        ListView list = mine.findViewById(R.id.listPapers);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(4, started(ActivityPaper.class).getIntExtra("paperID", 0));
    }
}
