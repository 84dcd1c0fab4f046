/*
 * Shows the login form and signs a user in against a remote login endpoint. The stored session
 * email pre-fills the form. The login button checks that both fields are filled and that a
 * connection exists, then login posts the credentials with Volley and parses the JSON reply. On
 * success the local tables are emptied if a different email signs in, the session is saved through
 * SessionManager and the dashboard opens; otherwise a dialog shows the server's message or a
 * generic error. onResume skips the form when the session is already marked logged in.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private TextView txtSignup;
    private EditText editTextEmail, editTextPassword;
    private AppCompatButton buttonLogin;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    DatabaseHandler db = new DatabaseHandler(this);
    AlertDialogManager alert = new AlertDialogManager();
    SessionManager session;
    private boolean loggedIn = false;
    String user_id;
    public static final String urlPage = "login.php";
    private ProgressDialog pDialog;

    /**
     * Form parameter names that getParams sends in the POST body.
     */
    public static final String USER_EMAIL  = "email";
    public static final String USER_PASSWORD = "password";

    /**
     * Top-level reply keys: success decides the branch, message is read only on failure, and
     * device_id is read only on success.
     */
    private static final String TAG_SUCCESS = "success";

    /**
     * These keys are read from the first element of the user_details array; BALANCE is read from
     * the first element of user_papers.
     */
    private static final String TAG_FNAME = "FNAME";
    private static final String TAG_LNAME = "LNAME";
    private static final String TAG_BALANCE = "BALANCE";
    private static final String TAG_PHONE = "PHONE";
    private static final String TAG_EMAIL = "EMAIL";
    private static final String TAG_RESULT_MSG = "message";
    private static final String TAG_DEVICE_ID = "device_id";
    /**
     * Names of the two JSON arrays in a successful reply. Each must have at least one element, or
     * getJSONObject(0) throws and the generic error dialog is shown.
     */
    private static final String TAG_SQL_RESULTS = "user_details";
    private static final String TAG_SQL_BALANCE = "user_papers";

    String first_name;
    String last_name;
    String db_phone;
    String user_balance;
    String user_email;
    String result_message;
    String device_id;


    int success;

    JSONArray user_details = null;
    JSONArray user_papers = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        buttonLogin = findViewById(R.id.buttonLogin);
        txtSignup = findViewById(R.id.linkSignup);
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        // This is the last stored email, or null when none was ever saved. logoutUser does not
        // clear this key, so the email survives a logout. It pre-fills the field and is also
        // compared with the entered email after a successful login.
        user_id = user.get(SessionManager.KEY_EMAIL);
        editTextEmail.setText(user_id);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editTextEmail.getText().toString().trim();
                String password = editTextPassword.getText().toString().trim();
                Boolean status = false;
                // Both values are trimmed first, so input made only of spaces counts as missing.
                if (!email.isEmpty() && !password.isEmpty())
                {
                    // Email and password entered, check for internet
                    cd = new ConnectionDetector(getApplicationContext());
                    // Connectivity is checked on each click, so a connection lost after the screen
                    // opened is still caught before any request is made.
                    isInternetPresent = cd.isConnectingToInternet();
                    if (!isInternetPresent) {
                        alert.showAlertDialog(LoginActivity.this, getString(R.string.no_internet_title),
                                getString(R.string.no_internet_message), getString(R.string.ok),status);
                    }
                    else {
                        login(email, password);
                    }
                } else {
                    // Email or password missing
                    alert.showAlertDialog(LoginActivity.this, getString(R.string.error),
                            getString(R.string.enterEmailPass), getString(R.string.ok),status);
                }
            }
        });

        txtSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check for internet
                Boolean status = false;
                cd = new ConnectionDetector(getApplicationContext());
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent)
                    alert.showAlertDialog(LoginActivity.this, getString(R.string.no_internet_title),
                            getString(R.string.no_internet_message), getString(R.string.ok),status);
                else {
                    // Sign-up happens outside the app: the site opens in whatever app handles a
                    // view intent for that address.
                    Intent signUpIntent = new Intent(Intent.ACTION_VIEW);
                    signUpIntent.setData(Uri.parse("https://www.sample-news.example/"));
                    startActivity(signUpIntent);
                }
            }
        });
    }
    /**
     * Runs after onCreate and on every return to this screen. When the stored session flag is set,
     * the dashboard opens and finish removes this screen, so pressing back does not return to the
     * form.
     */
    @Override
    protected void onResume(){
        super.onResume();
        session = new SessionManager(getApplicationContext());
        loggedIn = session.isLoggedIn();
        if (loggedIn) {
            Intent i = new Intent(LoginActivity.this, DashboardActivity.class);
            startActivity(i);
            finish();
        }
    }

    private void login (final String email, final String password) {
        // The dialog cannot be cancelled, so each response path below dismisses it itself;
        // otherwise the screen would stay blocked.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.logging_in));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        pDialog.show();

        String url = "https://www.sample-news.example/api/login.php";
        // Request a string response from the provided URL.
        StringRequest signinRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Obtain the logged user details from json string
                            JSONObject object = new JSONObject(response);
                            // A missing or non-integer success key throws JSONException and ends
                            // in the catch block.
                            success = object.getInt(TAG_SUCCESS);
                            if (success == 1) {
                                //Add user details to arrays
                                user_details = object.getJSONArray(TAG_SQL_RESULTS);
                                user_papers = object.getJSONArray(TAG_SQL_BALANCE);
                                device_id = object.getString(TAG_DEVICE_ID);
                                // Only the first user row is read; any further rows are ignored.
                                JSONObject jsonobject = user_details.getJSONObject(0);
                                first_name = jsonobject.getString(TAG_FNAME);
                                last_name = jsonobject.getString(TAG_LNAME);
                                db_phone = jsonobject.getString(TAG_PHONE);
                                user_email = jsonobject.getString(TAG_EMAIL);
                                JSONObject jsonbalance = user_papers.getJSONObject(0);
                                user_balance = jsonbalance.getString(TAG_BALANCE);

                                // Empty tables when a different user logs in
                                if (user_id!=null) {
                                    if (!user_id.equals(email)) {
                                        db.emptyTables();
                                    }
                                }

                                pDialog.dismiss();
                                // Arguments follow loginUser's order (phone, first name, last
                                // name, balance, email, device id). The email the user typed is
                                // stored, not the EMAIL value from the reply.
                                session.loginUser(db_phone,first_name,last_name, user_balance, email, device_id);

                                Intent i = new Intent(LoginActivity.this, DashboardActivity.class);
                                startActivity(i);
                                // Finishing keeps the login screen out of the back stack once the
                                // dashboard is open.
                                finish();

                            } else {
                                // Any success value other than 1 means the login was rejected. If
                                // the message key is missing, getString throws and the catch shows
                                // the generic error instead.
                                pDialog.dismiss();
                                result_message = object.getString(TAG_RESULT_MSG);
                                alert.showAlertDialog(LoginActivity.this, getString(R.string.response), result_message, getString(R.string.ok),false);
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            pDialog.dismiss();
                            alert.showAlertDialog(LoginActivity.this, getString(R.string.error),
                                    getString(R.string.somethingWrong), getString(R.string.ok), false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error statuses end here, so the progress dialog is
                // dismissed on this path too.
                pDialog.dismiss();
                alert.showAlertDialog(LoginActivity.this, getString(R.string.error),
                        getString(R.string.somethingWrong), getString(R.string.ok), false);
            }
        }) {
            // Volley form-encodes this map into the POST body; the values sent are the final email
            // and password captured by login.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // request parameters
                Map<String, String> params = new HashMap<String, String>();

                //pass the values to the url:
                params.put(USER_EMAIL, email);
                params.put(USER_PASSWORD, password);

                //return the parameters for input
                return params;
            }
        };
        // A new request queue is created on each login call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(signinRequest);
    }
}
