/*
 * Shows the signed-in user's name, phone and email from SessionManager's stored details, each
 * after a label string. It only reads the session, writing nothing back, and the back icon closes
 * the screen.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

public class ActivityProfile extends Activity {
    TextView txtName;
    TextView txtPhone;
    TextView txtEmail;
    TextView txtDob;
    TextView txtGender;
    TextView txtCountry;
    String fname;
    String lname;
    String phone;
    String email;
    String dob;
    String dobLbl;
    String gender;
    String country;
    String photo;

    private ProgressBar progressBar;

     // Session Manager Class
    SessionManager session;

    // Connection detector class
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        TextView pageHeading = findViewById(R.id.txtPageName);
        pageHeading.setText(R.string.profile);
        // Session class instance
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        phone = user.get("user_phone");
        // Keys must match what SessionManager stores; a missing key yields null from the map, and
        // the text then shows "null".
        fname = user.get("user_fnames");
        lname = user.get("user_lname");
        email = user.get("user_email");

        txtName = findViewById(R.id.txtName);
        txtPhone = findViewById(R.id.txtPhone);
        txtEmail = findViewById(R.id.txtEmail);
        // The line is the label, a space, the first name, a space and the last name.
        txtName.setText(getString(R.string.nameLbl)+" "+fname+" "+lname);
        txtPhone.setText(getString(R.string.phoneLbl)+" "+phone);
        txtEmail.setText(getString(R.string.emailLbl)+" "+email);
        cd = new ConnectionDetector(getApplicationContext());

        final ImageView btnBack = findViewById(R.id.imgBackIcon);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }
}
