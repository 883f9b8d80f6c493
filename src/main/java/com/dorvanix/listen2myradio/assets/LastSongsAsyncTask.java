/*
 * Fetches the recently played list of a SHOUTcast stream off the main thread and reports the
 * outcome to one of three callers. Each constructor selects a mode: a phone activity with a
 * progress dialog and alert dialogs, a tablet fragment with an error text view, or a bare
 * OnRecentSongUpdater callback. doInBackground returns 0 for no network, 1 for success and 2 for
 * any other failure. In the screen modes it also builds LastSongEntry objects. onPostExecute then
 * closes the loading indicator and either shows the matching error or installs a LastSongsAdapter.
 */
package com.dorvanix.listen2myradio.assets;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorvanix.listen2myradio.LastSongsFragment;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.adapters.LastSongsAdapter;
import com.dorvanix.listen2myradio.classData.Artist;
import com.dorvanix.listen2myradio.classData.JSONParsing;
import com.dorvanix.listen2myradio.classData.LastSongEntry;
import com.dorvanix.listen2myradio.screens.LastSongsActivity;
import com.dorvanix.listen2myradio.utilities.Font;

import java.util.ArrayList;

public class LastSongsAsyncTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Raw titles from getTenLastSongFromShoutCastWith; lastSongsList holds the entries built from
     * them, in the same order.
     */
    private ArrayList<String> lastSongs = null;
    private ArrayList<LastSongEntry> lastSongsList;
    /**
     * True when the task was started by swipe-to-refresh; the swipe spinner then shows progress
     * instead of the dialog or the fragment.
     */
    private boolean isFromPull;
    private String streamType;
    private LastSongsActivity context;
    private ProgressDialog progressDialog;
    private ListView lastSongsListView;
    private JSONParsing jsonParsing;
    private LastSongsFragment lastSongsFragment;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Bundle extras;
    private TextView errorTextView;
    private OnRecentSongUpdater mOnRecentSongUpdater;

    /**
     * Phone mode: context and progressDialog are set, while lastSongsFragment and errorTextView
     * stay null.
     */
    public LastSongsAsyncTask(SwipeRefreshLayout swipeRefreshLayout, ListView lastSongsListView, boolean isFromPull, String streamType, String broadcasterUpTime, ProgressDialog progressDialog, LastSongsActivity context, Bundle extras) {
        super();
        this.lastSongsListView = lastSongsListView;
        this.isFromPull = isFromPull;
        this.streamType = streamType;
        this.progressDialog = progressDialog;
        this.context = context;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.extras = extras;
    }

    /**
     * Tablet mode: progress and errors go through lastSongsFragment and errorTextView. context and
     * progressDialog stay null, and the phone alert path in onPostExecute needs context.
     */
    public LastSongsAsyncTask(LastSongsFragment lastSongsFragment, SwipeRefreshLayout swipeRefreshLayout, ListView lastSongsListView, boolean isFromPull, String streamType, String broadcasterUpTime, ProgressBar progressBar, TextView errorTextView, Bundle extras) {
        super();
        this.lastSongsListView = lastSongsListView;
        this.isFromPull = isFromPull;
        this.streamType = streamType;
        this.errorTextView = errorTextView;
        this.lastSongsFragment = lastSongsFragment;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.extras = extras;

    }

    /**
     * Callback mode: only streamType and extras are kept. No views are touched, and onPostExecute
     * only reports success or failure.
     */
    public LastSongsAsyncTask(OnRecentSongUpdater onRecentSongUpdater, String streamType, Bundle extras) {
        super();
        this.streamType = streamType;
        this.extras = extras;
        this.mOnRecentSongUpdater = onRecentSongUpdater;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A pull-to-refresh already shows its own spinner. In callback mode the dialog and
        // fragment are both null, so nothing is shown.
        if (!isFromPull) {
            if (!DeviceUtil.isTabletDevice()) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                if (lastSongsFragment != null) {
                    lastSongsFragment.onTaskStarted();
                }
            }
        }


    }

    @Override
    protected Integer doInBackground(Void... params) {
        jsonParsing = new JSONParsing();

        // Codes read by onPostExecute: 0 means no network, 2 means no usable list could be
        // obtained, and 1 means success.
        if (DeprecateHelper.isNetworkConnected(AppController.getInstance().getApplicationContext())) {
            if (AppController.getInstance().radio_id == null) {
                return 2;

            }
            String json = null;
            // shoutcast and shoutcast1 match regardless of case and read played.html at the ip and
            // port from extras. shoutcast2 must match exactly and adds extras' streamid as the sid
            // query. Any other stream type fails with code 2.
            if (streamType.equalsIgnoreCase("shoutcast") || streamType.equalsIgnoreCase("shoutcast1")) {
                json = jsonParsing.getJsonParsing(String.format("http://%s:%s/played.html", extras.getString("ip"), extras.getString("port")));
            } else if (streamType.equals("shoutcast2")) {
                json = jsonParsing.getJsonParsing(String.format("http://%s:%s/played.html?sid=%s", extras.getString("ip"), extras.getString("port"), extras.getString("streamid")));
            } else {
                return 2;
            }

            if (json == null) {
                return 2;
            }

            // The format follows the same test: anything that got this far and is not shoutcast or
            // shoutcast1 is shoutcast2, so it is parsed as v2.
            if (streamType.equalsIgnoreCase("shoutcast") || streamType.equalsIgnoreCase("shoutcast1")) {
                lastSongs = jsonParsing.getTenLastSongFromShoutCastWith(json, JSONParsing.ShoutCastType.v1);
            } else {
                lastSongs = jsonParsing.getTenLastSongFromShoutCastWith(json, JSONParsing.ShoutCastType.v2);
            }
            if (lastSongs == null) {

                return 2;
            }

            // An empty list is treated the same as a failed fetch.
            if (lastSongs.size() == 0) {
                return 2;
            }

            // Entries are built only in the screen modes; in callback mode, success just means a
            // non-empty list was parsed. Any exception while building entries turns the whole run
            // into code 2.
            try {
                if (mOnRecentSongUpdater == null) {
                    setLastSongsData();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
            return 1;
        } else {
            return 0;
        }


    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Callback mode ends here, passing true only for code 1.
        if (mOnRecentSongUpdater != null) {
            mOnRecentSongUpdater.onSongInfoUpdate(result == 1);
            return;
        }
        // The loading indicator is closed before any result is shown. On a tablet the fragment
        // always receives 1 here, whatever the result.
        if (!isFromPull) {
            if (!DeviceUtil.isTabletDevice()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } else {
                lastSongsFragment.onTaskFinished(1);
            }
        } else {
            // After a pull, stop the swipe spinner and let the list scroll again.
            swipeRefreshLayout.setRefreshing(false);
            lastSongsListView.setScrollContainer(true);
        }

        if (errorTextView != null) {
            Font.applyFontOnView(errorTextView, Font.Regular);
        }

        // On a phone, each failure shows a modal alert whose OK button also leaves the screen
        // through context.onBackPressed. On a tablet the message goes into errorTextView instead.
        if (result == 0) {
            if (!DeviceUtil.isTabletDevice()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(AppController.getInstance().getApplicationContext().getString(R.string.network_alert));
                builder.setMessage(AppController.getInstance().getApplicationContext().getString(R.string.connection_lost));
                builder.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        context.onBackPressed();
                    }
                });
                builder.setIcon(R.mipmap.ic_launcher);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                errorTextView.setText(AppController.getInstance().getString(R.string.connection_lost));
            }
        }

        if (result == 2) {

            if (!DeviceUtil.isTabletDevice()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(AppController.getInstance().getApplicationContext().getString(R.string.recent_songs));
                builder.setMessage(AppController.getInstance().getApplicationContext().getString(R.string.last_song_shoutcast));
                builder.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        context.onBackPressed();
                    }
                });
                builder.setIcon(R.mipmap.ic_launcher);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                errorTextView.setText(AppController.getInstance().getString(R.string.last_song_shoutcast));
            }
        }


        // Only success installs a new adapter; after a failure the list keeps whatever adapter it
        // already had.
        if (result == 1) {
            LastSongsAdapter adapter = new LastSongsAdapter(lastSongsList);
            lastSongsListView.setAdapter(adapter);
        }

    }


    /**
     * Calls getArtistImage for each title, in order. One exception stops the loop, and the partial
     * list goes unshown because doInBackground then returns 2.
     */
    private void setLastSongsData() throws Exception {
        lastSongsList = new ArrayList<>();
        for (int i = 0; i < lastSongs.size(); i++) {
            lastSongsList.add(getArtistImage(i));
        }
    }

    /**
     * Splits one raw title with Artist.splitFullSongTitle. The first artist and title set here,
     * using part 1 when part 0 is empty, serve to name the artist for getArtistJson. Both fields
     * are then overwritten with parts passed through deleteInsideBrakets. For example, with parts
     * ["ArtistA", "SongB"], ArtistA becomes the artist and SongB the title, and on phones the
     * Amazon query is "ArtistA - SongB".
     */
    private LastSongEntry getArtistImage(int index) throws Exception {
        Artist artist = new Artist();
        LastSongEntry lastSongEntry = new LastSongEntry();
        String[] songTitle = Artist.splitFullSongTitle(lastSongs.get(index));
        lastSongEntry.setArtistName(songTitle[0].isEmpty() ? songTitle[1] : songTitle[0]);
        lastSongEntry.setSongTitle(songTitle[0].isEmpty() ? songTitle[0] : songTitle[1]);
        lastSongEntry.setJson(artist.getArtistJson(lastSongEntry.getArtistName()));
        AmazonSearch amazonSearch = new AmazonSearch();
        // A single part is taken as the title alone, with an empty artist.
        if (songTitle.length == 1) {
            if (!DeviceUtil.isTabletDevice()) {
                lastSongEntry.setAmazonUrl(amazonSearch.saveAmaazonUrl(songTitle[0]));
            }
            lastSongEntry.setSongTitle(jsonParsing.deleteInsideBrakets(songTitle[0]));
            lastSongEntry.setArtistName("");
        } else {
            if (!DeviceUtil.isTabletDevice()) {
                lastSongEntry.setAmazonUrl(amazonSearch.saveAmaazonUrl(songTitle[0] + " - " + songTitle[1]));
            }
            lastSongEntry.setSongTitle(jsonParsing.deleteInsideBrakets(songTitle[1]));
            lastSongEntry.setArtistName(jsonParsing.deleteInsideBrakets(songTitle[0]));
        }

        return lastSongEntry;
    }

    /**
     * Receives true only when doInBackground returned 1.
     */
    public interface OnRecentSongUpdater {
        void onSongInfoUpdate(boolean success);
    }


}
