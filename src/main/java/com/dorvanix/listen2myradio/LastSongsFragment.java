/*
 * Fragment that loads and lists recently played songs for the stream named in its arguments. The
 * actual work is done by LastSongsAsyncTask on the thread pool, which is handed the views to fill
 * and reports back through the TaskListener callbacks. Two flags record whether a load is running
 * or done, so that onResume starts only one automatic load and a recreated activity shows the
 * progress bar again. A swipe refresh always starts a new load.
 */
package com.dorvanix.listen2myradio;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorvanix.listen2myradio.assets.LastSongsAsyncTask;
import com.dorvanix.listen2myradio.assets.TaskListener;

public class LastSongsFragment extends Fragment implements TaskListener {
    ListView pullToRefreshListView;
    ProgressBar progressBar;
    TextView errorTextView;
    SwipeRefreshLayout swipeRefreshLayout;
    View rootView;
    /**
     * Kept across activity recreation because the instance is retained, so a finished load is not
     * repeated on later resumes.
     */
    boolean isTaskRunning = false, isTaskComplete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, its views and its flags through configuration changes instead of
        // rebuilding them.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A load that was still running when the activity was recreated needs its progress bar
        // shown again.
        if (isTaskRunning && !isTaskComplete) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The retained rootView is inflated only once and reused on later calls.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.tablet_last_songs_layout,
                    container, false);
            progressBar = rootView.findViewById(R.id.lastSongsProgressBar);
            pullToRefreshListView = rootView.findViewById(R.id.lastSongsPullToRefreshListView);
            swipeRefreshLayout = rootView.findViewById(R.id.lastSongsRefreshLayout);
            errorTextView = rootView.findViewById(R.id.errorMessageTextView);
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                pullToRefreshListView.setScrollContainer(false);
                // The true argument separates a user refresh from the automatic load.
                // getArguments() must not be null, and a missing "stream_type" or "url" becomes an
                // empty string.
                LastSongsAsyncTask lastSongsAsyncTask = new LastSongsAsyncTask(LastSongsFragment.this, swipeRefreshLayout, pullToRefreshListView, true, getArguments().getString("stream_type", ""), getArguments().getString("url", ""), progressBar, errorTextView, getArguments());
                lastSongsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the automatic load only when none is running and none has finished yet.
        if (!isTaskRunning && !isTaskComplete) {
            pullToRefreshListView.setScrollContainer(false);
            LastSongsAsyncTask lastSongsAsyncTask = new LastSongsAsyncTask(LastSongsFragment.this, swipeRefreshLayout, pullToRefreshListView, false, getArguments().getString("stream_type", ""), getArguments().getString("url", ""), progressBar, errorTextView, getArguments());
            lastSongsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        }
    }


    @Override
    public void onTaskStarted() {
        isTaskRunning = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskFinished(Integer resultFlag) {
        // Marking the load complete stops onResume from starting it again.
        isTaskRunning = false;
        isTaskComplete = true;
        progressBar.setVisibility(View.INVISIBLE);
    }
}
