/*
 * Lists the papers marked as purchased in the local database and can fetch the user's purchases
 * from the server to fill that list. onCreate builds the list and shows the sync prompt when it is
 * empty; tapping the sync image or text posts the stored email with Volley. Each returned purchase
 * is saved as a new database row or, if its id already exists, marked purchased, and the list is
 * then rebuilt from the database. Tapping a row opens the paper screen with its id, as in the
 * all-papers tab.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabMyPapers extends Activity {
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    SessionManager session;
    AlertDialogManager alert = new AlertDialogManager();
    DatabaseHandler db = new DatabaseHandler(this);
    /**
     * Reused for two counts: the number of listed papers in onCreate and, during a sync, the
     * number of stored rows that match the current purchase id.
     */
    int found;

    int lower = 0;
    // SQLite reads a negative limit as none, so every purchased paper is listed
    int range = -1;

    ArrayList<HashMap<String, String>> papers;
    public static final String urlPage = "get_purchased_papers.php";

    private static final String TAG_SUCCESS = "success";
    private static final String TAG_SQL_PURCHASES = "purchases";
    /**
     * Keys read from each element of the purchases array. UPLOADED_DATE, FILE_NAME, COVER,
     * PAPER_NAME and COVER_FILE are read as strings, and ID and PAPER_PASSWORD as integers, so a
     * non-numeric value for either of those throws JSONException.
     */
    private static final String TAG_ID = "ID";
    private static final String TAG_UPLOADED_DATE = "UPLOADED_DATE";
    private static final String TAG_FILE_NAME = "FILE_NAME";
    private static final String TAG_COVER = "COVER";
    private static final String TAG_RESULT_MSG = "message";
    private static final String TAG_PAPER_NAME = "PAPER_NAME";
    private static final String TAG_PAPER_PASSWORD = "PAPER_PASSWORD";
    private static final String TAG_PAPER_COVER_FILE = "COVER_FILE";

    int success;
    String user_email;
    ImageView sync;
    TextView txtTapToSync;
    ProgressBar syncing;

    /**
     * Scratch fields for the purchase being processed; each loop iteration overwrites them before
     * its row is written.
     */
    int pid;
    String uploaded_date;
    String file_name;
    String cover;
    String paper_name;
    int password;
    String cover_photo_string;
    byte[] cover_photo;

    JSONArray purchases = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_papers);
        sync = findViewById(R.id.imgSync);
        txtTapToSync = findViewById(R.id.txtSyncPapers);
        syncing = findViewById(R.id.progSyncing);
        // User Email
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        // The email is read once here and passed to each sync, so a session change while this
        // screen is open does not reach it.
        user_email = user.get(SessionManager.KEY_EMAIL);

        // The list is set up even when empty, so that a sync can fill it
        ListViewAdaptorPaper paperAdapter = new ListViewAdaptorPaper(this, generateData(lower, range));
        // Counted from the adapter, which holds exactly the rows that generateData returned.
        found = paperAdapter.getCount();
        // If no papers found
        if (found == 0){
            // The prompt is only made visible here and never hidden on this path, so with a
            // non-empty list it keeps whatever visibility the layout gives it.
            sync.setVisibility(View.VISIBLE);
            txtTapToSync.setVisibility(View.VISIBLE);
        }

        // Get ListView from the layout
        ListView listView = findViewById(R.id.listPapers);

        // Set the adapter
        listView.setAdapter(paperAdapter);
        listView.setClickable(true);
        // As in the all-papers tab, the id is parsed from the row's id TextView and sent as an int
        // paperID extra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtPid = view.findViewById(R.id.item_paper_id);
                String strPid = txtPid.getText().toString();
                int intPid = Integer.parseInt(strPid);
                //Create intent
                Intent paperIntent = new Intent(getApplicationContext(), ActivityPaper.class);
                paperIntent.putExtra("paperID", intPid);

                //Start details activity
                startActivity(paperIntent);
            }
        });

        // The image and the text start the same sync, so either one can be tapped.
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync Purchases
                syncMyPapers(user_email);
            }
        });
        txtTapToSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync Purchases
                syncMyPapers(user_email);
            }
        });
    }

    private ArrayList<ListViewModelPaper> generateData(int lower, int limit){
        ArrayList<ListViewModelPaper> models = new ArrayList<ListViewModelPaper>();
        List<DBPaper> paperData = db.getPapersPurchased(lower, limit);
        for (int i = 0; i < paperData.size(); i++) {
            models.add(new ListViewModelPaper(paperData.get(i).getCoverFile(), paperData.get(i).getPaperName(), String.valueOf(paperData.get(i).getPaperID())));
        }

        return models;
    }

    private void syncMyPapers(final String user){
        // The spinner is shown before the request is queued. Each outcome below (stored, rejected,
        // malformed JSON, network error) sets it back to INVISIBLE.
        syncing.setVisibility(View.VISIBLE);
        String url = "https://www.sample-news.example/api/get_purchased_papers.php";
        // Request a string response from the provided URL.
        StringRequest purchasesRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Obtain the purchased papers from json string
                            JSONObject object = new JSONObject(response);
                            // A missing success key throws and is handled by the catch, the same
                            // as malformed JSON.
                            success = object.getInt(TAG_SUCCESS);
                            if (success == 1) {
                                // Store purchased papers locally
                                purchases = object.getJSONArray(TAG_SQL_PURCHASES);
                                // Rows are written one purchase at a time. If a later element
                                // fails to parse, the purchases before it stay saved, but the list
                                // is not rebuilt.
                                for (int i = 0; i < purchases.length(); i++) {
                                    JSONObject jsonobject = purchases.getJSONObject(i);
                                    pid = jsonobject.getInt(TAG_ID);
                                    uploaded_date = jsonobject.getString(TAG_UPLOADED_DATE);
                                    file_name = jsonobject.getString(TAG_FILE_NAME);
                                    cover = jsonobject.getString(TAG_COVER);
                                    paper_name = jsonobject.getString(TAG_PAPER_NAME);
                                    password = jsonobject.getInt(TAG_PAPER_PASSWORD);
                                    cover_photo_string = jsonobject.getString(TAG_PAPER_COVER_FILE);
                                    // COVER_FILE carries the cover image as Base64 text; the
                                    // decoded bytes are stored and later drawn by
                                    // ListViewAdaptorPaper.
                                    cover_photo = Base64.decode(cover_photo_string, Base64.DEFAULT);
                                    // Duplicates are found by paper id. Example: if the reply
                                    // holds purchases 5 and 7 and 7 is already stored, 5 gets
                                    // addPaper and 7 only gets setPurchased, so 7's stored name
                                    // and cover stay as they were.
                                    List<DBPaper> tmpPaper = db.getPaper(pid);
                                    found = tmpPaper.size();
                                    if (found == 0) {
                                        db.addPaper(new DBPaper(pid, uploaded_date, file_name, cover,
                                                paper_name, cover_photo, 1, password));
                                    } else {
                                        db.setPurchased(pid);
                                    }
                                }
                                // Reached only after every purchase has been written.
                                syncing.setVisibility(View.INVISIBLE);
                                Toast.makeText(getBaseContext(), getString(R.string.syncing_complete), Toast.LENGTH_LONG).show();
                                // Show the purchases in place of the sync prompt
                                ListViewAdaptorPaper paperAdapter = new ListViewAdaptorPaper(TabMyPapers.this, generateData(lower, range));
                                ((ListView) findViewById(R.id.listPapers)).setAdapter(paperAdapter);
                                // If the sync returned nothing and nothing was stored before, the
                                // prompt stays visible so the user can try again.
                                if (paperAdapter.getCount() > 0) {
                                    sync.setVisibility(View.GONE);
                                    txtTapToSync.setVisibility(View.GONE);
                                }
                            } else {
                                // Any success value other than 1 shows the server's message in a
                                // dialog; a missing message key falls through to the catch.
                                syncing.setVisibility(View.INVISIBLE);
                                String result_message = object.getString(TAG_RESULT_MSG);
                                alert.showAlertDialog(TabMyPapers.this, getString(R.string.response), result_message, getString(R.string.ok), false);
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            syncing.setVisibility(View.INVISIBLE);
                            Toast.makeText(getBaseContext(), getString(R.string.somethingWrong), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network failures and HTTP error statuses end here, with the same toast as malformed
            // JSON.
            @Override
            public void onErrorResponse(VolleyError error) {
                syncing.setVisibility(View.INVISIBLE);
                Toast.makeText(getBaseContext(), getString(R.string.somethingWrong), Toast.LENGTH_LONG).show();
            }
        }) {
            // The POST body carries a fixed type value and the email passed to syncMyPapers.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // request parameters
                Map<String, String> params = new HashMap<String, String>();
                //pass the values to the url:
                params.put("type", "get_purchases");
                params.put("user", user);
                //return the parameters for input
                return params;
            }
        };
        // Each sync tap creates a new request queue and sends its own request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(purchasesRequest);
    }
}
