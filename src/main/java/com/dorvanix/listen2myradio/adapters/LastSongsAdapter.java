/*
 * Fills the rows of a non-clickable list with recently played songs, one LastSongEntry per row,
 * recycling views through a ViewHolder kept in the view tag. getView shows the artist and the
 * title with each non-alphanumeric character turned into a space. It loads an artist image whose
 * URL getArtistImageUrl takes from the entry's stored JSON. On phones it shows a button that opens
 * the entry's Amazon URL in a new task. AmazoneSongAsyncTask searches Amazon in the background and
 * updates the button only if the holder still shows the same position when the search ends.
 */
package com.dorvanix.listen2myradio.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AmazonSearch;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.assets.DeviceUtil;
import com.dorvanix.listen2myradio.classData.LastSongEntry;
import com.dorvanix.listen2myradio.utilities.Font;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for managing last song item.
 */
public class LastSongsAdapter extends BaseAdapter {

    private ArrayList<LastSongEntry> lastSongsList;

    public LastSongsAdapter(ArrayList<LastSongEntry> lastSongsList) {
        this.lastSongsList = lastSongsList;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position stops rows from being selected or clicked as list
        // items, while the Amazon button inside a row still takes its own clicks.
        return false;
    }

    @Override
    public int getCount() {
        return lastSongsList.size();
    }

