package com.dorvanix.listen2myradio.assets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorvanix.listen2myradio.R;

/**
 * Simple alert with a single OK button that only closes it.
 */
public class AlertDialogManager {

    /**
     * A null status shows no icon; true shows the info icon and false the alert icon. The message
     * may be null.
     */
    public static void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        if (status != null) {
            alertDialog.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        }
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
