/*
 * Shows the user's favorite stations, or the ten most visited ones, in a two-column grid, and
 * opens a tapped station in the player. A background task loads both lists from the database once;
 * the two segment buttons then swap between them, and the recycler view's tag (1 for favorites, 2
 * for recent) tells later handlers which list is on screen. A tap re-fetches the station through
 * SearchAsyncTask, and its result comes back through onPostExecute. From there openRadio may show
 * an interstitial before openIntent starts the player. Dragging reorders only the favorites, and
 * the new order is written to the database when the drag ends.
 */
package com.dorvanix.listen2myradio.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvanix.listen2myradio.CastActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.NewRadioPlayer;
import com.dorvanix.listen2myradio.NewRadioService;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.adapters.FavStationAdapter;
import com.dorvanix.listen2myradio.assets.AlertDialogManager;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.assets.SearchAsyncTask;
import com.dorvanix.listen2myradio.classData.SearchListeners;
import com.dorvanix.listen2myradio.classData.SearchResult;
import com.dorvanix.listen2myradio.classData.Station;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;
import com.dorvanix.listen2myradio.utilities.Font;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favorite stations
 */
public class FavoritesActivity extends CastActivity implements SearchListeners, View.OnClickListener, FavStationAdapter.OnFavStationListner {

    /**
     * Its tag holds 1 while favorites are shown and 2 while recent stations are shown; onItemClick
     * and openRadio read it.
     */
    RecyclerView recyclerViewFav;
    TextView messageTextView;
    AdView adView;
    InterstitialAd interstitialAd;
    private Button btnMyFav;
    private Button btnRecently;

    FavStationAdapter rcAdapter;
    private ProgressDialog progressDialog;
    private JSONObject stationJsonObject;
    /**
     * Favorite rows as loaded from the database; each one has a "radio_id" and a
     * "favorite_station_json" string that holds the stored station.
     */
    ArrayList<ContentValues> stationJsonList;
    JSONArray visitedJsonList;
    /**
     * Set only inside FavoriteStationsAsyncTask.doInBackground, so reorderData, openRadio and the
     * remove dialog depend on that task having run first.
     */
    DatabaseHandler databaseHandler;

