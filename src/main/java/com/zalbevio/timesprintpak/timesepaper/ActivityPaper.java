/*
 * Shows one paper from the local database and moves it through buy, download and read steps with a
 * single action button. onCreate binds the stored row, then either asks the server for the
 * purchase state or calls processPaper, which picks download or read by whether the PDF already
 * exists on shared storage. The action field holds the current step; the click listener branches
 * on it, while buyPaper, getPaperSize and the downloadPaper task change it or restart the
 * activity. Network calls are Volley POSTs whose callbacks update the balance, button and spinner
 * on the main thread, and the file transfer itself runs in an AsyncTask.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

public class ActivityPaper extends Activity {


    /**
     * Built with the activity as context when the object is constructed; used to look papers up by
     * id and to mark a paper purchased.
     */
    DatabaseHandler db = new DatabaseHandler(this);
    Boolean isInternetPresent = false;

    // Connection detector class
    ConnectionDetector cd;

    // Alert Dialog Manager
    AlertDialogManager alert = new AlertDialogManager();

    // Session Manager Class
    SessionManager session;

    //Attributes
    Button btnAction;
    TextView txtBalance;
    TextView paperName;
    ImageView paperCover;
    /**
     * Taken from the "paperID" intent extra, 0 if the extra is missing.
     */
    int paper_id;
    int found;
    /**
     * From the database row: 0 puts the screen in buy mode, any other value goes straight to
     * processPaper.
     */
    int purchase_state;
    /**
     * file_name is the server-side PDF name used in the download URL; file_save_name is the local
     * name, the paper name with spaces turned to underscores, e.g. "Morning Edition" gives
     * "Morning_Edition.pdf".
     */
    String file_name;
    String file_save_name;
    /**
     * Current step of the button, one of "buy", "download" or "read"; the click listener compares
     * against these exact strings.
     */
    String action;
    String new_balance;
    String paper_status_result;
    /**
     * Shared by all three response handlers, so it holds only the last parsed value.
     */
    int success;

    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_FILE_SIZE = "filesize";
    private static final String TAG_RESULT_MSG = "message";
    private static final String TAG_PAPER_STATUS = "paper_status";
    private static final String TAG_NEW_BALANCE = "new_balance";

    String url;
    String user_email;
    String device_id;
    /**
     * The first, second and fourth names are appended to the API base; urlPage3 is instead the
     * folder holding the PDFs and is joined with file_name.
     */
    public final static String urlPage = "check_paper_status.php";
    public final static String urlPage2 = "buy.php";
    public final static String urlPage3 = "papers/pdf/";
    public final static String urlPage4 = "get_paper_size.php";

    ProgressBar gettingCover;
    ProgressBar progAction;

    ArrayList<HashMap<String, String>> paper;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper);
        TextView pageHeading = findViewById(R.id.txtPageName);
        pageHeading.setText(R.string.epaper);
        paperCover = findViewById(R.id.imgPaper);
        paperName = findViewById(R.id.txtPaperName);
        txtBalance = findViewById(R.id.txtBalance);
        gettingCover = findViewById(R.id.progGettingCover);
        progAction = findViewById(R.id.progAction);
        btnAction = findViewById(R.id.btnAction);
        paperCover.bringToFront();
        gettingCover.bringToFront();
        // Session class instance
        session = new SessionManager(getApplicationContext());

        cd = new ConnectionDetector(getApplicationContext());

        // The session supplies the email sent with the status and buy requests.
        HashMap<String, String> user = session.getUserDetails();
        user_email = user.get("user_email");
        device_id = user.get("device_id");

        final ImageView btnBack = findViewById(R.id.imgBackIcon);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Intent in = getIntent();
        paper_id = in.getIntExtra("paperID",0);

        List<DBPaper> papers = db.getPaper(this.paper_id);
        // Only exactly one matching row binds the screen and wires the button; with none a toast
        // appears, and with more than one neither branch runs, so the button gets no listener.
        found = papers.size();
        if(found == 0) {
            Toast.makeText(getBaseContext(), getString(R.string.error), Toast.LENGTH_LONG).show();
        }
        else if(found == 1) {
            for (DBPaper paper : papers) {
                // Binding data
                paperName.setText(paper.getPaperName());
                byte[] image = paper.getCoverFile();
                // The stored cover bytes are decoded into a bitmap, and the cover spinner is
                // hidden once it is set.
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                paperCover.setImageBitmap(bitmap);
                gettingCover.setVisibility(View.INVISIBLE);
                purchase_state = paper.getPurchaseState();
                file_name = paper.getFilename()+".pdf";
                file_save_name = paper.getPaperName().replace(" ","_")+".pdf";
            }
            // Unbought papers show the session balance and a buy button, and checkPaperState still
            // asks the server, so a server status of "1" marks the paper bought locally and
            // reloads the screen.
            if (purchase_state == 0) {
                txtBalance.setText(getString(R.string.your_balance)+" "+user.get("user_balance"));
                txtBalance.setVisibility(View.VISIBLE);
                btnAction.setText(R.string.buy);
                action = "buy";

                checkPaperState(user_email, paper_id);

            }else{

                txtBalance.setVisibility(View.INVISIBLE);
                // Bought papers skip the balance and go straight to choosing download or read.
                processPaper();
            }
            // The listener reads action at click time, so later changes by processPaper or the
            // download task take effect without registering it again.
            btnAction.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if(action.equals("buy")) {
                        // check for Internet status
                        isInternetPresent = cd.isConnectingToInternet();

                        // check for Internet status
                        if (isInternetPresent) {
                            // send the request to buy paper
                            buyPaper(user_email, paper_id);
                        } else {
                            // show alert message
                            alert.showAlertDialog(ActivityPaper.this, getString(R.string.no_internet_title),
                                    getString(R.string.no_internet_message), getString(R.string.ok), false);
                        }
                    }else if(action.equals("download")) {
                        // check for Internet status
                        isInternetPresent = cd.isConnectingToInternet();

                        // check for Internet status
                        if (isInternetPresent) {
                            url = "https://www.publisher.example/"+urlPage3+file_name;
                            // The download starts only after the size request succeeds, because
                            // that size is the divisor for the progress percentage.
                            getPaperSize(paper_id);
                        } else {
                            // show alert message
                            alert.showAlertDialog(ActivityPaper.this, getString(R.string.no_internet_title),
                                    getString(R.string.no_internet_message), getString(R.string.ok), false);
                        }
                    }else if(action.equals("read")) {
                        Intent in = new Intent(getApplicationContext(), ActivityPaperRead.class);
                        // The reader expects the id under "paper_id", unlike the "paperID" key
                        // this activity receives.
                        in.putExtra("paper_id", paper_id);
                        startActivity(in);
                    }
                }
            });
        }
    }
    /**
     * Ensures the Publisher/NewsReader/Papers folder chain exists under the shared Documents
     * directory, then sets the button to read if the saved PDF is there, else to download. The
     * same path is rebuilt in downloadPaper and ActivityPaperRead, so all three must stay in step.
     */
    public void processPaper(){
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+File.separator+"Publisher");
        File dir2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+File.separator+"Publisher"+File.separator+"NewsReader");
        File dir3 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+File.separator+"Publisher"+File.separator+"NewsReader"+File.separator+"Papers");

        // Checks go top-down: the first missing level and every level below it are created.
        if(!dir.exists()) {
            dir.mkdirs();
            dir2.mkdirs();
            dir3.mkdirs();
        }else if(!dir2.exists()) {
            dir2.mkdirs();
            dir3.mkdirs();
        }else if(!dir3.exists()) {
            dir3.mkdirs();
        }
        File paperFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+File.separator+"Publisher"+File.separator+"NewsReader"+File.separator+"Papers"+File.separator+file_save_name);
        // Existence alone decides the step; the file's size or content is not checked.
        if (paperFile.exists()) {
            action = "read";
            btnAction.setText(R.string.read);
        }else{
            action = "download";
            btnAction.setText(R.string.download);
        }
    }


    /**
     * Asks the server for this user's status of the paper. On success 1 it stores and shows the
     * returned balance, and on paper status "1" marks the paper purchased and recreates the
     * activity. Other outcomes, parse errors and network errors leave the buy screen as it is.
     */
    private void checkPaperState(final String user, final int paper_id){
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.publisher.example/api/"+urlPage, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws JSONException if the key is missing or not numeric, which the
                    // catch below handles.
                    success = jsonObject.getInt(TAG_SUCCESS);
                    if (success == 1) {
                        paper_status_result = jsonObject.getString(TAG_PAPER_STATUS);
                        new_balance = jsonObject.getString(TAG_NEW_BALANCE);
                        session.updateBalance(new_balance);
                        txtBalance.setText(getString(R.string.your_balance)+" "+new_balance);
                        if(paper_status_result.equals("1")) {
                            db.setPurchased(paper_id);
                            // recreate reruns onCreate, which reads purchase_state from the
                            // database again.
                            recreate();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as form-encoded POST fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "status");
                params.put("user",user);
                params.put("paper_id", String.valueOf(paper_id));
                return params;
            }
        };

        // A new request queue is built on this activity for every call.
        RequestQueue rq = Volley.newRequestQueue(this);
        rq.add(sr);

    }

    /**
     * Sends the purchase, swapping the button for the spinner until a reply. Status "1" marks the
     * paper bought and recreates the screen, "0" restores the button and shows the server's
     * message, while success other than 1, bad JSON or a network error go through showActionAgain.
     */
    private void buyPaper(final String user, final int paper_id){
        btnAction.setVisibility(View.INVISIBLE);
        progAction.setVisibility(View.VISIBLE);

        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.publisher.example/api/"+urlPage2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    success = jsonObject.getInt(TAG_SUCCESS);
                    if (success == 1) {
                        paper_status_result = jsonObject.getString(TAG_PAPER_STATUS);
                        new_balance = jsonObject.getString(TAG_NEW_BALANCE);
                        session.updateBalance(new_balance);
                        txtBalance.setText(getString(R.string.your_balance)+" "+new_balance);
                        if(paper_status_result.equals("1")) {
                            db.setPurchased(paper_id);
                            recreate();
                        }else if(paper_status_result.equals("0")){
                            btnAction.setVisibility(View.VISIBLE);
                            progAction.setVisibility(View.INVISIBLE);
                            Toast.makeText(getBaseContext(), jsonObject.getString(TAG_RESULT_MSG), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showActionAgain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showActionAgain();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showActionAgain();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "buy");
                params.put("user",user);
                params.put("paper_id", String.valueOf(paper_id));
                return params;
            }
        };

        RequestQueue rq = Volley.newRequestQueue(this);
        rq.add(sr);

    }

    /**
     * Fetches the PDF's byte size before downloading. On success the value goes into
     * serverfilesize, the spinner is hidden and a downloadPaper task starts; otherwise
     * showActionAgain restores the button. During the download the button stays hidden until
     * onPostExecute shows it.
     */
    private void getPaperSize(final int paper_id){
        btnAction.setVisibility(View.INVISIBLE);
        progAction.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST,"https://www.publisher.example/api/"+urlPage4, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    success = jsonObject.getInt(TAG_SUCCESS);
                    if (success == 1) {
                        serverfilesize = jsonObject.getInt(TAG_FILE_SIZE);
                        progAction.setVisibility(View.INVISIBLE);
                        // Site root plus the PDF folder plus the server file name.
                        String paperUrl = "https://www.publisher.example/"+urlPage3+file_name;
                        // A new task each time, since an AsyncTask instance can be executed only
                        // once.
                        new downloadPaper().execute(paperUrl);
                    } else {
                        showActionAgain();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showActionAgain();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showActionAgain();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "get_size");
                params.put("paper_id", String.valueOf(paper_id));
                return params;
            }
        };

        RequestQueue rq = Volley.newRequestQueue(this);
        rq.add(sr);

    }

    // After a failed request the action button shows again, so the user can retry
    private void showActionAgain() {
        btnAction.setVisibility(View.VISIBLE);
        progAction.setVisibility(View.INVISIBLE);
        Toast.makeText(getBaseContext(), getString(R.string.somethingWrong), Toast.LENGTH_LONG).show();
    }
    /**
     * Copied from serverfilesize when a download starts and used as the progress denominator.
     */
    int lengthOfFile;
    int serverfilesize;
    public static final int STORAGE_PERMISSION = 42042;
    private static final int STORAGE_REQUEST = 42;
    /**
     * Streams the PDF to shared storage on a background thread, reporting percent progress to a
     * modal dialog. doInBackground returns "success" or error text, and onPostExecute turns that
     * into the read step or a retry.
     */
    private class downloadPaper extends AsyncTask<String, String, String>{


        private ProgressDialog progressDialog;
        private boolean isDownloaded;
        /**
         * Fixed when the task object is created, from file_save_name at that moment; it must match
         * processPaper's path so the finished file is found.
         */
        private String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+File.separator+"Publisher"+File.separator+"NewsReader"+File.separator+"Papers"+File.separator+file_save_name;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivityPaper.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                lengthOfFile = serverfilesize;
                // download the file
                input = new BufferedInputStream(url.openStream(),8192);

                // Opening the output creates or truncates the file at destination, so an earlier
                // copy is overwritten.
                output = new FileOutputStream(destination);

                byte data[] = new byte[1024];
                long total = 0;
                int count=0;
                // Each pass writes up to 1024 bytes and reports progress.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total*100 cannot overflow before dividing; e.g. 300000
                    // of 1200000 bytes gives 30000000/1200000 = 25. If serverfilesize is 0 the
                    // division throws and the catch treats it as a failed download.
                    publishProgress(""+(int)((total*100)/lengthOfFile));
                    Log.d(TAG, "Progress: "+(int)((total*100)/lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return "success";
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // Close the streams and drop the partial file, so the paper is offered for download again
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                new File(destination).delete();
                // Any text other than exactly "success" is taken as failure by onPostExecute and
                // shown as the toast.
                return getString(R.string.somethingWrong);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Values arrive as percent strings from publishProgress and are parsed back to int for
            // the bar.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (result.equals("success")) {
                // Switching to read lets the next tap open the reader without checking storage
                // again.
                action = "read";
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setText(R.string.read);
                Toast.makeText(getApplicationContext(), getString(R.string.paper_download_success), Toast.LENGTH_LONG).show();
            }else {
                // On failure action stays "download", so tapping again retries from the size
                // request.
                btnAction.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }

        }
    }

}
