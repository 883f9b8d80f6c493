/*
 * Shows a dialog offering two stations from a JSON array and reports the tapped one to a callback.
 * showPopUp must be called first: it stores the activity and callback and builds the untitled
 * dialog. openPopUP then shows the dialog and fills two rows from array entries 0 and 1, each with
 * its radio_url text and an icon loaded through the shared Volley image loader. The dialog does
 * not close on a tap; the caller dismisses it with hide().
 */
package com.dorvanix.listen2myradio.update;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AlertDialogManager;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.classData.Station;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopUpStationSelect {

    private Activity anyActivity;
    private Dialog dialogCommon;
    private OnPopUpClickStation mOnPopUpClickStation;

    public void showPopUp(Activity anyActivity, final JSONArray stationArray, OnPopUpClickStation popUpClickStation) {
        this.anyActivity = anyActivity;
        mOnPopUpClickStation = popUpClickStation;
        dialogCommon = new Dialog(anyActivity, R.style.PopUpTheme);
        dialogCommon.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openPopUP(stationArray);
    }

    /**
     * Dismisses the dialog. Any exception is only printed, including the one raised when the
     * dialog is still null because showPopUp has not run.
     */
    public void hide() {

        try {
            dialogCommon.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openPopUP(final JSONArray stationArray) {
        dialogCommon.setContentView(R.layout.pop_up_station_select);
        dialogCommon.setCancelable(true);
        // The dialog is shown before its contents are read, so if filling fails below, it stays
        // open alongside the error alert.
        dialogCommon.show();

        try {

            final JSONObject station1 = stationArray.getJSONObject(0);
            // Both entries are fetched before any view is touched. An array with fewer than two
            // elements, such as the one-element array SearchStationTask builds for a single match,
            // throws here and leaves both rows unfilled.
            final JSONObject station2 = stationArray.getJSONObject(1);

            NetworkImageView networkImageView = dialogCommon.findViewById(R.id.imgStationOne);
            TextView textView = dialogCommon.findViewById(R.id.tvStationOne);
            textView.setText(station1.getString("radio_url"));
            CommonCode.getInstance().setDefaultImageIcon(networkImageView);
            networkImageView.setImageUrl(Station.bannerCumIconURL(station1), AppController
                    .getInstance().getImageLoader());

            NetworkImageView networkImageViewTwo = dialogCommon.findViewById(R.id.imgStationTwo);
            TextView textViewTwo = dialogCommon.findViewById(R.id.tvStationTwo);
            textViewTwo.setText(station2.getString("radio_url"));
            CommonCode.getInstance().setDefaultImageIcon(networkImageViewTwo);
            networkImageViewTwo.setImageUrl(Station.bannerCumIconURL(station2), AppController
                    .getInstance().getImageLoader());

            dialogCommon.findViewById(R.id.lv1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnPopUpClickStation.onStationSelect(station1);
                }
            });
            dialogCommon.findViewById(R.id.lv2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnPopUpClickStation.onStationSelect(station2);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or lookup failure, such as a missing radio_url key, ends in this not-found
            // alert titled with the app name.
            stationNotFoundError();
        }
    }

    private void stationNotFoundError() {
        AlertDialogManager.showAlertDialog(anyActivity, anyActivity.getString(R.string.app_name), anyActivity.getString(R.string.searchNotExist), null);
    }

    public interface OnPopUpClickStation {
        public void onStationSelect(JSONObject stationSelect);
    }
}
