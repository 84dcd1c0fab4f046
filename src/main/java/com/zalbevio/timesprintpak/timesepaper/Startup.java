/*
 * Routes the launch at once: checkAppState opens either the splash screen or the dashboard based
 * on the stored login flag, and finish removes this screen from the back stack.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.os.Bundle;

public class Startup extends Activity {
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        // Session Manager
        session = new SessionManager(getApplicationContext());
        session.checkAppState();
        finish();
    }
}
