package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown when nobody is logged in; it hands on to the login page.
 */
public class SplashActivity extends Activity {
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        session = new SessionManager(getApplicationContext());
        session.showLogin();
        finish();
    }
}
