/*
 * Checks the paper screen's action button through its states: Buy while unpaid, Download once
 * bought, and Read once the PDF is saved. A failure sends it back to a visible button with the
 * spinner hidden. The screen is opened with the paper's id as the paperID extra. The balance and
 * purchases come from the web API, so steps wait for the text to change before asserting.
 */
package com.zalbevio.timesprintpak.timesepaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.WebApi;

public class PaperTest extends AppCase {
    private ActivityController<ActivityPaper> open(int id) {
        // Builds the paper screen through setup for a stored paper with the given id.
        return Robolectric.buildActivity(ActivityPaper.class, new Intent(app, ActivityPaper.class).putExtra("paperID", id)).setup();
    }

    @Test
    public void aPaperNotBoughtShowsTheBalanceAndBuyingItAnswersUnpaid() throws Exception {
        loggedIn("3");
        new DatabaseHandler(app).addPaper(paper(12, "31st March 2016", 0, 0));
        ActivityPaper paper = open(12).get();
        assertEquals("Daily Times 31st March 2016", text(paper, R.id.txtPaperName));
        assertEquals("Buy", text(paper, R.id.btnAction));
        // The session holds 3, but the screen later shows 25 from the server, so the balance is
        // fetched again on opening.
        Screens.waitUntil(() -> text(paper, R.id.txtBalance).endsWith("25"));
        assertEquals("Your balance: 25", text(paper, R.id.txtBalance));

        click(paper, R.id.btnAction);
        Screens.waitUntil(() -> toast() != null);
        assertEquals("The paper could not be bought: it stays unpaid.", toast());
        assertEquals(View.VISIBLE, paper.findViewById(R.id.btnAction).getVisibility());
        // The server refuses the purchase, so the stored state stays 0 and the button stays
        // visible.
        assertEquals(0, new DatabaseHandler(app).getPaper(12).get(0).getPurchaseState());

        // with the server gone the button shows again, for another try
        WebApi.stop();
        click(paper, R.id.btnAction);
        // This time the failure is at transport level, so the generic message is toasted instead
        // of the server's text.
        Screens.waitUntil(() -> string(R.string.somethingWrong).equals(toast()));
        assertEquals(View.VISIBLE, paper.findViewById(R.id.btnAction).getVisibility());
        assertEquals(View.INVISIBLE, paper.findViewById(R.id.progAction).getVisibility());
    }

    @Test
    public void aFailedSizeRequestOrDownloadShowsTheButtonAgain() throws Exception {
        loggedIn("25");
        // bought, under a file name that the server lacks
        new DatabaseHandler(app).addPaper(paper(9, "9th March 2016", 1, 0));
        ActivityPaper paper = open(9).get();
        // first the size request fails with the server gone, then, with it back, the download
        WebApi.stop();
        // Each pass must end in the same visible Download state. Resetting the toast makes the
        // next wait see only a new one, and restarting the API sets up the second pass.
        for (int attempt = 1; attempt <= 2; attempt++) {
            click(paper, R.id.btnAction);
            Screens.waitUntil(() -> toast() != null);
            assertEquals(string(R.string.somethingWrong), toast());
            assertEquals(View.VISIBLE, paper.findViewById(R.id.btnAction).getVisibility());
            assertEquals(View.INVISIBLE, paper.findViewById(R.id.progAction).getVisibility());
            assertEquals("Download", text(paper, R.id.btnAction));
            ShadowToast.reset();
            api = WebApi.start();
        }
    }

    @Test
    public void aPaperBoughtDownloadsItsPdfAndReadsItWithItsPassword() throws Exception {
        // fetchPapers stores the server's papers, id 9 among them, so the paper opened here is the
        // server's own.
        fetchPapers();
        ActivityController<ActivityPaper> screen = open(9);
        Screens.waitUntil(() -> text(screen.get(), R.id.txtBalance).endsWith("25"));
        // The server records the purchase, so the Buy tap succeeds and the stored state becomes 1.
        api.markBought(EMAIL, 9);
        click(screen.get(), R.id.btnAction);
        Screens.waitUntil(() -> text(screen.get(), R.id.btnAction).equals("Download"));
        assertEquals(1, new DatabaseHandler(app).getPaper(9).get(0).getPurchaseState());

        click(screen.get(), R.id.btnAction);
        Screens.waitUntil(() -> text(screen.get(), R.id.btnAction).equals("Read"));
        assertEquals(string(R.string.paper_download_success), toast());
        // The file is saved in the public documents folder, under the app's Papers subfolder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "Publisher/NewsReader/Papers/Daily_Times_22nd_March_2016.pdf");
        assertTrue(saved.length() > 0);

        click(screen.get(), R.id.btnAction);
        Bitmap page = shownPage(Screens.open(started(ActivityPaperRead.class)).get());
        // the first page, A5 at 72 dpi
        assertEquals(419, page.getWidth());
        assertEquals(595, page.getHeight());

        // with a wrong password the viewer shows nothing
        new DatabaseHandler(app).setPassword(9);
        // The reader takes its id under the paper_id extra, unlike the paperID extra of the paper
        // screen.
        Intent read = new Intent(app, ActivityPaperRead.class).putExtra("paper_id", 9);
        assertNull(((PDFView) Robolectric.buildActivity(ActivityPaperRead.class, read).setup().get()
                .findViewById(R.id.pdfView)).getDrawable());
        // and a paper bought is read again without a new download
        assertEquals("Read", text(open(9).get(), R.id.btnAction));
    }

    /**
     * Returns the bitmap the PDF view draws. It throws if nothing is drawn, so it is used only on
     * the readable case.
     */
    private static Bitmap shownPage(Activity reader) {
        return ((BitmapDrawable) ((PDFView) reader.findViewById(R.id.pdfView)).getDrawable()).getBitmap();
    }
}
