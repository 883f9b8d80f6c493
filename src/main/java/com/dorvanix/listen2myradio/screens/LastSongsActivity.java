/*
 * Builds the list and its pull-to-refresh layout, then runs one load at creation behind a
 * non-cancelable progress dialog and another on every pull. Each load is done by a new
 * LastSongsAsyncTask that receives the views, the dialog and the full extras bundle. The server
 * details are read from the intent afresh on each load.
 */
package com.dorvanix.listen2myradio.screens;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorvanix.listen2myradio.BaseClassActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.LastSongsAsyncTask;

/**
 * Phone list of the station's recently played songs; tablets show LastSongsFragment instead. The
 * intent extras carry ip, port, streamid and stream_type of the stream server.
 */
public class LastSongsActivity extends BaseClassActivity {

    ListView lastSongsListView;
    SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_songs);
        CommonCode.getInstance().setCommonColor(this);
        initActionBar();
        lastSongsListView = findViewById(R.id.lastSongsListView);
        swipeRefreshLayout = findViewById(R.id.lastSongsRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // true marks this load as coming from a pull, unlike the first load in onCreate.
                loadLastSongs(true);
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        loadLastSongs(false);
    }

    private void loadLastSongs(boolean isFromPull) {
        // The extras are required, and RadioPlayerActivity always supplies them. A missing
        // stream_type or url falls back to an empty string.
        Bundle extras = getIntent().getExtras();
        lastSongsListView.setScrollContainer(false);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new LastSongsAsyncTask(swipeRefreshLayout, lastSongsListView, isFromPull, extras.getString("stream_type", ""), extras.getString("url", ""), progressDialog, this, extras)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides out to the right, the reverse of the left slide used when the player opens
        // screens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    @Override
    public int getActionBarTitle() {
        return R.string.recent_songs;
    }
}
