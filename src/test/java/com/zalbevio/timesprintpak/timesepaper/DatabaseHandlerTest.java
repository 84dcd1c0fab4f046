/*
 * Checks the paper store directly on the Robolectric application context: adding by id, paging
 * from the highest id down, fetching one paper or the latest, marking purchases, emptying the
 * tables, and searching by date key. Papers come from AppCase.paper, whose name ends with the
 * given key.
 */
package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    /**
     * The first test relies on the papers table starting empty.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    private static List<Integer> ids(List<DBPaper> papers) {
        List<Integer> ids = new ArrayList<>();
        for (DBPaper paper : papers) {
            ids.add(paper.getPaperID());
        }
        return ids;
    }

    @Test
    public void aPaperIdIsStoredOnceAndTheHighestIdComesFirstInPages() {
        assertTrue(db.latestPaper().isEmpty());
        for (int id : new int[]{5, 12, 1, 7, 3}) {
            db.addPaper(AppCase.paper(id, id + "th March 2016", 0, id));
        }
        // A second add of id 7 is ignored. The name, purchase state and password from the first
        // add all remain, as the next asserts show.
        db.addPaper(AppCase.paper(7, "another name", 1, 0));
        assertEquals(List.of(12, 7, 5, 3, 1), ids(db.getPapers(0, 10)));
        // getPapers takes an offset, then a count. From 12, 7, 5, 3, 1, skipping two and taking
        // two gives 5 and 3.
        assertEquals(List.of(5, 3), ids(db.getPapers(2, 2)));
        DBPaper seven = db.getPaper(7).get(0);
        assertEquals("Daily Times 7th March 2016", seven.getPaperName());
        assertEquals(0, seven.getPurchaseState());
        assertEquals(7, seven.getPassword());
        assertEquals(List.of(12), ids(db.latestPaper()));
        assertTrue(db.getPaper(4).isEmpty());
    }

    @Test
    public void onlyPapersSetPurchasedAreListedAsPurchasedAndEmptyingClearsAll() {
        for (int id = 1; id <= 4; id++) {
            db.addPaper(AppCase.paper(id, id + "th March 2016", id == 1 ? 1 : 0, 0));
        }
        db.setPurchased(3);
        // Marking an id that isn't stored adds nothing to the purchased list.
        db.setPurchased(9);
        assertEquals(List.of(3, 1), ids(db.getPapersPurchased(0, 10)));
        // Purchased papers page the same way: offset 1 skips paper 3, which leaves only paper 1.
        assertEquals(List.of(1), ids(db.getPapersPurchased(1, 10)));
        db.emptyTables();
        assertTrue(db.getPapers(0, 10).isEmpty());
    }

    @Test
    public void searchMatchesTheDateKeyAtTheEndOfTheName() {
        db.addPaper(AppCase.paper(8, "21st March 2016", 0, 0));
        assertEquals(List.of(8), ids(db.searchPaper("21st March 2016")));
        // The stored name also ends with this shorter key, yet nothing is found. So matching is
        // not a bare suffix test, and a key missing its ending part fails too.
        assertTrue(db.searchPaper("1st March 2016").isEmpty());
        assertTrue(db.searchPaper("21st March").isEmpty());
    }
}
