/*
 * Lists every paper stored in the local database and opens the paper screen for the tapped row.
 * generateData turns database rows into ListViewModelPaper items for ListViewAdaptorPaper, and the
 * click handler reads the id back from the row's id TextView.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabAllPapers extends Activity {
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    SessionManager session;
    DatabaseHandler db = new DatabaseHandler(this);
    int found;


    /**
     * Row offset passed to the database query; 0 starts at the first paper.
     */
    int lower = 0;
    // SQLite reads a negative limit as none, so every stored paper is listed
    int range = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_papers);

        ListViewAdaptorPaper paperAdapter = new ListViewAdaptorPaper(this, generateData(lower, range));

        // Get ListView from the layout
        ListView listView = findViewById(R.id.listPapers);

        // Set the adapter
        listView.setAdapter(paperAdapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtPid = view.findViewById(R.id.item_paper_id);
                String strPid = txtPid.getText().toString();
                // generateData wrote this id text with String.valueOf, so it parses back exactly.
                // For example, paper id 42 is shown as "42" and sent as int 42 under the paperID
                // extra.
                int intPid = Integer.parseInt(strPid);
                //Create intent
                Intent paperIntent = new Intent(getApplicationContext(), ActivityPaper.class);
                paperIntent.putExtra("paperID", intPid);

                //Start details activity
                startActivity(paperIntent);
            }
        });
    }
    private ArrayList<ListViewModelPaper> generateData(int lower, int limit){
        ArrayList<ListViewModelPaper> models = new ArrayList<ListViewModelPaper>();
        List<DBPaper> paperData = db.getPapers(lower, limit);
        for (int i = 0; i < paperData.size(); i++) {
            // The id becomes a String here because TextView.setText with an int would treat the
            // number as a string resource id rather than show it.
            models.add(new ListViewModelPaper(paperData.get(i).getCoverFile(), paperData.get(i).getPaperName(), String.valueOf(paperData.get(i).getPaperID())));
        }

        return models;
    }
}
