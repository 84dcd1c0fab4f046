/*
 * Lets the user pick a day, month and year, turns the choice into an ordinal date key such as
 * "22nd" followed by the month name and year, and opens the matching paper in ActivityPaper. The
 * key is looked up in the local DatabaseHandler first, and exactly one local match opens at once.
 * Any other result falls back to a server search if the device is connected. That search stores
 * the first returned paper locally and updates the session balance before opening it. The click
 * handler and the Volley callbacks share the scratch fields and the progress bar and button. While
 * a search runs the progress bar replaces the button, and each outcome swaps them back.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySearchPaper extends Activity{
	SessionManager session;
	Spinner day, month, year;
	Button btnSearch;
	ProgressBar searching;
	/**
	 * Scratch state shared between the click handler and the response callback; each search
	 * overwrites these values, and nothing clears them between searches.
	 */
	String u_email, selected_day, selected_month, selected_year, key, sufix, paper_name, uploaded_date, file_name, cover, result_message, cover_photo_string, new_balance;
	int paper_id, found, success, pid, password;
	byte[] cover_photo;

	/**
	 * Built when the activity object is constructed, before onCreate runs, with the activity as
	 * its context.
	 */
	DatabaseHandler db = new DatabaseHandler(this);
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();

	/**
	 * Holds the "paper" array from the latest successful server reply; only its first element is
	 * read.
	 */
	JSONArray search_results = null;

	/**
	 * JSON keys read from the server's reply: the top-level status, message, balance and "paper"
	 * array, and the per-paper fields inside that array.
	 */
	private static final String TAG_SQL_SEARCH = "paper";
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

	public static final String urlPage = "search.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		// page title
		TextView lblTitle = findViewById(R.id.txtPageName);
		lblTitle.setText(R.string.search_paper);
		
		this.day = findViewById(R.id.spinnerDay);
		this.month = findViewById(R.id.spinnerMonth);
		this.year = findViewById(R.id.spinnerYear);
		this.btnSearch = findViewById(R.id.btnSearch);
		searching = findViewById(R.id.progSearching);
		
		// filling day
		List<String> days = new ArrayList<String>();
		// The placeholder sits at position 0, so day n sits at position n for 1 to 31.
		days.add(getString(R.string.select_day));
		for (int i=1; i < 32; i++) {
			days.add(String.valueOf(i));
		}
		
		// filling month
		List<String> months = new ArrayList<String>();
		months.add(getString(R.string.select_month));
		months.add("January");
		months.add("February");
		months.add("March");
		months.add("April");
		months.add("May");
		months.add("June");
		months.add("July");
		months.add("August");
		months.add("September");
		months.add("October");
		months.add("November");
		months.add("December");
		
		// get current year
		Calendar cal = Calendar.getInstance();
		// Despite its name this holds the current calendar year, not a list position.
		int yearIndex = cal.get(Calendar.YEAR);
		
		// filling years
		List<String> years = new ArrayList<String>();
		years.add(getString(R.string.select_year));
		// Years are listed newest first, from the current year down to the hard-coded earliest
		// year, inclusive.
		for (int y=yearIndex; y >= 2015; y--) {
			years.add(String.valueOf(y));
		}
		
		// setting day spinner
		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item_search,days);
		dataAdapter1.setDropDownViewResource(R.layout.spinner_item_search);
		day.setAdapter(dataAdapter1);
		
		// setting month spinner
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item_search,months);
		dataAdapter2.setDropDownViewResource(R.layout.spinner_item_search);
		month.setAdapter(dataAdapter2);
		
		// setting year spinner
		ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<String>(this, R.layout.spinner_item_search,years);
		dataAdapter3.setDropDownViewResource(R.layout.spinner_item_search);
		year.setAdapter(dataAdapter3);

		this.cd = new ConnectionDetector(getApplicationContext());
		this.session = new SessionManager(getApplicationContext());
		HashMap<String, String> user = this.session.getUserDetails();
		this.u_email = user.get("user_email");

		this.btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected_day = day.getSelectedItem().toString();
				// The checks run in order day, month, year, and the first picker still on its
				// placeholder stops the search; the toast shows the placeholder text itself as the
				// prompt.
				if (selected_day.equals("Select Day")) {
					Toast.makeText(getBaseContext(), selected_day, Toast.LENGTH_LONG).show();
				} else {
					selected_month = month.getSelectedItem().toString();
					if (selected_month.equals("Select Month")) {
						Toast.makeText(getBaseContext(), selected_month, Toast.LENGTH_LONG).show();
					} else {
						selected_year = year.getSelectedItem().toString();
						if (selected_year.equals("Select Year")) {
							Toast.makeText(getBaseContext(), selected_year, Toast.LENGTH_LONG).show();
						} else {
							// Hiding the button stops a second tap from starting another search
							// while this one runs, so every path below must make it visible again.
							searching.setVisibility(View.VISIBLE);
							btnSearch.setVisibility(View.INVISIBLE);

							// Only 1, 21 and 31 get "st", only 2 and 22 get "nd", and only 3 and
							// 23 get "rd". Every other day, including 11, 12 and 13, falls to
							// "th", so day 22 becomes "22nd" and day 12 becomes "12th".
							if (selected_day.equals("1") || selected_day.equals("21") || selected_day.equals("31")) {
								sufix = "st";
							} else if (selected_day.equals("2") || selected_day.equals("22")) {
								sufix = "nd";
							} else if (selected_day.equals("3") || selected_day.equals("23")) {
								sufix = "rd";
							} else {
								sufix = "th";
							}

							// The same string is used for the local lookup and sent as the
							// server's "key" parameter.
							key = (selected_day+sufix)+" "+selected_month+" "+selected_year;

							// searching in local database
							List<DBPaper> search = db.searchPaper(key);
							found = search.size();
							// Only a single local match opens directly; zero matches or several
							// matches both go to the online path.
							if (found == 1) {
								// With exactly one element, the loop just copies that element's
								// paper ID.
								for (DBPaper cn : search) {
									paper_id = cn.getPaperID();
								}

								Intent intent = new Intent(getApplicationContext(), ActivityPaper.class);
								intent.putExtra("paperID", paper_id);
								startActivity(intent);
								// The UI is restored right away because nothing asynchronous
								// follows on this path.
								searching.setVisibility(View.INVISIBLE);
								btnSearch.setVisibility(View.VISIBLE);
							} else {
								// searching online
								isInternetPresent = cd.isConnectingToInternet();
								if (isInternetPresent) {
									Toast.makeText(getBaseContext(), getString(R.string.no_paper_found), Toast.LENGTH_LONG).show();
									Toast.makeText(getBaseContext(), getString(R.string.searching_server), Toast.LENGTH_LONG).show();
									// The request finishes asynchronously, and the progress bar
									// stays up until onResponse or onErrorResponse restores the
									// button.
									searchPaper(u_email, key);
								} else {
									alert.showAlertDialog(ActivitySearchPaper.this, getString(R.string.error), getString(R.string.no_internet_search), getString(R.string.ok), false);
									searching.setVisibility(View.INVISIBLE);
									btnSearch.setVisibility(View.VISIBLE);
								}

							}
						}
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
	 * Searching paper online
	 **/
	private void searchPaper(final String user, final String key) {
		// Volley POSTs the form fields from getParams and calls exactly one of the two listeners
		// on the main thread, so both of them restore the button.
		StringRequest strReq = new StringRequest(Request.Method.POST, "https://www.service.example/api/" + urlPage, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The search is over, whatever its answer, so the button shows again
				searching.setVisibility(View.INVISIBLE);
				btnSearch.setVisibility(View.VISIBLE);

				try {
					JSONObject jObj = new JSONObject(response);
					// A missing or non-integer "success" throws JSONException, which falls to the
					// catch and shows the generic error toast.
					success = jObj.getInt(TAG_SUCCESS);

					// check for response success
					if (success == 1) {
						// paper found
						search_results = jObj.getJSONArray(TAG_SQL_SEARCH);

						// The balance is saved before the paper fields are parsed, so it stays
						// updated even if parsing a field below throws.
						new_balance = jObj.getString(TAG_NEW_BALANCE);
						session.updateBalance(new_balance);

						// Only the first element is used. An empty "paper" array makes
						// getJSONObject(0) throw a JSONException, which the catch below reports.
						JSONObject p = search_results.getJSONObject(0);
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

						Intent paper = new Intent(getApplicationContext(), ActivityPaper.class);
						// The paper is opened by the server's ID, the same ID just used for the
						// local row.
						paper.putExtra("paperID", pid);
						startActivity(paper);

					} else {
						// result message
						result_message = jObj.getString(TAG_RESULT_MSG);
						Toast.makeText(getBaseContext(), result_message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), getString(R.string.somethingWrong), Toast.LENGTH_LONG).show();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP failures land here and restore the UI without touching local
				// data.
				searching.setVisibility(View.INVISIBLE);
				btnSearch.setVisibility(View.VISIBLE);
				Toast.makeText(getBaseContext(), getString(R.string.somethingWrong), Toast.LENGTH_LONG).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The server receives three form fields: the request type "search", the user's
				// email from the session, and the ordinal date key.
				params.put("type", "search");
				params.put("user", user);
				params.put("key", key);

				return params;
			}

		};
		// Adding request to request queue
		Volley.newRequestQueue(this).add(strReq);
	}
	
}
