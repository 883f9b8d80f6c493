/*
 * Collects the constants used for YouTube video lists: two request codes, extra and JSON keys,
 * thumbnail URL templates and the panel endpoint. It also caches the fetched video list as text in
 * the same private SharedPreferences file that SoundCloud uses, under its own key, YouTubeKey.
 */
package com.dorvanix.listen2myradio.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.listen2myradio.assets.AppController;

import org.json.JSONArray;

public class YouTube {

    /**
     * Two distinct request codes, 1 and 2, so a result handler can tell which request a result
     * belongs to.
     */
    public static final int REQ_START_STANDALONE_PLAYER = 1;
    public static final int REQ_RESOLVE_SERVICE_MISSING = 2;

    public static final String youtube_key = "youtube-url";
    public static final String youtube_title = "youtube-title";
    public static final String youtube_desc = "youtube-desc";
    public static final String youtube_url = "youtube_url";
    public static final String youtube_start_time = "youtube_start_time";


    /**
     * Both thumbnail templates take a video id for %s.
     */
    public static final String YOUTUBE_THUMB_DEFAULT = "https://i.ytimg.com/vi/%s/default.jpg";
    public static final String YOUTUBE_THUMB_HIGH_QUALITY = "https://i.ytimg.com/vi/%s/hqdefault.jpg";

    public static final String YouTubeKey = "YouTubeKey";
    /**
     * The %s takes the radio_id.
     */
    public static final String YoutubesUrl = "https://panel.example/yt-videos?api_key=YOUR_API_KEY&radio_id=%s";

    /**
     * Uses the same storage as SoundCloud.saveInPrefrecenc but under YouTubeKey, so the two cached
     * lists do not overwrite each other; commit() writes synchronously.
     */
    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(YouTubeKey, data);
        editor.commit();
    }

    public static String getPreference() {
        // Returns null when no list has been saved.
        return AppController.getInstance().getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE).getString(YouTubeKey, null);
    }

    /**
     * Any exception while parsing, malformed text included, is printed and yields null, so callers
     * must handle a null array.
     */
    public static JSONArray getJsonArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
