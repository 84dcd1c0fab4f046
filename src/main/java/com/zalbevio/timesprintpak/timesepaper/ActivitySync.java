/*
 * Runs a single account sync as soon as the screen opens, posting the user's email from
 * SessionManager to the server. On a success reply it updates the stored balance, writes every
 * paper in "latest_papers" locally as not purchased, and then handles "purchases". For each
 * purchase it adds a purchased row if the ID is not yet stored, and otherwise marks the existing
 * row purchased. It then returns to DashboardActivity. Any other reply, a parse error or a network
 * error shows an alert and leaves this screen open.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySync extends Activity {
	SessionManager session;

	/**
	 * Per-paper scratch fields overwritten on each loop pass; user holds the email passed to sync.
	 */
	String u_email, result_message, new_balance, uploaded_date, file_name, cover, cover_photo_string, paper_name, user;
	int success, password, found, pid;
	byte[] cover_photo;

	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();

	DatabaseHandler db = new DatabaseHandler(this);
	/**
	 * The loop below reads however many elements the server sends, whatever their count.
	 */
	JSONArray last_ten_papers = null;
	JSONArray purchases = null;

	private static final String TAG_SQL_LATEST_PAPERS = "latest_papers";
	private static final String TAG_SQL_PURCHASES = "purchases";
	private static final String TAG_ID = "ID";
	private static final String TAG_UPLOADED_DATE = "UPLOADED_DATE";
	private static final String TAG_FILE_NAME = "FILE_NAME";
	private static final String TAG_COVER = "COVER";
	private static final String TAG_PAPER_NAME = "PAPER_NAME";
	private static final String TAG_PAPER_COVER_FILE = "COVER_FILE";
	private static final String TAG_PAPER_PASSWORD = "PAPER_PASSWORD";
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_RESULT_MSG = "message";
	private static final String TAG_NEW_BALANCE = "new_balance";

	public static final String urlPage = "sync.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);
		
		this.cd = new ConnectionDetector(getApplicationContext());
		this.session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = this.session.getUserDetails();
		this.user = user.get("user_email");
		
		// The request is sent straight away, with no connectivity check on this screen.
		sync(this.user);
	}
	
	/**
	 * Posts type=sync with the user's email. When success is 1, it saves the new balance, then
	 * stores every latest paper, then handles the purchases list. A JSONException stops processing
	 * at that point and is reported, and rows already written stay written.
	 */
	private void sync(final String user) {
		StringRequest strReq = new StringRequest(Request.Method.POST, "https://www.service.example/api/" + urlPage, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					JSONObject jObj = new JSONObject(response);
					success = jObj.getInt(TAG_SUCCESS);

					// check for response success
					if (success == 1) {
						// new balance
						new_balance = jObj.getString(TAG_NEW_BALANCE);
						session.updateBalance(new_balance);

						// newest papers
						last_ten_papers = jObj.getJSONArray(TAG_SQL_LATEST_PAPERS);

						// Every element is written; an empty array writes nothing and processing
						// moves on to the purchases list.
						for (int i=0; i < last_ten_papers.length(); i++) {
							JSONObject p = last_ten_papers.getJSONObject(i);
							pid = p.getInt(TAG_ID);
							uploaded_date = p.getString(TAG_UPLOADED_DATE);
							file_name = p.getString(TAG_FILE_NAME);
							cover = p.getString(TAG_COVER);
							paper_name = p.getString(TAG_PAPER_NAME);
							password = p.getInt(TAG_PAPER_PASSWORD);
							cover_photo_string = p.getString(TAG_PAPER_COVER_FILE);

							cover_photo = Base64.decode(cover_photo_string, Base64.DEFAULT);

							// adding retrieved paper details into SQLite
							db.addPaper(new DBPaper(pid, uploaded_date, file_name, cover, paper_name, cover_photo, 0, password));
						}

						// purchases
						purchases = jObj.getJSONArray(TAG_SQL_PURCHASES);

						for (int j=0; j < purchases.length(); j++) {
							JSONObject p = purchases.getJSONObject(j);
							pid = p.getInt(TAG_ID);
							uploaded_date = p.getString(TAG_UPLOADED_DATE);
							file_name = p.getString(TAG_FILE_NAME);
							cover = p.getString(TAG_COVER);
							paper_name = p.getString(TAG_PAPER_NAME);
							password = p.getInt(TAG_PAPER_PASSWORD);
							
							cover_photo_string = p.getString(TAG_PAPER_COVER_FILE);

							cover_photo = Base64.decode(cover_photo_string, Base64.DEFAULT);

							// checking in local database
							List<DBPaper> search = db.getPaper(pid);
							found = search.size();

							// Latest papers are written first, so a paper that appears in both
							// lists already has a row and takes the setPurchased branch instead of
							// being added twice.
							if (found == 0) {
								db.addPaper(new DBPaper(pid, uploaded_date, file_name, cover, paper_name, cover_photo, 1, password));
							} else {
								db.setPurchased(pid);
							}
						}

						// alert message
						Toast.makeText(getBaseContext(), getString(R.string.syncing_complete), Toast.LENGTH_LONG).show();
						// go back to dashboard
						Intent sync = new Intent(ActivitySync.this, DashboardActivity.class);
						// If DashboardActivity is already in the back stack, every activity above
						// it, this one included, is removed and it comes back to the top.
						sync.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(sync);

					} else {
						// result message
						result_message = jObj.getString(TAG_RESULT_MSG);
						// A non-1 status shows the server's message, and the balance and papers
						// are not touched.
						alert.showAlertDialog(ActivitySync.this, getString(R.string.response), result_message, getString(R.string.ok), false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					alert.showAlertDialog(ActivitySync.this, getString(R.string.error), getString(R.string.somethingWrong), getString(R.string.ok), false);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP failures show the generic error and leave local data unchanged.
				alert.showAlertDialog(ActivitySync.this, getString(R.string.error), getString(R.string.somethingWrong), getString(R.string.ok), false);
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The server receives only the request type "sync" and the user's email.
				params.put("type", "sync");
				params.put("user", user);

				return params;
			}

		};
		// Adding request to request queue
		Volley.newRequestQueue(this).add(strReq);
	}
	
}
