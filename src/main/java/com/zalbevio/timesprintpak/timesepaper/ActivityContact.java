/*
 * Lets the signed-in user send a message to the server. The email comes from the session and is
 * shown in a disabled field. The message is typed by the user. When the message is non-empty and
 * the device reports a connection, contactUs shows a progress dialog and posts both values with
 * Volley. A JSON reply with "success" of 1 hides the form and shows a success text and back
 * button. Otherwise the server's "message", or a generic error, appears in an alert.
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

public class ActivityContact extends Activity {
    EditText inputEmail, inputMessage;
    TextView titleMsgSuccessTxt;
    Button sendMsgBtn, backContactedBtn;
    /**
     * user_email is filled from the session in onCreate; it is both displayed and posted.
     * result_message holds the latest failure text from the server.
     */
    String user_email, result_message;
    public static final String urlPage = "contact.php";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_RESULT_MSG = "message";

    // flag for Internet connection status
    Boolean isInternetPresent = false;
    AlertDialogManager alert = new AlertDialogManager();
    // Connection detector class
    ConnectionDetector cd;
    // Session Manager Class
    SessionManager session;
    // Progress Dialog
    private ProgressDialog pDialog;
    /**
     * Last parsed "success" value; only 1 is treated as sent.
     */
    int success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        TextView txtPageName = findViewById(R.id.txtPageName);
        txtPageName.setText(R.string.contact_us);

        // Created once here and reused for every tap on the send button.
        cd = new ConnectionDetector(getApplicationContext());

        inputEmail = findViewById(R.id.txt_Email);
        inputMessage = findViewById(R.id.txt_ContactUsMsg);
        sendMsgBtn = findViewById(R.id.btn_ContactUs);
        backContactedBtn = findViewById(R.id.btn_BackContactUs);
        titleMsgSuccessTxt = findViewById(R.id.txt_ContactedUs);
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user_details = session.getUserDetails();
        user_email = user_details.get("user_email");
        inputEmail.setText(user_email);
        // Disabling makes the field display-only. The email actually posted is user_email, not the
        // field's text.
        inputEmail.setEnabled(false);

        backContactedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String message = inputMessage.getText().toString();

                // Only emptiness is rejected. A whitespace-only message such as two spaces has
                // length 2 and is sent.
                if ((message == null || message.length() == 0)) {
                    alert.showAlertDialog(ActivityContact.this, getString(R.string.response),
                            getString(R.string.missing_msg_contact_us), getString(R.string.ok), false);

                } else {

                    // Check Internet connection
                    isInternetPresent = cd.isConnectingToInternet();
                    // check for Internet status
                    if (isInternetPresent) {
                        contactUs(user_email, message);
                    } else {
                        // Internet connection is not present
                        alert.showAlertDialog(ActivityContact.this, getString(R.string.no_internet_title),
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
     * Sends the contact message to the server.
     */
    private void contactUs(final String email, final String message) {
        // Each send builds a new dialog. Cancelling it only hides it; the request keeps running
        // and its callbacks still fire.
        pDialog = new ProgressDialog(ActivityContact.this);
        pDialog.setMessage(getString(R.string.sending_msg));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.newspaper-app.example/api/contact.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissing first ensures the dialog closes even if parsing throws.
                            pDialog.dismiss();
                            JSONObject jObj = new JSONObject(response);
                            // A missing or non-numeric "success" throws JSONException, which is
                            // logged and reported below.
                            success = jObj.getInt(TAG_SUCCESS);

                            // Check for success
                            if (success == 1) {
                                // Message is posted
                                inputEmail.setVisibility(View.GONE);
                                // After success the form is hidden, so the same activity cannot
                                // send a second message; only the back button remains.
                                inputMessage.setVisibility(View.GONE);
                                sendMsgBtn.setVisibility(View.GONE);
                                titleMsgSuccessTxt.setVisibility(View.VISIBLE);
                                backContactedBtn.setVisibility(View.VISIBLE);

                            } else {
                                // Show failed msg from server
                                result_message = jObj.getString(TAG_RESULT_MSG);
                                alert.showAlertDialog(ActivityContact.this, getString(R.string.response),
                                        result_message, getString(R.string.ok), false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            alert.showAlertDialog(ActivityContact.this, getString(R.string.error),
                                    getString(R.string.somethingWrong), getString(R.string.ok), false);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failure, timeout or an error status. The dialog is closed and
                // a generic error is shown.
                pDialog.dismiss();
                alert.showAlertDialog(ActivityContact.this, getString(R.string.error),
                        getString(R.string.somethingWrong), getString(R.string.ok), false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to contact url
                Map<String, String> params = new HashMap<String, String>();
                // Sent form-encoded in the POST body; "action" names the operation for the
                // endpoint.
                params.put("action", "contact");
                params.put("email", email);
                params.put("message", message);

                return params;
            }
        };
        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(strReq);
    }
}
