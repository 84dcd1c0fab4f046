/*
 * Shows the about page, with the shared page-heading view set to the about string. Tapping the
 * back icon finishes the activity, so the screen that opened it shows again.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivityAbout extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The heading view is shared by several pages, which each set their own title into it.
        // MenuTest checks that it reads "About" here.
        TextView pageHeading = findViewById(R.id.txtPageName);
        pageHeading.setText(R.string.about);

        final ImageView btnBack = findViewById(R.id.imgBackIcon);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
