/*
 * Decides whether a forced update is needed and shows a blocking dialog whose button opens the
 * app's Google Play page. showPopUp keeps the given activity, which the button later uses to start
 * the store intent.
 */
package com.dorvanix.listen2myradio.assets;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dorvanix.listen2myradio.R;

public class PopUpUpdate {

    private Dialog dialogCommon;
    private Activity anyActivity;

    public PopUpUpdate() {


    }

    /**
     * The minimum version stored by SharedManager is parsed as a float and compared with 1.0.
     * "1.5" gives true and "1.0" gives false; "1.10" reads as 1.1. A null value gives false, and
     * so does an unparsable one such as "1.2.3", through the catch.
     */
    public boolean isForceUpdateRequired() {
        try {
            String version = SharedManager.getInstance().getMinimumVersion();
            if (version != null && Float.parseFloat(version) > Float.parseFloat("1.0")) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void showPopUp(Activity anyActivity) {
        this.anyActivity = anyActivity;
        dialogCommon = new Dialog(anyActivity, R.style.PopUpTheme);
        dialogCommon.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openUpdateAppPopUP();
    }


    private void openUpdateAppPopUP() {
        dialogCommon.setContentView(R.layout.pop_up_app_update);
        // Not cancelable and never dismissed here, so the dialog stays up until its activity goes
        // away.
        dialogCommon.setCancelable(false);
        dialogCommon.show();

        Button btnUpdateApp = dialogCommon.findViewById(R.id.btnUpdateApp);

        btnUpdateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = "https://play.google.com/store/apps/details?id=" + anyActivity.getPackageName();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    anyActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
