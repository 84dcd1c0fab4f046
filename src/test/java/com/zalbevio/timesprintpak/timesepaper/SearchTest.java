package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.WebApi;

public class SearchTest extends AppCase {
    /**
     * Selects the item equal to the given text, so a test names an option as the user sees it; a
     * missing item fails the test instead of searching with whatever was selected before.
     */
    private static void pick(ActivitySearchPaper search, int spinner, String item) {
        Spinner choice = search.findViewById(spinner);
        for (int i = 0; i < choice.getCount(); i++) {
            if (choice.getItemAtPosition(i).equals(item)) {
                choice.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /**
     * Each call builds a new screen, so no selection carries over from an earlier case.
     */
    private static ActivitySearchPaper search(String day, String month, String year) {
        ActivitySearchPaper search = Robolectric.buildActivity(ActivitySearchPaper.class).setup().get();
        pick(search, R.id.spinnerDay, day);
        pick(search, R.id.spinnerMonth, month);
        pick(search, R.id.spinnerYear, year);
        click(search, R.id.btnSearch);
        return search;
    }

    /** The search is over: its button shows again and its spinner is gone. */
    private static void assertSearchable(ActivitySearchPaper search) {
        assertEquals(View.VISIBLE, search.findViewById(R.id.btnSearch).getVisibility());
        // The spinner ends INVISIBLE, not GONE, so the check is for exactly that value.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.progSearching).getVisibility());
    }

    @Test
    public void anUnselectedSpinnerIsNamedInAToast() {
        // Each case leaves one spinner on its prompt, and the expected toast is that prompt's
        // text.
        String[][] cases = {{"Select Day", "March", "2016"}, {"4", "Select Month", "2016"}, {"4", "March", "Select Year"}};
        for (String[] c : cases) {
            search(c[0], c[1], c[2]);
            assertEquals(c[0].startsWith("Select") ? c[0] : c[1].startsWith("Select") ? c[1] : c[2], toast());
            // A missing choice starts no screen at all.
            assertNull(Screens.nextStarted());
        }
    }

    @Test
    public void theKeyGivesEachDayItsSuffixAndOneLocalMatchOpensThePaper() throws Exception {
        // The teens 11th, 12th and 13th take "th" even though they end in 1, 2 and 3, unlike 21st,
        // 22nd, 23rd and 31st.
        String[] keys = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "31st"};
        DatabaseHandler db = new DatabaseHandler(app);
        for (int i = 0; i < keys.length; i++) {
            db.addPaper(paper(100 + i, keys[i] + " March 2016", 0, 0));
        }
        for (int i = 0; i < keys.length; i++) {
            // Removing the letters gives the spinner's plain day, for example "23rd" becomes "23",
            // so the app has to add the suffix back itself.
            ActivitySearchPaper search = search(keys[i].replaceAll("[a-z]", ""), "March", "2016");
            assertEquals(100 + i, started(ActivityPaper.class).getIntExtra("paperID", 0));
            assertSearchable(search);
        }
    }

    @Test
    public void withNoLocalMatchTheServerFindsThePaperAndItIsStored() throws Exception {
        loggedIn("3");
        // "21st March 2016" ends with "1st March 2016", so this stored paper shows that a search
        // for the 1st does not match by suffix and has to go to the server.
        new DatabaseHandler(app).addPaper(paper(8, "21st March 2016", 0, 0));
        search("1", "March", "2016");
        assertEquals(1, started(ActivityPaper.class).getIntExtra("paperID", 0));
        assertEquals("Daily Times 1st March 2016", new DatabaseHandler(app).getPaper(1).get(0).getPaperName());
        // The expected "25" is not the "3" given at login, so this passes only if the search
        // answer's new_balance is stored in the session.
        assertEquals("25", new SessionManager(app).getUserDetails().get(SessionManager.KEY_BALANCE));
    }

    @Test
    public void aPaperTheServerLacksAFailedRequestOrNoConnectionIsSaid() throws Exception {
        loggedIn("25");
        ActivitySearchPaper search = search("5", "March", "2016");
        // The answer comes back on the main looper, so the test waits for it; the message repeats
        // the key the app sent, here "5th March 2016".
        Screens.waitUntil(() -> toast().startsWith("No paper"));
        assertEquals("No paper was found for 5th March 2016.", toast());
        assertSearchable(search);
        WebApi.stop();
        search = search("5", "March", "2016");
        Screens.waitUntil(() -> string(R.string.somethingWrong).equals(toast()));
        assertSearchable(search);
        // Without a connection the alert is checked right away, because it comes before any
        // request.
        offline();
        search("5", "March", "2016");
        assertEquals(string(R.string.no_internet_search), alert());
    }
}