    @Override
    public Object getItem(int position) {
        return lastSongsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final LastSongEntry lastSong = (LastSongEntry) getItem(position);
        ViewHolder holder;


        if (convertView == null) {
            // The inflater comes from the application context held by AppController rather than
            // from parent, so the adapter needs no Context of its own.
            LayoutInflater vi = (LayoutInflater) AppController.getInstance().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.last_song_entry, parent, false);

            holder = new ViewHolder();
            holder.artistImageView = convertView.findViewById(R.id.lastSongArtistImageView);
            holder.artistTextView = convertView.findViewById(R.id.lastArtistTextView);
            holder.songTextView = convertView.findViewById(R.id.lastSongTextView);
            holder.amazonButton = convertView.findViewById(R.id.lastSongAmazonButton);
            // The position is written only here, when the holder is created;
            // AmazoneSongAsyncTask.onPostExecute compares it with the position its search was
            // started for.
            holder.position = position;
            Font.applyFontOnView(holder.artistTextView, Font.SemiBold);
            Font.applyFontOnView(holder.songTextView, Font.Bold);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String artistName = "";
        String songTitle = "";

        // getArtistName must not return null here. An empty artist name leaves the artist line
        // blank, and only the title is shown.
        if(!lastSong.getArtistName().isEmpty()) {
            artistName = lastSong.getArtistName();
            songTitle = lastSong.getSongTitle();
        } else {
            songTitle = lastSong.getSongTitle();
        }

        // Tablets always get an invisible, disabled button. On phones, the button shows only for a
        // non-null, non-empty URL other than the "unfound" marker.
        if(!DeviceUtil.isTabletDevice()) {
            if (lastSong.getAmazonUrl() != null && !lastSong.getAmazonUrl().isEmpty() && !lastSong.getAmazonUrl().equals("unfound")) {
                holder.amazonButton.setVisibility(View.VISIBLE);
                // The URL travels in the button's tag, so the click listener reads the current
                // row's link at tap time even though a new listener is attached on each bind.
                holder.amazonButton.setTag(lastSong.getAmazonUrl());
                holder.amazonButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(v.getTag().toString()));
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context rather than from an Activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppController.getInstance().startActivity(i);
                    }
                });
            } else {
                holder.amazonButton.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.amazonButton.setVisibility(View.INVISIBLE);
            holder.amazonButton.setEnabled(false);
        }

        convertView.setTag(holder);
        // The app icon serves as both the default and the error image, so a row shows it while its
        // image loads and when the load fails.
        holder.artistImageView.setDefaultImageResId(R.mipmap.icon);
        holder.artistImageView.setErrorImageResId(R.mipmap.icon);

        // When neither JSON layout yields a URL, getArtistImageUrl returns an empty string, and
        // NetworkImageView then shows the default image.
        if(lastSong.getJson() != null && !lastSong.getJson().equals("")) {
            //////////Get last song image from last fm
            String artistImageURL = getArtistImageUrl(lastSong.getJson());
            holder.artistImageView.setImageUrl(artistImageURL, AppController.getInstance().getImageLoader());
        } else {
            // A reused row drops the previous song's image and shows the placeholder.
            holder.artistImageView.setImageUrl(null, AppController.getInstance().getImageLoader());
        }

        //------------ Replace non-alphanumeric characters with space -------------
        String strArtistName = artistName.replaceAll("[^a-zA-Z0-9]"," ");
        // For example, "AC/DC" becomes "AC DC"; accented letters outside a-z are replaced by
        // spaces too.
        String strSongTitle = songTitle.replaceAll("[^a-zA-Z0-9]"," ");

        holder.artistTextView.setText(strArtistName);
        holder.songTextView.setText(strSongTitle);
        // setSelected(true) starts marquee scrolling for text views that the layout sets to
        // ellipsize as a marquee.
        holder.artistTextView.setSelected(true);
        holder.songTextView.setSelected(true);

        holder.artistImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return convertView;
    }

    public static class ViewHolder {

        NetworkImageView artistImageView;
        TextView artistTextView;
        TextView songTextView;
        ImageButton amazonButton;
        /**
         * Null means no search result has been applied yet, and an empty string marks a finished
         * search that found nothing; only AmazoneSongAsyncTask writes this field.
         */
        String amazonUrl;
        int position;
    }
    //---------------------- Search song on Amazon ---------------------

    /**
     * Looks up a song on Amazon and shows the button for the row when it is found.
     */
    private static class AmazoneSongAsyncTask extends AsyncTask<Void, Void, Boolean> {


        private int position;
        private ViewHolder holder;
        /**
         * The first element is the artist or the whole query. With two or more elements, the first
         * two are joined as "artist - title" for the search.
         */
        String[] artistAndTitle;
        String songUrl;
        private View convertView;

        public AmazoneSongAsyncTask(int position, ViewHolder holder, String[] artistAndTitle, View convertView) {
            this.position = position;
            this.holder = holder;
            this.artistAndTitle = artistAndTitle;
            this.convertView = convertView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A null tag becomes Boolean false before the search starts; getView stores a URL
            // string in this same tag.
            if(holder.amazonButton.getTag() == null) {
                holder.amazonButton.setTag(false);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            AmazonSearch amazonSearch = new AmazonSearch();
            if (artistAndTitle.length >= 2) {
                songUrl = amazonSearch.findArtistSong(artistAndTitle[0] + " - " + artistAndTitle[1]);
            } else {
                songUrl = amazonSearch.findArtistSong(artistAndTitle[0]);
            }

            // Only the exact "unfound" marker counts as a miss; any other string is kept as the
            // song URL.
            if (songUrl == null || !songUrl.equals("unfound")) {
                return true;
            }

            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The result is applied only while the holder still shows the position the search
            // began for and no earlier result is stored. This stops a recycled row from getting
            // another row's link or being overwritten by a second search.
            if (holder.position == position && holder.amazonUrl == null) {
                if (result) {
                    holder.amazonUrl = songUrl;
                    holder.amazonButton.setVisibility(View.VISIBLE);
                    holder.amazonButton.setEnabled(true);
                    holder.amazonButton.setContentDescription(holder.amazonUrl);
                    holder.amazonButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // The URL is read from the content description, where onPostExecute
                            // put it, rather than from the tag that getView uses.
                            i.setData(Uri.parse(v.getContentDescription().toString()));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppController.getInstance().startActivity(i);
                        }
                    });
                } else {
                    holder.amazonUrl = "";
                    holder.amazonButton.setVisibility(View.INVISIBLE);
                    holder.amazonButton.setEnabled(false);
                    holder.amazonButton.setContentDescription(songUrl);
                }

                convertView.setTag(holder);
            }
        }
    }

    /**
     * Get artist image from last song JSON.
     *
     * @return Artist image URL from last FM, or the artwork URL of the first search result.
     */
    public String getArtistImageUrl(String jsonResponse) {
        JSONObject json;
        String imageUrl = "";
        JSONObject responseJson;

        try {

            json = new JSONObject(jsonResponse);

            // The first attempt expects last fm artist JSON and takes the third entry (index 2) of
            // artist.image. A missing key or an array that is too short throws, and the catch then
            // tries the second layout.
            imageUrl = json.getJSONObject("artist").getJSONArray("image").getJSONObject(2).getString("#text");

            return imageUrl;
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                responseJson = new JSONObject(jsonResponse);
                // The second layout is a search response: artworkUrl100 comes from the first entry
                // of results. A resultCount of 0, or a failure in this parse too, leaves imageUrl
                // as the empty string.
                if(responseJson.getInt("resultCount") > 0) {
                    imageUrl = responseJson.getJSONArray("results").getJSONObject(0).getString("artworkUrl100");
                }

            } catch (JSONException innerException) {
                innerException.printStackTrace();
            }
        }
        return imageUrl;
    }
}
