package com.zalbevio.timesprintpak.timesepaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a one-button alert whose icon reflects success or failure.
 */
public class AlertDialogManager {
    /**
     * Function to display simple Alert Dialog
     * @param context - application context
     * @param title - alert dialog title
     * @param message - alert message
     * @param ok - positive button text
     * @param status - success/failure (used to set icon)
     * */
    public void showAlertDialog(Context context, String title, String message,
                                String ok, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // A null status leaves the dialog without an icon; true picks the success drawable and
        // false the failure one.
        if (status != null)
            // Setting alert dialog icon
            alertDialog.setIcon((status) ? R.drawable.icon_success : R.drawable.icon_fail);

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener() {
            // The listener is empty, so pressing the button only dismisses the dialog.
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }
}
