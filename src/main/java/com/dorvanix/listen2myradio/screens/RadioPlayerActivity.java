/*
 * Parses the station on creation, publishes its id and title on AppController, and restarts
 * playback only when a different station from the last one is opened. The screen never plays audio
 * itself: buttons and menu send intents to NewRadioService. The play and record states come back
 * only through the buffer broadcasts received while the screen is resumed, and these set isPlaying
 * and the button colours. Favorites live in DatabaseHandler with a matching push topic, and recent
 * songs open as a fragment on tablets or a separate screen on phones.
 */
package com.dorvanix.listen2myradio.screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvanix.listen2myradio.CastActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.LastSongsFragment;
import com.dorvanix.listen2myradio.NewRadioPlayer;
import com.dorvanix.listen2myradio.NewRadioService;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AmazonAsyncTask;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.assets.SharedManager;
import com.dorvanix.listen2myradio.classData.Station;
import com.dorvanix.listen2myradio.content.GalleryActivity;
import com.dorvanix.listen2myradio.content.NewsListActivity;
import com.dorvanix.listen2myradio.content.SoundCloudListActivity;
import com.dorvanix.listen2myradio.recording.RecordingsActivity;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;
import com.dorvanix.listen2myradio.utilities.Font;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player of one station. The station arrives as JSON under the Station class's simple name; the
 * notifications reopen the screen without it, so the last station is kept.
 */
public class RadioPlayerActivity extends CastActivity implements View.OnClickListener {

    /**
     * Static, so it outlives each instance of this screen within the process. It stays null until
     * some intent has carried a station.
     */
    private static String lastStationJson;
    private JSONObject station;
    private String radioId;
    private TextView infoTextView;
    private NetworkImageView artworkImageView;
    private Button playButton, recordButton, favoriteButton, songsButton;
    private ImageButton storeButton;
    /**
     * Mirrors the last playing state broadcast by the service. onClick uses it to choose between
     * play and stop and to allow recording.
     */
    private boolean isPlaying;

    /**
     * Follows the "buffering" codes of NewRadioService. Its intent is shared, so only the extras
     * of the current code are read.
     */
    private BroadcastReceiver bufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code reads as 0, which matches no case and is ignored.
            switch (intent.getIntExtra("buffering", 0)) {
                // Codes 1 to 5 mean buffering, playing, stopped, failed and new song data. Codes 2
                // and 3 clear any info text left by buffering or an earlier error.
                case 1:
                    infoTextView.setText(R.string.buffring);
                    break;
                case 2:
                    showPlaying(true);
                    infoTextView.setText("");
                    break;
                case 3:
                    showPlaying(false);
                    infoTextView.setText("");
                    break;
                case 4:
                    showPlaying(false);
                    // errorType carries a string resource id, so the service chooses the message.
                    // Without it the generic radio error is shown.
                    infoTextView.setText(intent.getIntExtra("errorType", R.string.radio_error_message));
                    break;
                case 5:
                    showMetadata(intent.getStringExtra("metadata"));
                    break;
                case NewRadioService.RECORDING_STOPPED:
                case NewRadioService.RECORDING_STARTED:
                    // Both recording codes reread the player's flag rather than relying on which
                    // code arrived.
                    showRecording(NewRadioPlayer.isRecording());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets may rotate, and phones are held in portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_radio_player);
        // Kept before it is overwritten, so the code below can tell whether the station changed.
        String previousStationJson = lastStationJson;
        // Without the extra, the value from the earlier visit stays. With no earlier visit it is
        // still null, and the parse below throws.
        if (getIntent().hasExtra(Station.class.getSimpleName())) {
            lastStationJson = getIntent().getStringExtra(Station.class.getSimpleName());
        }
        try {
            station = new JSONObject(lastStationJson);
            radioId = station.getString(Station.RADIO_ID);
            AppController.getInstance().radio_id = radioId;
            AppController.getInstance().radioName = station.optString(Station.RADIO_TITLE);
            // Only a change of station restarts anything. The first station of the process, or the
            // same station reopened, leaves playback as it is. Example: ids 12 then 12 do nothing,
            // while 12 then 15 call switchStation.
            if (previousStationJson != null && !radioId.equals(new JSONObject(previousStationJson).getString(Station.RADIO_ID))) {
                switchStation();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A station that cannot be read closes the screen before any view is bound, so the
            // rest of the code may assume station and radioId are set.
            finish();
            return;
        }
        initScreen();
        addShortcut();
    }

