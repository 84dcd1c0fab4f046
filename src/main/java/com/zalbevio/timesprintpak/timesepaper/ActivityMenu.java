/*
 * Shows a menu of seven entries, each an icon, a label and a key string. Taps are dispatched by
 * reading the key from a view inside the tapped row, not by list position. Most keys open another
 * activity, and "faq" opens a web page through an external viewer. "logout" asks for confirmation,
 * clears the session and restarts at the login screen with the back stack cleared.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public class ActivityMenu extends Activity {
    // Session Manager Class
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        TextView txtPageName = findViewById(R.id.txtPageName);
        txtPageName.setText(R.string.menu);

        session = new SessionManager(getApplicationContext());
        // The click handler looks up R.id.item_id in each row view, so the rows this adapter
        // builds must carry the key string in that view.
        ListViewAdaptorIcon listViewAdaptorIcon = new ListViewAdaptorIcon(this, generateData());
        ListView listView = findViewById(R.id.listSettings);
        listView.setAdapter(listViewAdaptorIcon);
        listView.setClickable(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id){
                // Matching on the key text means reordering generateData does not change what a
                // row opens. A key with no matching branch does nothing.
                TextView temp = v.findViewById(R.id.item_id);
                String tempStr = temp.getText().toString();
                if (tempStr.equals("about")) {
                    Intent intent = new Intent(getApplicationContext(), ActivityAbout.class);
                    startActivity(intent);
                }else if(tempStr.equals("contact")){
                    Intent intent = new Intent(getApplicationContext(), ActivityContact.class);
                    startActivity(intent);
                }else if(tempStr.equals("faq")){
                    // ACTION_VIEW hands the address to whichever app handles it, so the FAQ is not
                    // shown inside this app.
                    String url = "http://www.newspaper-app.example/app_faq.php";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }else if(tempStr.equals("share")){
                    Intent intent = new Intent(getApplicationContext(), ActivityShare.class);
                    startActivity(intent);
                }else if(tempStr.equals("profile")){
                    Intent intent = new Intent(getApplicationContext(), ActivityProfile.class);
                    startActivity(intent);
                }else if(tempStr.equals("settings")){
                    Intent intent = new Intent(getApplicationContext(), ActivitySettings.class);
                    startActivity(intent);
                }else if(tempStr.equals("logout")){
                    logout();
                }
            }
        });

        ImageView imgBackIcon = findViewById(R.id.imgBackIcon);
        imgBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The list order here is the display order. The third argument is the key matched in the click
     * handler, so the two must use the same strings.
     */
    private ArrayList<ListViewModelIcon> generateData() {
        ArrayList<ListViewModelIcon> modelList = new ArrayList<>();
        modelList.add(new ListViewModelIcon(R.drawable.profile, getString(R.string.profile), "profile"));
        modelList.add(new ListViewModelIcon(R.drawable.settings, getString(R.string.settings), "settings"));
        modelList.add(new ListViewModelIcon(R.drawable.contact_us, getString(R.string.contact), "contact"));
        modelList.add(new ListViewModelIcon(R.drawable.faq, getString(R.string.faq), "faq"));
        modelList.add(new ListViewModelIcon(R.drawable.share, getString(R.string.share), "share"));
        modelList.add(new ListViewModelIcon(R.drawable.about_us, getString(R.string.about), "about"));
        modelList.add(new ListViewModelIcon(R.drawable.logout, getString(R.string.logout), "logout"));

        return modelList;
    }

    /**
     * Nothing is cleared until the user confirms. The "no" button has a null listener, so it only
     * closes the dialog.
     */
    private void logout(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_your_sure)
                .setMessage(R.string.logout_confirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Clear session data
                        session.logoutUser();
                        // re direct user to login screen
                        Intent iLogin = new Intent(ActivityMenu.this, LoginActivity.class);
                        // Closing all the Activities
                        iLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Staring Login Activity
                        startActivity(iLogin);
                        // Also finishes this menu explicitly after starting the login screen.
                        finish();
                    }})
                .setNegativeButton(R.string.no, null).show();
    }

}