    /**
     * Drag handling for the favorites grid: long-press starts a drag, swipe is off, and the list
     * is reordered in memory on every step but saved only once, when the drag ends.
     */
    ItemTouchHelper.Callback _ithCallback = new ItemTouchHelper.Callback() {

        int fromPosition;
        // -1 means no drag is in progress; clearView resets both fields to -1 after each drag.
        int toPosition = -1, dragStart = -1;

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            //set UP, DOWN, START and END directions
            final int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP
                    | ItemTouchHelper.START | ItemTouchHelper.END;
            // Only the drag action gets flags, so items can move in any of the four directions but
            // can never be swiped away.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            // fromPosition and toPosition are the latest step of a drag; dragStart keeps its first
            // position, so clearView stores the whole move.
            fromPosition = source.getAdapterPosition();
            toPosition = target.getAdapterPosition();
            if (dragStart == -1) dragStart = fromPosition;

            // A bubble of adjacent swaps moves one item and shifts the rest by one. For example,
            // moving 1 to 3 swaps (1,2) and then (2,3); moving 3 to 0 swaps (3,2), (2,1) and
            // (1,0).
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(rcAdapter.getItemList(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(rcAdapter.getItemList(), i, i - 1);
                }
            }

            rcAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // If the item was never moved, both arguments are -1, and reorderData returns early
            // because they are equal. The same happens when an item is dropped back where it
            // started.
            reorderData(dragStart, toPosition);
            dragStart = toPosition = -1;
        }

    };

    /**
     * It stays detached until a non-empty favorites list is bound, so the recent list can never be
     * dragged.
     */
    ItemTouchHelper ith = new ItemTouchHelper(_ithCallback);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets may rotate freely; phones are kept in portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_fav_station);
        initScreen();
    }

    @Override
    protected void onResume() {
        Log.i(getPackageName(), "favorite stations onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(getPackageName(), "favorite stations onPause");
        // The loading dialog is dismissed before the activity leaves the foreground, so it is not
        // left showing over a paused screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        saveState();
        super.onPause();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveState() {
        SharedPreferences mPrefs = getSharedPreferences(FavoritesActivity.class.toString(), MODE_PRIVATE);

        SharedPreferences.Editor ed = mPrefs.edit();
        ed.apply();
    }

    public void initScreen() {
        CommonCode.getInstance().setCommonColor(this);

        // Views must be looked up before the list, segment and ad setup that use them. The
        // progress dialog is created before the task is executed because the task's onPreExecute
        // shows it.
        adView = findViewById(R.id.favoriteStationsAdView);
        messageTextView = findViewById(R.id.messageTextView);
        Font.applyFontOnView(messageTextView, Font.Regular);
        initFavoriteListView();
        initActionBar();
        initAdMobView();
        initInterstitialAd();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        // The segment buttons are wired right after execute returns. The task's onPostExecute runs
        // later on the main thread, so by then the tag is already 1.
        new FavoriteStationsAsyncTask().execute();
        initSegmentControl();
    }

    private void initSegmentControl() {
        btnMyFav = findViewById(R.id.btnMyFav);
        btnRecently = findViewById(R.id.btnRecently);
        btnRecently.setOnClickListener(this);
        btnMyFav.setOnClickListener(this);
        btnMyFav.setSelected(true);
        // Favorites are the default segment, which matches the list the loading task binds.
        recyclerViewFav.setTag(1);
        Font.applyFontOnView(new View[]{btnMyFav, btnRecently}, Font.Bold);
    }

    private void initFavoriteListView() {
        GridLayoutManager glm = new GridLayoutManager(this, 2);
        recyclerViewFav = findViewById(R.id.rvFavStation);
        recyclerViewFav.setHasFixedSize(true);
        recyclerViewFav.setLayoutManager(glm);
        // Detaching here keeps drag off until the favorites adapter is bound.
        ith.attachToRecyclerView(null);
    }

    public void initAdMobView() {
        // The banner stays hidden unless CommonCode allows ads, and it becomes visible only once
        // an ad has actually loaded.
        if (CommonCode.getInstance().checkForDisplayAds(adView)) {

            AdRequest adRequest = CommonCode.getInstance().createAdRequest();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(adRequest);
        }
    }

    public void initInterstitialAd() {
        // The interstitial is preloaded now so that openRadio can check isLoaded() and show it
        // without waiting.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.radio_interstitial_ad));
        AdRequest adRequest = CommonCode.getInstance().createAdRequest();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(getPackageName(), "favorite stations onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.favorite_menu, menu);

        // Set up the MediaRouteButton
        try {
            // Any failure while setting up the cast button is only logged, so the menu still
            // inflates.
            CastButtonFactory.setUpMediaRouteButton(this, menu,
                    R.id.media_route_menu_item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(getPackageName(), "favorite stations onOptionsItemSelected");

        int id = item.getItemId();

        // Both handled cases still fall through to the superclass, whose result is returned.
        switch (id) {
            case android.R.id.home:
                Log.d("Search", "Search");
                backToSearch();
                break;
            case R.id.action_close: {
                onBackPressed();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-out animation after the default back handling; finish() then closes this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    public void backToSearch() {
        // Does nothing while a recording is active: the helper shows the stop-recording dialog
        // instead, and the user has to tap again. Otherwise it returns to an existing search
        // screen through CLEAR_TOP|SINGLE_TOP and stops playback.
        if (isShowDialogStopRecording()) {
            Intent intent = new Intent(this, SearchStationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            stopService(new Intent(this, NewRadioService.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Saves a finished drag. The radio_id is read at the drop position of stationJsonList, and the
     * database is given both the start and end positions.
     */
    private void reorderData(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        String radio_Id = stationJsonList.get(toPosition).getAsString("radio_id");
        databaseHandler.openDB();
        databaseHandler.swapFavoriteStation(radio_Id, fromPosition, toPosition);
        databaseHandler.closeDB();
    }

    @Override
    public void onClick(View v) {

        // The two buttons act as a single choice: exactly one is selected after any click.
        switch (v.getId()) {
            case R.id.btnMyFav:
                btnRecently.setSelected(false);
                btnMyFav.setSelected(true);
                checkedChange(v);
                break;
            case R.id.btnRecently:
                btnRecently.setSelected(true);
                btnMyFav.setSelected(false);
                checkedChange(v);
                break;
        }
    }

    /**
     * Rebinds a new adapter from the lists cached in memory rather than reading the database
     * again. An empty or null list hides the grid with INVISIBLE and shows a message in its place.
     */
    private void checkedChange(View view) {
        if (view.getId() == R.id.btnMyFav) {
            recyclerViewFav.setTag(1);
            if (stationJsonList != null && stationJsonList.size() != 0) {
                rcAdapter = new FavStationAdapter(this, stationJsonList, true);
                recyclerViewFav.setAdapter(rcAdapter);
                // Drag is attached only for favorites and detached again for recent stations.
                ith.attachToRecyclerView(recyclerViewFav);

                messageTextView.setText("");
                recyclerViewFav.setVisibility(View.VISIBLE);
            } else {
                messageTextView.setText(getString(R.string.noStations));
                recyclerViewFav.setVisibility(View.INVISIBLE);
            }
        } else if (view.getId() == R.id.btnRecently) {
            recyclerViewFav.setTag(2);
            if (visitedJsonList != null && visitedJsonList.length() != 0) {
                rcAdapter = new FavStationAdapter(this, visitedJsonList, false);
                recyclerViewFav.setAdapter(rcAdapter);
                ith.attachToRecyclerView(null);

                messageTextView.setText("");
                recyclerViewFav.setVisibility(View.VISIBLE);

                databaseHandler.saveDatabaseFile();

            } else {
                messageTextView.setText(getString(R.string.no_recently_visited));
                recyclerViewFav.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called by SearchAsyncTask before it searches, so the loading dialog covers the network
     * request.
     */
    @Override
    public void onPreExecute() {
        showpDialog();
    }

    private void showpDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onPostExecute(SearchResult searchResult, JSONObject json) {
        // Results that arrive after the activity has started finishing are dropped, so no dialog
        // or activity launch is attempted on a closing screen.
        if (isFinishing()) {
            return;
        }
        hidepDialog();
        // Each failure gets its own alert. Any result not listed here only hides the dialog.
        switch (searchResult) {
            case RADIO_FOUND:
                try {
                    openRadio(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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

    private void hidepDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void openRadio(final JSONObject radio) throws JSONException {
        // When the station was opened from favorites, the stored JSON is replaced with the fresh
        // search result, so the favorite keeps current data.
        if ((int) recyclerViewFav.getTag() == 1) {
            databaseHandler.openDB();
            databaseHandler.updateFavoriteStation(radio.getString("radio_id"), radio.toString());
            databaseHandler.closeDB();
        }
        if (!AppController.getInstance().isPurchased()) {
            // The interstitial is shown only for users who have not purchased, for stations whose
            // "radio_premium_ads" is "no", and only when an ad is already loaded. In every other
            // case the player opens directly.
            if (radio.getString("radio_premium_ads").equals("no") && interstitialAd.isLoaded()) {

                // The listener is set before show(), so the player opens when the ad closes or
                // fails, and navigation never depends on the ad.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        try {
                            openIntent(radio);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        try {
                            openIntent(radio);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                interstitialAd.show();
            } else {
                openIntent(radio);
            }
        } else {
            openIntent(radio);
        }
    }

    private void openIntent(JSONObject radio) throws JSONException {
        Intent intent = new Intent(this, RadioPlayerActivity.class);
        intent.putExtra(Station.class.getSimpleName(), radio.toString());

        // Expects the launching intent to carry extras. If this screen was reached from the player
        // with a different station, the running service is stopped so the new station starts from
        // scratch.
        String radio_id = getIntent().getExtras().getString("radio_id", "");
        boolean isFromRadio = getIntent().getExtras().getBoolean("fromRadio", false);

        if (!radio_id.equals(radio.getString("radio_id")) && isFromRadio) {
            stopService(new Intent(this, NewRadioService.class));
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tells the player activity that it was opened from this screen.
        intent.putExtra("Favorite", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public void onItemClick(int pos) {

        // The tag picks the source list. Favorites hold the station as a JSON string that must be
        // parsed; recent entries are already JSONObjects.
        if ((int) recyclerViewFav.getTag() == 1) {
            try {
                stationJsonObject = new JSONObject(stationJsonList.get(pos).getAsString("favorite_station_json"));
                // Tapping the station that the calling player is already playing just goes back
                // instead of searching again.
                if (getIntent().getExtras().getBoolean("fromRadio", false)
                        && getIntent().getExtras().getString("radio_id", "").equals(stationJsonObject.getString("radio_id"))) {
                    onBackPressed();
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ((int) recyclerViewFav.getTag() == 2) {
            try {
                stationJsonObject = (JSONObject) visitedJsonList.get(pos);

                if (getIntent().getExtras().getBoolean("fromRadio", false)
                        && getIntent().getExtras().getString("radio_id", "").equals(stationJsonObject.getString("radio_id"))) {
                    onBackPressed();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return;
        }

        try {
            Log.i(AppController.getInstance().getPackageName(), "station name: " + stationJsonObject.getString("radio_subdomain"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The search runs only when no recording is active. Otherwise the user is asked to stop
        // the recording first, and this tap is dropped.
        if (isShowDialogStopRecording()) {
            searchForRadioStation(stationJsonObject);
        }
    }

    private void searchForRadioStation(final JSONObject oldStation) {
        SearchAsyncTask searchAsyncTask = new SearchAsyncTask(this);
        searchAsyncTask.setSearchListeners(this);
        try {
            String radioId = oldStation.getString("radio_id");
            // The key is "userId_radioId" when the stored station has a user id, for example 42
            // and 7 give "42_7"; otherwise it is just the radio id.
            String searchKey = oldStation.has(Station.USER_ID) ? (oldStation.getString(Station.USER_ID) + "_" + radioId) : radioId;
            // Results return to this activity's onPreExecute and onPostExecute through
            // setSearchListeners.
            searchAsyncTask.execute(searchKey, "qr_code_radio");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoveItemClick(final int position) {
        // The position indexes stationJsonList, so this applies to the favorites list; the id is
        // captured now for use in the dialog callback.
        final String radioId = stationJsonList.get(position).getAsString("radio_id");
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.my_favorites);
        alertDialog.setMessage(getString(R.string.delete_station));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                // Unsubscribes from the station's push topic, which is formed as
                // "/topics/android_" followed by the radio id.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(String.format("/topics/android_%s", radioId));

                databaseHandler.openDB();
                databaseHandler.deleteFavoriteStation(radioId, position);
                databaseHandler.closeDB();
                // The database row and the in-memory entry are both removed at the same position,
                // which keeps them aligned with the adapter.
                stationJsonList.remove(position);
                rcAdapter.notifyDataSetChanged();
                if (stationJsonList.size() > 0) {
                    messageTextView.setText("");
                } else {
                    messageTextView.setText(AppController.getInstance().getString(R.string.noStations));
                    messageTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /*
    Return whether recording with dialog view
     */
    private boolean isShowDialogStopRecording() {
        // Returns true only when nothing is recording, so the caller may go ahead. When a
        // recording is active, it shows a choice dialog and returns false at once, whatever the
        // user then picks.
        if (NewRadioPlayer.isRecording()) {

            AlertDialog alertDialog = new AlertDialog.Builder(FavoritesActivity.this).create();
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(getString(R.string.stop_recording_text));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.save_recording_stop_playing), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    stopSaveRecording();

                    // The one-second delay gives the service time to handle the stop-recording
                    // command before it is stopped.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopRadioService();
                        }
                    }, 1000);
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.disscard_recording_stop_playing), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    // Stops the service without sending the stop-recording command first.
                    stopRadioService();
                }
            });
            alertDialog.show();
            return false;
        } else {
            return true;
        }
    }

    private void stopRadioService() {
        stopService(new Intent(this, NewRadioService.class));
    }

    private void stopSaveRecording() {
        Intent intent = new Intent(this, NewRadioService.class);
        // The service receives this custom action as a start command and stops the recording.
        intent.setAction("com.dorvanix.dorvanix.RadioService.START_RECORDING_STOP");
        startService(intent);
    }

    @Override
    public int getActionBarLeftIcon() {
        // Action bar resources that the CastActivity base class asks for.
        return R.mipmap.search;
    }

    @Override
    public int getActionBarTitle() {
        return R.string.my_favorites;
    }

    // Display Favorite Stations
    private class FavoriteStationsAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            databaseHandler = DatabaseHandler.getInstance(AppController.getInstance());
            databaseHandler.openDB();
            stationJsonList = databaseHandler.getFavoriteStation();
            // The recent list is loaded now but shown only when the user picks that segment.
            visitedJsonList = databaseHandler.getTenMostVisited();
            databaseHandler.closeDB();

            if (stationJsonList != null && stationJsonList.size() > 0)
                return 1;
            else
                return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only favorites are bound at start, and drag is turned on for them. With no
            // favorites, only the empty message is shown.
            if (result == 1) {

                rcAdapter = new FavStationAdapter(FavoritesActivity.this, stationJsonList, true);

                recyclerViewFav.setAdapter(rcAdapter);
                ith.attachToRecyclerView(recyclerViewFav);
            } else {
                messageTextView.setText(AppController.getInstance().getString(R.string.noStations));
            }
        }
    }

}
