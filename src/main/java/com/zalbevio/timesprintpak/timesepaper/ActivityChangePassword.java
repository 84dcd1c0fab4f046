/*
 * Lets the signed-in user change their password. The click handler checks three text fields
 * locally and, if the device reports a connection, calls changePassword with the session's email
 * and the two passwords. changePassword shows a progress dialog and posts the values with Volley.
 * The JSON reply decides what happens next: a "success" of 1 swaps the form for a success message
 * and a back button. Any other value shows the server's "message" in an alert. The fields holding
 * views, the user and the dialog are shared between onCreate and the request callbacks.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChangePassword extends Activity {
    EditText oldPassword, newPassword, confirmPassword;
    Button changePasswordBtn, backPasswordChangedBtn;
    TextView titleMsgSuccessTxt;
    /**
     * user is read from the session in onCreate and posted as the email. result_message keeps the
     * server's failure text from the latest reply.
     */
    String user, result_message;
    public static final String urlPage = "change_password.php";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_RESULT_MSG = "message";

    // flag for Internet connection status
    Boolean isInternetPresent = false;
    // Connection detector class
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    // Session Manager Class
    SessionManager session;
    /**
     * Holds the last parsed "success" value. Only exactly 1 counts as success; 0, 2 or -1 all take
     * the failure branch.
     */
    int success;

    // Progress Dialog
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);

        TextView txtPageName = findViewById(R.id.txtPageName);
        txtPageName.setText(R.string.change_password);

        oldPassword = findViewById(R.id.txtOldPassword);
        newPassword = findViewById(R.id.txtNewPassword);
        confirmPassword = findViewById(R.id.txtConfirmPassword);
        changePasswordBtn = findViewById(R.id.btnChangePassword);
        backPasswordChangedBtn = findViewById(R.id.btnBackChangedPassword);
        titleMsgSuccessTxt = findViewById(R.id.txtPasswordChanged);
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user_details = session.getUserDetails();
        // Read once when the activity is created, so the value posted is whatever the session held
        // at that moment. If the key is absent, HashMap.get yields null.
        user = user_details.get("user_email");

        backPasswordChangedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String old_pass = oldPassword.getText().toString();
                String new_pass = newPassword.getText().toString();
                String conf_pass = confirmPassword.getText().toString();

                // The rules run in order, and the first one that fails picks the message. For
                // example, new "abc" with confirm "abcd" shows pass_not_same, not short_password,
                // even though both are short.
                if ((old_pass == null || old_pass.length() == 0)
                        || (new_pass == null || new_pass.length() == 0)
                        || (conf_pass == null || conf_pass.length() == 0)) {
                    alert.showAlertDialog(ActivityChangePassword.this, getString(R.string.response),
                            getString(R.string.missing_fields), getString(R.string.ok), false);

                } else if (!new_pass.equals(conf_pass)) {
                    alert.showAlertDialog(ActivityChangePassword.this, getString(R.string.response),
                            getString(R.string.pass_not_same), getString(R.string.ok), false);
                } else if (new_pass.length() < 6) {
                    alert.showAlertDialog(ActivityChangePassword.this, getString(R.string.response),
                            getString(R.string.short_password), getString(R.string.ok), false);
                } else {
                    // A detector is built on each tap, so connectivity is checked at the moment of
                    // the click, not when the screen opened.
                    cd = new ConnectionDetector(getApplicationContext());
                    // Check Internet connection
                    isInternetPresent = cd.isConnectingToInternet();
                    // check for Internet status
                    if (isInternetPresent) {
                        changePassword(user, old_pass, new_pass);
                    } else {
                        // Internet connection is not present
                        alert.showAlertDialog(ActivityChangePassword.this, getString(R.string.no_internet_title),
                                getString(R.string.no_internet_message), getString(R.string.ok), false);
                    }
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
     * Sends the password change request to the server.
     */
    private void changePassword(final String email, final String oldPass, final String newPass) {
        // A new dialog is made for each request, and pDialog points at the newest one. Being
        // cancelable lets the user close it with back, but nothing here cancels the Volley
        // request, so the callbacks still run.
        pDialog = new ProgressDialog(ActivityChangePassword.this);
        pDialog.setMessage(getString(R.string.processing));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.newspaper-app.example/api/change_password.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so it also closes when the body is
                    // not valid JSON.
                    pDialog.dismiss();
                    JSONObject jObj = new JSONObject(response);
                    // getInt throws JSONException if "success" is missing or not numeric. The
                    // catch below then tells the user that something went wrong.
                    success = jObj.getInt(TAG_SUCCESS);

                    // Check for success
                    if (success == 1) {
                        // Password changed: hide the form and show the success message
                        oldPassword.setVisibility(View.GONE);
                        newPassword.setVisibility(View.GONE);
                        confirmPassword.setVisibility(View.GONE);
                        changePasswordBtn.setVisibility(View.GONE);
                        titleMsgSuccessTxt.setVisibility(View.VISIBLE);
                        // After success, this button is the only visible action and it calls
                        // finish().
                        backPasswordChangedBtn.setVisibility(View.VISIBLE);

                    } else {
                        // Show failed msg from server
                        result_message = jObj.getString(TAG_RESULT_MSG);
                        alert.showAlertDialog(ActivityChangePassword.this, getString(R.string.response),
                                result_message, getString(R.string.ok), false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alert.showAlertDialog(ActivityChangePassword.this, getString(R.string.error),
                            getString(R.string.somethingWrong), getString(R.string.ok), false);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network failures, timeouts and error status codes. The
                // user sees the same generic text as for an unparseable body.
                pDialog.dismiss();
                alert.showAlertDialog(ActivityChangePassword.this, getString(R.string.error),
                        getString(R.string.somethingWrong), getString(R.string.ok), false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to change password url
                Map<String, String> params = new HashMap<String, String>();
                // The four entries are sent form-encoded in the POST body. "action" tells the
                // endpoint which operation is wanted.
                params.put("action", "change_pass");
                params.put("email", email);
                params.put("oldPass", oldPass);
                params.put("newPass", newPass);
                return params;
            }
        };
        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }
}