    /**
     * Another station than the last one opened: the service restarts whatever plays with this
     * one, on the cast device while it plays there; nothing starts when nothing plays.
     */
    private void switchStation() {
        CastSession castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        // Counts as casting only when a session is connected and its remote client reports
        // playing. A connected but idle device gets the phone action.
        boolean casting = castSession != null && castSession.isConnected() && castSession.getRemoteMediaClient().isPlaying();
        Intent intent = new Intent(this, NewRadioService.class);
        intent.setAction(casting ? NewRadioService.SERVICE_STOP_AND_PLAY_CAST : NewRadioService.SERVICE_STOP_AND_PLAY);
        // The new station travels as JSON, so the service can start it without reading this
        // screen's state.
        intent.putExtra(NewRadioService.STATION_JSON, station.toString());
        startService(intent);
    }

    public void initScreen() {
        CommonCode.getInstance().setCommonColor(this);
        infoTextView = findViewById(R.id.playerInfoTextView);
        artworkImageView = findViewById(R.id.playerArtworkImageView);
        playButton = findViewById(R.id.playerPlayButton);
        recordButton = findViewById(R.id.playerRecordButton);
        favoriteButton = findViewById(R.id.playerFavoriteButton);
        songsButton = findViewById(R.id.playerSongsButton);
        storeButton = findViewById(R.id.playerStoreButton);
        // All five controls share onClick, which tells them apart by identity.
        for (View view : new View[]{playButton, recordButton, favoriteButton, songsButton, storeButton}) {
            view.setOnClickListener(this);
        }
        Font.applyFontOnView(new View[]{infoTextView, playButton, recordButton, favoriteButton, songsButton}, Font.Regular);
        initActionBar();
        actionBarTitle.setText(station.optString(Station.RADIO_TITLE));
        CommonCode.getInstance().setDefaultImageIcon(artworkImageView);
        // Shows the station image until song data replaces it in showMetadata.
        artworkImageView.setImageUrl(Station.bannerCumIconURL(station), AppController.getInstance().getImageLoader());
        // Starts as stopped, and the real state arrives after onResume asks the service.
        showPlaying(false);
        showRecording(NewRadioPlayer.isRecording());
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(AppController.getInstance());
        databaseHandler.openDB();
        // The database is opened just for this check and closed right after.
        showFavorite(databaseHandler.isFavoriteStation(radioId));
        databaseHandler.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before the query below, so any status broadcast the query causes finds the
        // receiver in place.
        registerReceiver(bufferReceiver, new IntentFilter(NewRadioService.BROADCAST_BUFFER));
        sendToRadioService(NewRadioService.SERVICE_IS_PLAY);
    }

    @Override
    protected void onPause() {
        // Unregistered on every pause, so the buttons may show a stale state until the next
        // onResume asks again.
        unregisterReceiver(bufferReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view == playButton) {
            // Playing needs the station JSON, so this builds its own intent rather than using
            // sendToRadioService.
            if (!isPlaying) {
                Intent intent = new Intent(this, NewRadioService.class);
                intent.setAction(NewRadioService.SERVICE_PLAY);
                intent.putExtra(NewRadioService.STATION_JSON, station.toString());
                startService(intent);
            } else if (NewRadioPlayer.isRecording()) {
                askStopRecording(true);
            } else {
                sendToRadioService(NewRadioService.SERVICE_STOP);
            }
        } else if (view == recordButton) {
            if (NewRadioPlayer.isRecording()) {
                askStopRecording(false);
            } else if (isPlaying) {
                sendToRadioService(NewRadioService.START_RECORDING);
            }
        } else if (view == favoriteButton) {
            toggleFavorite();
        } else if (view == songsButton) {
            showLastSongs();
        } else if (view == storeButton) {
            // The link is read from the button's content description at tap time. showMetadata
            // hands this button to AmazonAsyncTask along with the artist and song.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeButton.getContentDescription().toString())));
        }
    }

