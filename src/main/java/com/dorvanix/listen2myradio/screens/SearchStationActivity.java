/*
 * Two lookups end in one outcome handler. A typed name goes to SearchStationTask, whose callbacks
 * show an error, resolve a single match, or open PopUpStationSelect for several. Each resolved
 * match, and each non-empty radio_id extra, then goes to SearchAsyncTask, whose onPostExecute
 * either starts RadioPlayerActivity with the station JSON or shows one alert per SearchResult.
 * Both tasks drive the same startLoading and endLoading pair. onCreate skips the extra while a
 * forced update popup is up, and onNewIntent repeats the extra lookup for intents delivered to the
 * running screen.
 */
package com.dorvanix.listen2myradio.screens;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.dorvanix.listen2myradio.BaseClassActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AlertDialogManager;
import com.dorvanix.listen2myradio.assets.DeviceUtil;
import com.dorvanix.listen2myradio.assets.PopUpUpdate;
import com.dorvanix.listen2myradio.assets.SearchAsyncTask;
import com.dorvanix.listen2myradio.classData.SearchListeners;
import com.dorvanix.listen2myradio.classData.SearchResult;
import com.dorvanix.listen2myradio.classData.Station;
import com.dorvanix.listen2myradio.recording.RecordingsActivity;
import com.dorvanix.listen2myradio.update.PopUpStationSelect;
import com.dorvanix.listen2myradio.update.SearchStationListeners;
import com.dorvanix.listen2myradio.update.SearchStationTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen: finds a station by name, or by the radio_id extra of a push or link, and opens it
 * in the player.
 */
public class SearchStationActivity extends BaseClassActivity implements SearchListeners, SearchStationListeners, PopUpStationSelect.OnPopUpClickStation {

    /**
     * Read only when the search button is tapped, and trimmed first.
     */
    EditText stationNameEditText;
    /**
     * One instance is kept so that onStationSelect hides the same dialog onPostExecuteStation
     * showed.
     */
    private PopUpStationSelect popUpStationSelect = new PopUpStationSelect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets follow the device rotation; phones stay in portrait.
        if (DeviceUtil.isTabletDevice())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_search_station);
        CommonCode.getInstance().setCommonColor(this);
        initActionBar();

        stationNameEditText = findViewById(R.id.stationNameEditText);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns input of only spaces into an empty name, which
                // searchStationByName reports as EMPTY_INPUT without starting a task.
                searchStationByName(stationNameEditText.getText().toString().trim());
            }
        });

        PopUpUpdate popUpUpdate = new PopUpUpdate();
        // While an update is forced, the launch intent's radio_id is not looked up here; only a
        // later intent through onNewIntent would start a lookup.
        if (popUpUpdate.isForceUpdateRequired()) {
            popUpUpdate.showPopUp(this);
        } else {
            openStationFromIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A push reuses this screen, so its radio_id arrives here.
        setIntent(intent);
        openStationFromIntent(intent);
    }

    private void openStationFromIntent(Intent intent) {
        String radioId = intent.getStringExtra("radio_id");
        // A null or empty extra starts nothing, so a plain launch just shows the search field.
        if (radioId != null && !radioId.isEmpty()) {
            searchStationById(radioId);
        }
    }

    private void searchStationByName(String stationName) {
        if (stationName.isEmpty()) {
            // The JSON argument can be null because onPostExecute reads it only in the RADIO_FOUND
            // branch.
            onPostExecute(SearchResult.EMPTY_INPUT, null);
            return;
        }
        SearchStationTask searchStationTask = new SearchStationTask(this);
        searchStationTask.setSearchStationListeners(this);
        searchStationTask.execute(stationName);
    }

    private void searchStationById(String radioId) {
        SearchAsyncTask searchAsyncTask = new SearchAsyncTask(this);
        searchAsyncTask.setSearchListeners(this);
        // The typed-name path and the intent path both end in this call, with the id and the
        // literal "qr_code_radio" as task arguments.
        searchAsyncTask.execute(radioId, "qr_code_radio");
    }

    @Override
    public void onPreExecuteStation() {
        startLoading();
    }

    @Override
    public void onPostExecuteStation(SearchResult result, JSONArray station) {
        endLoading();
        // Thanks to the short-circuit ||, station is touched only when result is RADIO_FOUND.
        // NO_NETWORK keeps its own alert, and every other failure, such as RADIO_INVALID or an
        // empty array, is shown as RADIO_NOT_EXIST.
        if (result != SearchResult.RADIO_FOUND || station.length() == 0) {
            onPostExecute(result == SearchResult.NO_NETWORK ? result : SearchResult.RADIO_NOT_EXIST, null);
        } else if (station.length() == 1) {
            searchStation(station.optJSONObject(0));
        } else {
            // This activity is both context and click listener, so the user's pick comes back
            // through onStationSelect.
            popUpStationSelect.showPopUp(this, station, this);
        }
    }

    @Override
    public void onStationSelect(JSONObject stationSelect) {
        popUpStationSelect.hide();
        searchStation(stationSelect);
    }

    private void searchStation(JSONObject stationSelect) {
        // The key is "<user id>_<radio id>" when the station has a user id, as FavoritesActivity
        // builds it.
        String radioId = stationSelect.optString(Station.RADIO_ID);
        // For example, user_id 55 and radio_id 702 give "55_702". has() checks only that the key
        // exists; without it, the bare radio id is sent.
        searchStationById(stationSelect.has(Station.USER_ID) ? stationSelect.optString(Station.USER_ID) + "_" + radioId : radioId);
    }

    @Override
    public void onPreExecute() {
        startLoading();
    }

    @Override
    public void onPostExecute(SearchResult searchResult, JSONObject json) {
        // A task can finish after the screen started closing; returning here starts no player and
        // shows no dialog on a finishing activity.
        if (isFinishing()) {
            return;
        }
        endLoading();
        // Each failure result shows one alert titled with the app name; a SearchResult with no
        // case here shows nothing.
        switch (searchResult) {
            case RADIO_FOUND:
                Intent intent = new Intent(this, RadioPlayerActivity.class);
                // The JSON travels as a string under the key "Station", the class's simple name,
                // so the player has to read that same key.
                intent.putExtra(Station.class.getSimpleName(), json.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
            case RADIO_INVALID:
                AlertDialogManager.showAlertDialog(this, getString(R.string.app_name), getString(R.string.connection_problem), null);
                break;
            case RADIO_QR_CODE_INVALID:
                AlertDialogManager.showAlertDialog(this, getString(R.string.app_name), getString(R.string.invalidQr), null);
                break;
            case RADIO_NOT_EXIST:
                AlertDialogManager.showAlertDialog(this, getString(R.string.app_name), getString(R.string.searchNotExist), null);
                break;
            case NO_NETWORK:
                AlertDialogManager.showAlertDialog(this, getString(R.string.app_name), getString(R.string.internet_connection), null);
                break;
            case EMPTY_INPUT:
                AlertDialogManager.showAlertDialog(this, getString(R.string.app_name), getString(R.string.invalidSearch), null);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for ids not handled here, which then go to the superclass.
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.action_favorites:
                intent = new Intent(this, FavoritesActivity.class);
                // FavoritesActivity reads both extras.
                intent.putExtra("radio_id", "");
                intent.putExtra("fromRadio", false);
                break;
            case R.id.action_recordings:
                intent = new Intent(this, RecordingsActivity.class);
                break;
            case R.id.action_settings:
                intent = new Intent(this, SettingActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getActionBarLeftIcon() {
        return R.mipmap.search;
    }
}
