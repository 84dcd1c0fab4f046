/*
 * Shows the newest stored paper's cover and name together with the user's balance, and keeps the
 * local store in step with the server. On start it asks DatabaseHandler for the paper with the
 * highest id. With none stored, it downloads a batch from the server, saves each paper and
 * recreates itself. With one stored, it shows that paper, asks the server for its latest one and
 * recreates when the id differs. Both network callbacks share the activity's parsed fields and
 * success flag, and the balance is written to SessionManager before it is shown again.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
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

public class DashboardActivity extends Activity {

    ImageView menu;
    ImageView papers;
    ImageView todaysPaperCover;
    TextView todaysPaperName;
    TextView txtBalance;
    ProgressBar downloadingCover;

    SessionManager session;

    //Internet Availability
    ConnectionDetector cd;
    /**
     * Only filled on the path with no stored paper, just before deciding whether to download.
     */
    Boolean isInternetPresent = false;
    AlertDialogManager alert = new AlertDialogManager();

    //Database
    DatabaseHandler db = new DatabaseHandler(this);

    // Receive Json Response
    JSONArray latest_paper = null;
    JSONArray last_ten_papers = null;

    // url to get the last paper uploaded
    public static final String urlPage = "latest_paper.php";
    // url to get last 10 papers
    public static final String urlPage2 = "last_ten_papers.php";

    // Json Response Node Names
    private static final String TAG_SQL_LATEST_PAPER = "latest_paper";
    /**
     * Key of the array in the batch response; it differs from the single-paper key above only by
     * its trailing s.
     */
    private static final String TAG_SQL_LATEST_PAPERS = "latest_papers";
    private static final String TAG_ID = "ID";
    private static final String TAG_UPLOADED_DATE = "UPLOADED_DATE";
    private static final String TAG_FILE_NAME = "FILE_NAME";
    private static final String TAG_COVER = "COVER";
    private static final String TAG_PAPER_NAME = "PAPER_NAME";
    private static final String TAG_PAPER_COVER_FILE = "COVER_FILE";
    private static final String TAG_PAPER_PASSWORD = "PAPER_PASSWORD";
    private static final String TAG_NEW_BALANCE = "new_balance";
    private static final String TAG_RESULT_MSG = "message";
    private static final String TAG_SUCCESS = "success";

    // Responses from API (such as success, message etc)
    int success;

    // Paper list
    ArrayList<HashMap<String, String>> paper;

    // User and paper details
    String u_email, txt_balance, new_balance;
    /**
     * Row count returned by latestPaper, which selects with LIMIT 1. It is therefore only 0 or 1,
     * and it picks one of the two branches in onCreate.
     */
    int paper_found;
    int pid, password;
    /**
     * Scratch fields overwritten for each paper parsed in either response, so after a callback
     * they hold the values of the last paper read.
     */
    String uploaded_date, file_name, cover, paper_name, cover_photo_string;
    byte[] cover_photo;
    /**
     * Server id of the paper on screen. The cover's click listener reads it, and it is sent to
     * getLastPaper to compare with the server's newest id.
     */
    int latest_paper_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        //Initialize UI
        menu = findViewById(R.id.imgMenu);
        papers = findViewById(R.id.imgEPapers);
        todaysPaperCover = findViewById(R.id.imgTodaysPaper);
        todaysPaperName = findViewById(R.id.txtTodayPaperName);
        txtBalance = findViewById(R.id.txtBalance);
        downloadingCover = findViewById(R.id.progDownloadingCover);
        // Raises these views above their siblings in the layout, so the cover and its progress bar
        // are drawn on top.
        todaysPaperCover.bringToFront();
        downloadingCover.bringToFront();

        // Get User Details From Session Manager
        session = new SessionManager(getApplicationContext());

        // get user's email address and balance
        HashMap<String, String> user = session.getUserDetails();
        u_email = user.get("user_email");
        txt_balance = user.get("user_balance");
        // Integer.parseInt throws if the stored balance is missing or not a number, so the session
        // must hold a numeric string here.
        int user_balance = Integer.parseInt(txt_balance);
        // Pads a balance below 10 with a space on each side: 7 shows as " 7 ", while 12 stays
        // "12".
        if (user_balance < 10) {
            txt_balance = " "+txt_balance+" ";
        }
        txtBalance.setText(txt_balance);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityMenu.class);
                startActivity(intent);
            }
        });

        papers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityPapers.class);
                startActivity(intent);
            }
        });

        cd = new ConnectionDetector(getApplicationContext());

        // initialize paper arraylist
        paper = new ArrayList<>();

        // Check if papers have been downloaded
        List<DBPaper> dbPapers = db.latestPaper();
        // A value of 0 means nothing has been downloaded yet, and 1 means a paper is stored; the
        // branches below handle only these two values.
        paper_found = dbPapers.size();
        if (paper_found == 0) {
            // Check for internet connection
            isInternetPresent = cd.isConnectingToInternet();
            if (!isInternetPresent) {
                // Internet connection is not present
                // Ask user to connect to Internet
                Toast.makeText(getBaseContext(),
                        getString(R.string.connect_internet_download),
                        Toast.LENGTH_LONG).show();
            } else {
                //Download last 10 papers
                downloadingCover.setVisibility(View.VISIBLE);
                // The spinner is shown before the request starts; both the response callback and
                // the error callback of getLastTenPapers hide it.
                getLastTenPapers();
            }
        }
        else if (paper_found == 1) {
            // get the latest paper downloaded
            for (DBPaper cn : dbPapers) {
                // With LIMIT 1 this loop runs at most once, leaving latest_paper_id set to that
                // paper's id.
                latest_paper_id = cn.getPaperID();
                todaysPaperName.setText(cn.getPaperName());
                byte[] cover_img = cn.getCoverFile();
                // The stored cover must be non-null, since a null BLOB fails on cover_img.length.
                // Bytes that are not an image give a null bitmap.
                Bitmap bitmap_cover = BitmapFactory.decodeByteArray(cover_img, 0, cover_img.length);
                todaysPaperCover.setImageBitmap(bitmap_cover);
            }

            // Runs after the stored paper is on screen, so the dashboard shows local data while
            // the server is asked for anything newer.
            getLastPaper(latest_paper_id, u_email);

            // The listener is attached only when a paper exists; with no stored paper, tapping the
            // cover does nothing.
            todaysPaperCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ActivityPaper.class);
                    // ActivityPaper receives the paper's server id, not the local row id.
                    intent.putExtra("paperID", latest_paper_id);
                    startActivity(intent);
                }
            });
        }
    }

    //This method downloads the latest paper from the system
    private void getLastPaper(final int paper_id, final String user_email) {
        // Volley delivers both listeners on the main thread, so they may update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.newsreader.example/api/" + urlPage,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws JSONException when the key is missing. That lands in the
                        // catch below and leaves the screen as it is.
                        success = jsonObject.getInt(TAG_SUCCESS);

                        // Any other success value is ignored without a message.
                        if (success == 1) {
                            latest_paper = jsonObject.getJSONArray(TAG_SQL_LATEST_PAPER);
                            new_balance = jsonObject.getString(TAG_NEW_BALANCE);
                            // The balance is saved before the id check so that both branches see
                            // it: after recreate, onCreate reads it from the session, and the else
                            // branch reads it back directly.
                            session.updateBalance(new_balance);
                            // Only the first element of the array is used.
                            JSONObject c = latest_paper.getJSONObject(0);

                            // Get values from response
                            pid = c.getInt(TAG_ID);
                            uploaded_date = c.getString(TAG_UPLOADED_DATE);
                            file_name = c.getString(TAG_FILE_NAME);
                            cover = c.getString(TAG_COVER);
                            paper_name = c.getString(TAG_PAPER_NAME);
                            password = c.getInt(TAG_PAPER_PASSWORD);
                            cover_photo_string = c.getString(TAG_PAPER_COVER_FILE);
                            // Only JSONException is caught in this callback. A string that is not
                            // valid Base64 makes Base64.decode throw IllegalArgumentException,
                            // which is not handled here.
                            cover_photo = Base64.decode(cover_photo_string, Base64.DEFAULT);

                            // A different id means the server has a paper that is not shown here.
                            // It is stored with purchase state 0, and the activity is recreated so
                            // onCreate reads the newest row. Example: paper 41 is shown and the
                            // server returns 42, so row 42 is inserted and the next onCreate shows
                            // 42.
                            if (paper_id != pid) {
                                //Save information in device's SQL
                                db.addPaper(new DBPaper(pid, uploaded_date, file_name, cover, paper_name, cover_photo, 0, password));
                                recreate();
                            }
                            else {
                                // Same id, so there is nothing to store. Only the balance label is
                                // refreshed from the value just saved, with the same padding as in
                                // onCreate.
                                HashMap<String, String> user = session.getUserDetails();
                                txt_balance = user.get("user_balance");
                                int user_balance = Integer.parseInt(txt_balance);
                                if (user_balance < 10) {
                                    txt_balance = " "+txt_balance+" ";
                                }
                                txtBalance.setText(txt_balance);
                            }
                        }
                    }
                    catch (JSONException e) {
                        // A malformed reply is only printed to the log; unlike getLastTenPapers,
                        // no message is shown to the user.
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                // Network failures are ignored here, so the stored paper stays on screen.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                // Sent as form fields of the POST body. Unlike the batch request, this one carries
                // the user's email, and its reply includes the new balance.
                parameters.put("type", "get_paper");
                parameters.put("user", user_email);
                return parameters;
            }
        };
        // A new RequestQueue is created on each call rather than shared between the two requests.
        RequestQueue requestQueue = Volley.newRequestQueue(DashboardActivity.this);
        requestQueue.add(stringRequest);
    }

    private void getLastTenPapers() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.newsreader.example/api/" + urlPage2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The download is over, so its spinner goes, whatever the answer
                        downloadingCover.setVisibility(View.INVISIBLE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            success = jsonObject.getInt(TAG_SUCCESS);

                            if (success == 1) {
                                // Each element becomes one row. Because XP_ID is UNIQUE,
                                // addPaper's insert returns without an exception for an id already
                                // stored, so repeated ids are skipped. An empty array runs the
                                // loop zero times and reaches the error toast below.
                                last_ten_papers = jsonObject.getJSONArray(TAG_SQL_LATEST_PAPERS);

                                for (int i = 0; i<last_ten_papers.length(); i++) {
                                    JSONObject c = last_ten_papers.getJSONObject(i);
                                    // Get values from response
                                    pid = c.getInt(TAG_ID);
                                    uploaded_date = c.getString(TAG_UPLOADED_DATE);
                                    file_name = c.getString(TAG_FILE_NAME);
                                    cover = c.getString(TAG_COVER);
                                    paper_name = c.getString(TAG_PAPER_NAME);
                                    password = c.getInt(TAG_PAPER_PASSWORD);
                                    cover_photo_string = c.getString(TAG_PAPER_COVER_FILE);
                                    cover_photo = Base64.decode(cover_photo_string, Base64.DEFAULT);

                                    //Save information in device's SQL
                                    db.addPaper(new DBPaper(pid, uploaded_date, file_name, cover, paper_name, cover_photo, 0, password));
                                }

                                // recreate() runs only after all inserts, and only when a paper is
                                // stored, so onCreate sees the batch and shows the paper with the
                                // highest id, and an empty batch does not ask again without end.
                                if (db.latestPaper().size() > 0) {
                                    recreate();
                                } else {
                                    // Reached when the server reports success but no row could be
                                    // stored, for example when the array is empty.
                                    Toast.makeText(getBaseContext(), getString(R.string.somethingWrong), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(), getString(R.string.somethingWrong), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        downloadingCover.setVisibility(View.INVISIBLE);
                        // Same message as for a parse failure. The dashboard stays empty, and
                        // nothing retries the download until onCreate runs again.
                        Toast.makeText(getBaseContext(), getString(R.string.somethingWrong), Toast.LENGTH_LONG).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                // Only the request type is sent; no user field goes with this request.
                parameters.put("type", "get_papers");
                return parameters;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(DashboardActivity.this);
        requestQueue.add(stringRequest);
    }
}
