/*
 * Looks up a store page URL for a song off the main thread, then shows or hides a button to match.
 * doInBackground takes a String array of artist and title plus the ImageButton, and asks
 * AmazonSearch for a URL. onPostExecute then runs on the UI thread and applies the result to the
 * button.
 */
package com.dorvanix.listen2myradio.assets;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

public class AmazonAsyncTask extends AsyncTask<Object, Void, Boolean> {
    String[] artistAndTitle;
    String songUrl;
    ImageButton amazonButton;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        artistAndTitle = (String[]) params[0];
        amazonButton = (ImageButton) params[1];
        AmazonSearch amazonSearch = new AmazonSearch();
        // With two or more parts the query becomes "artist - title", the form AmazonSearch splits
        // on for its artist-only fallback; a single part is sent as it is.
        if (artistAndTitle.length >= 2) {
            songUrl = amazonSearch.findArtistSong(artistAndTitle[0] + " - " + artistAndTitle[1]);
        } else {
            songUrl = amazonSearch.findArtistSong(artistAndTitle[0]);
        }

        // Only the "unfound" sentinel counts as failure, so a null URL still yields true.
        return !((songUrl != null) && (songUrl.equals("unfound")));
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            amazonButton.setVisibility(View.VISIBLE);
            amazonButton.setEnabled(true);
            // Both branches store the URL in the content description, so a click handler can read
            // it from the button.
            amazonButton.setContentDescription(songUrl);
        } else {
            amazonButton.setVisibility(View.INVISIBLE);
            amazonButton.setEnabled(false);
            amazonButton.setContentDescription(songUrl);
        }
    }
}
