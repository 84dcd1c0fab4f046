/*
 * Shows a two-entry settings menu, built by generateData and rendered through ListViewAdaptorIcon.
 * A tap is routed by the hidden tag text read from the tapped row, not by its position. The
 * "password" tag opens ActivityChangePassword. The "sync" tag opens ActivitySync only when a
 * connection is present, and otherwise shows a no-internet alert.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivitySettings extends Activity {
	SessionManager session;

	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		// page title
		TextView lblTitle = findViewById(R.id.txtPageName);
		lblTitle.setText(R.string.settings);
		
		this.session = new SessionManager(getApplicationContext());

		final ArrayList<ListViewModelIcon> data = generateData();
		final ListViewAdaptorIcon adapter = new ListViewAdaptorIcon(this, data);
		ListView settings = findViewById(R.id.listSettings);
		settings.setAdapter(adapter);
		settings.setClickable(true);
		settings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row's item_id text and compares it with the tags "password" and "sync"
				// from generateData; any other text does nothing.
				String list_item = ((TextView) view.findViewById(R.id.item_id)).getText().toString();
				
				if (list_item.equals("password")) {
					Intent pass = new Intent(getApplicationContext(), ActivityChangePassword.class);
					startActivity(pass);
				} else if (list_item.equals("sync")) {
					// A new ConnectionDetector is made on each sync tap, so connectivity is judged
					// at tap time.
					cd = new ConnectionDetector(getApplicationContext());
					isInternetPresent = cd.isConnectingToInternet();

					if (isInternetPresent) {
						Intent sync = new Intent(getApplicationContext(), ActivitySync.class);
						startActivity(sync);
					} else {
						alert.showAlertDialog(ActivitySettings.this, getString(R.string.no_internet_title), getString(R.string.no_internet_message), getString(R.string.ok), false);
					}
				}
			}
		});
		
		// go back to main page
		ImageView back = findViewById(R.id.imgBackIcon);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});
	}

	/**
	 * The list order follows the add order, and each third argument is the tag the click handler
	 * matches, so changing one string means changing the other too.
	 */
	private ArrayList<ListViewModelIcon> generateData() {
		ArrayList<ListViewModelIcon> data = new ArrayList<>();
		data.add(new ListViewModelIcon(R.drawable.password, getString(R.string.change_password), "password"));
		data.add(new ListViewModelIcon(R.drawable.sync, getString(R.string.sync), "sync"));

		return data;
	}
}