    /**
     * The dialog FavoritesActivity shows for leaving while recording: save or discard, and stop
     * playing too when asked from the play button.
     */
    private void askStopRecording(final boolean stopPlaying) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage(getString(R.string.stop_recording_text));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button saves and the negative discards. Cancelling the dialog calls
                // no listener, so recording and playback go on.
                sendToRadioService(which == AlertDialog.BUTTON_POSITIVE ? NewRadioService.STOP_RECORDING_SAVE_ME
                        : NewRadioService.STOP_RECORDING_DISCARD_ME);
                // The recording command is sent first, so it reaches the service before the stop.
                if (stopPlaying) {
                    sendToRadioService(NewRadioService.SERVICE_STOP);
                }
            }
        };
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.save_recording_stop_playing), listener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.disscard_recording_stop_playing), listener);
        alertDialog.show();
    }

    /**
     * Adds the station at the end of the favorites and subscribes its push topic, or removes it
     * and unsubscribes.
     */
    private void toggleFavorite() {
        // Example: radio id 42 gives the topic "/topics/android_42".
        String topic = String.format("/topics/android_%s", radioId);
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(AppController.getInstance());
        databaseHandler.openDB();
        if (databaseHandler.isFavoriteStation(radioId)) {
            ArrayList<ContentValues> favorites = databaseHandler.getFavoriteStation();
            // The row index is found by scanning the favorites for a matching radio_id, and it is
            // passed to the delete together with the id.
            for (int i = 0; i < favorites.size(); i++) {
                if (radioId.equals(favorites.get(i).getAsString("radio_id"))) {
                    databaseHandler.deleteFavoriteStation(radioId, i);
                }
            }
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } else {
            try {
                // The position equals the current table size, so with three favorites the new one
                // goes in at 3, the end.
                databaseHandler.insertFavoriteStation(station, databaseHandler.getFavoriteTableSize());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
        // Reads the state back from the database rather than assuming the change worked, so an
        // insert that did not happen leaves the button grey.
        showFavorite(databaseHandler.isFavoriteStation(radioId));
        databaseHandler.closeDB();
    }

    private void showLastSongs() {
        Bundle extras = new Bundle();
        // These are the keys LastSongsActivity and its task read. Absent station fields become
        // empty strings.
        extras.putString("ip", station.optString(Station.RADIO_IP));
        extras.putString("port", station.optString(Station.RADIO_PORT));
        extras.putString("streamid", station.optString("radio_shoutcast_id"));
        extras.putString("stream_type", station.optString(Station.SERVER_TYPE));
        extras.putString("url", station.optString(Station.RADIO_URL));
        if (getResources().getBoolean(R.bool.isTablet)) {
            LastSongsFragment lastSongsFragment = new LastSongsFragment();
            lastSongsFragment.setArguments(extras);
            // replace swaps out any fragment already shown, so repeated taps do not stack lists.
            getFragmentManager().beginTransaction().replace(R.id.playerLastSongsContainer, lastSongsFragment).commit();
        } else {
            startActivity(new Intent(this, LastSongsActivity.class).putExtras(extras));
        }
    }

    /**
     * Artist and song as the service sends them; the cover is read from artist_json the way the
     * service reads it for its notification.
     */
    private void showMetadata(String metadataString) {
        try {
            JSONObject metadata = new JSONObject(metadataString);
            String artist = metadata.getString("artist_name");
            String song = metadata.getString("song_name");
            // The text is set before artist_json is read, so a malformed artist_json still leaves
            // the artist and song on screen.
            infoTextView.setText(artist + "\n" + song);
            new AmazonAsyncTask().execute(new String[]{artist, song}, storeButton);
            JSONObject artistJson = metadata.getJSONObject("artist_json");
            String cover = "";
            // The first matching key wins: data, then artist, then results. Example:
            // {"results":[{"artworkUrl100":"u"}]} sets the cover to u. If none of the three is
            // present, the cover stays empty.
            if (artistJson.has("data")) {
                cover = artistJson.getJSONArray("data").getJSONObject(0).getJSONObject("track").getString("imageurl");
            } else if (artistJson.has("artist")) {
                // Takes the fourth entry of the image array. Fewer entries throw, and the catch
                // leaves the artwork as it was.
                cover = artistJson.getJSONObject("artist").getJSONArray("image").getJSONObject(3).getString("#text");
            } else if (artistJson.has("results")) {
                cover = artistJson.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
            }
            // An artist without a picture gets the station's image back, not the previous song's.
            artworkImageView.setImageUrl(cover.isEmpty() ? Station.bannerCumIconURL(station) : cover, AppController.getInstance().getImageLoader());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPlaying(boolean playing) {
        isPlaying = playing;
        // Button text and colour follow the same flag: red Stop while playing, green Play
        // otherwise.
        playButton.setText(playing ? R.string.stop : R.string.play);
        playButton.setBackgroundColor(playing ? Color.RED : Color.rgb(0, 150, 0));
    }

    private void showRecording(boolean recording) {
        recordButton.setBackgroundColor(recording ? Color.RED : Color.GRAY);
    }

    private void showFavorite(boolean favorite) {
        // Orange marks a favorite, and grey marks one that is not.
        favoriteButton.setBackgroundColor(favorite ? Color.rgb(255, 160, 0) : Color.GRAY);
    }

    /**
     * On the first visit of a station (set by SearchAsyncTask) a home-screen shortcut opening the
     * station's link is requested once, when the shortcut setting is on. The link carries
     * "<user id>_<radio id>", the key the search looks the station up by.
     */
    private void addShortcut() {
        if (CommonCode.getInstance().askChannelToAddShortcut) {
            // Cleared before the setting is checked, so the request is made at most once each time
            // the flag is set, even with shortcuts turned off.
            CommonCode.getInstance().askChannelToAddShortcut = false;
            if (SharedManager.getInstance().getShortcutEnableValue()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("myradio://scan/?radio_id="
                        + (station.has(Station.USER_ID) ? station.optString(Station.USER_ID) + "_" + radioId : radioId)));
                // The radio id doubles as the shortcut id, and the label falls back to it when the
                // station has no title.
                ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, radioId)
                        .setShortLabel(station.optString(Station.RADIO_TITLE, radioId))
                        .setIcon(IconCompat.createWithResource(this, R.mipmap.ic_launcher))
                        .setIntent(intent).build();
                ShortcutManagerCompat.requestPinShortcut(this, shortcut, null);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.launce, menu);
        // The chat entry appears only when the station has a non-empty chat URL.
        menu.findItem(R.id.action_chat).setVisible(!station.optString(Station.RADIO_CHAT_URL).isEmpty());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for Home and unknown items, so only real targets start a screen with the
        // slide-left animation.
        Intent intent = null;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_favorites:
                intent = new Intent(this, FavoritesActivity.class);
                intent.putExtra("radio_id", radioId);
                intent.putExtra("fromRadio", true);
                break;
            case R.id.action_recordings:
                intent = new Intent(this, RecordingsActivity.class);
                break;
            case R.id.action_settings:
                intent = new Intent(this, SettingActivity.class);
                break;
            case R.id.action_info:
                intent = new Intent(this, BannerActivity.class);
                intent.putExtra(Station.class.getSimpleName(), station.toString());
                break;
            case R.id.action_news:
                intent = new Intent(this, NewsListActivity.class);
                break;
            case R.id.action_gallery:
                intent = new Intent(this, GalleryActivity.class);
                break;
            case R.id.action_soundcloud:
                intent = new Intent(this, SoundCloudListActivity.class);
                break;
            case R.id.action_chat:
                intent = new Intent(this, ChatActivity.class);
                intent.putExtra("chat_url", station.optString(Station.RADIO_CHAT_URL));
                break;
        }
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The back slide goes right, the mirror of the left slide used when the menu opens a
        // screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }
}
