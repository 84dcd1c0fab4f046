/*
 * Opens a downloaded paper's PDF from shared storage in a PDFView, using the paper's database row
 * for the file name and password. The name follows the same rule ActivityPaper uses when saving,
 * so the paper must be downloaded there first; with no row a toast appears, and with no file
 * nothing is loaded.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.util.List;

public class ActivityPaperRead extends Activity {
    DatabaseHandler db = new DatabaseHandler(this);
    int found;
    int paper_id;
    String file_name;
    String password;
    /**
     * Numeric password from the row: 0 opens the PDF without one, otherwise its decimal text is
     * used, e.g. 4821 becomes "4821".
     */
    int paswd;
    PDFView pdfView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // block screenshots and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_paper_read);
        pdfView = findViewById(R.id.pdfView);
        //setting background color
        pdfView.setBackgroundColor(Color.LTGRAY);
        Intent in = getIntent();
        paper_id = in.getIntExtra("paper_id",0);
        List<DBPaper> papers = db.getPaper(this.paper_id);
        found = papers.size();
        if(found == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.page_error), Toast.LENGTH_LONG).show();
        }
        else {
            // With several rows the last one's values win.
            for (DBPaper paper : papers) {
                file_name = paper.getPaperName().replace(" ", "_") + ".pdf";
                paswd = paper.getPassword();
            }
            File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + "Publisher" + File.separator + "NewsReader" + File.separator + "Papers" + File.separator + file_name);
            // loading pdf by passing a File
            if(pdfFile.exists()){
                if(paswd == 0) { //open pdf without password
                    pdfView.fromFile(pdfFile).enableAnnotationRendering(true).pageFitPolicy(FitPolicy.BOTH).load();
                }else{ // open pdf with password protection
                    password = Integer.toString(paswd);
                    // Protected papers also get horizontal swipe paging with snap and fling, which
                    // the unprotected path does not set.
                    pdfView.fromFile(pdfFile).enableAnnotationRendering(true).pageFitPolicy(FitPolicy.BOTH).password(password).enableSwipe(true).swipeHorizontal(true).pageSnap(true).pageFling(true).load();
                }
            }
        }
    }
}
