/*
 * Lists every installed activity that accepts a plain-text ACTION_SEND intent and, on a tap, sends
 * an explicit intent to the chosen component. Packages whose name contains "facebook" get only the
 * app link as both subject and text. Every other target gets the share subject, plus the share
 * text followed by a space and the app link.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class ActivityShare extends Activity { 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_share_layout);

		// page title
		TextView lblTitle = findViewById(R.id.txtPageName);
		lblTitle.setText(R.string.share);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		PackageManager manager = getPackageManager();
		// Only activities matching this ACTION_SEND text/plain intent are returned; the list can
		// be empty, which leaves the list view blank.
		List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
		
		ListView shareListView = findViewById(R.id.shareListView);
	    // The adapter holds the ResolveInfo objects as an Object array, so getItem must be cast
	    // back when a row is tapped.
	    final ShareAdapter adapter = new ShareAdapter(this, infos.toArray());
	    shareListView.setAdapter(adapter);
	    shareListView.setClickable(true);
	    shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResolveInfo info = (ResolveInfo) adapter.getItem(position);
				// A substring match, so any package whose name contains "facebook" takes this
				// branch.
				if (info.activityInfo.packageName.contains("facebook")) {
				    Intent intent = new Intent(Intent.ACTION_SEND);
				    // Naming the component directly sends the intent to the tapped app without
				    // showing a system chooser.
				    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				    intent.setType("text/plain");
				    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appLink));
				    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.appLink));
				    startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareWithSub));
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareWithText)+" "+getString(R.string.appLink));
					startActivity(intent);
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
	
}
