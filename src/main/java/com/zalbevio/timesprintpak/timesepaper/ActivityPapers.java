/*
 * Hosts two tabs, all papers and my papers, each running its own activity inside the tab host
 * under a shared header. The header's menu icon becomes a search button that opens
 * ActivitySearchPaper, and the back icon finishes the screen.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class ActivityPapers extends TabActivity {
    ImageView search;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_papers);
        TextView pageHeading = findViewById(R.id.txtPageName);
        pageHeading.setText(R.string.epapers);

        search = findViewById(R.id.imgMenuLogo);
        search.setImageResource(R.drawable.search);
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), ActivitySearchPaper.class);
                startActivity(in);
            }
        });
        final ImageView btnBack = findViewById(R.id.imgBackIcon);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // TabActivity needs the layout to contain a TabHost with the id android:id/tabhost, plus
        // its tab widget and content frame.
        TabHost tabHost = getTabHost();

        // Tab for All Papers
        Intent paperIntent = new Intent().setClass(this, TabAllPapers.class);
        // The localized label serves as both the tab tag and its indicator text.
        TabSpec paperspec = tabHost.newTabSpec(getString(R.string.all_papers));
        paperspec.setIndicator(getString(R.string.all_papers));
        paperspec.setContent(paperIntent);
        // The first tab added becomes current, so All Papers shows on open; the order of addTab
        // calls sets the tab order.
        tabHost.addTab(paperspec); // Adding All Papers tab

        // Tab for My Papers
        Intent mypapersIntent = new Intent().setClass(this, TabMyPapers.class);
        TabSpec mypaperspec = tabHost.newTabSpec(getString(R.string.my_papers));
        mypaperspec.setIndicator(getString(R.string.my_papers));
        mypaperspec.setContent(mypapersIntent);
        tabHost.addTab(mypaperspec); // Adding My Papers tab
    }

}
