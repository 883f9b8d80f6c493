/*
 * Holds the SoundCloud endpoint and track URL templates and the JSON keys read from each entry. It
 * also caches the fetched track array as text in the app's private SharedPreferences file named
 * after AppController, under SoundCloudKey.
 */
package com.dorvanix.listen2myradio.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.listen2myradio.assets.AppController;

import org.json.JSONArray;

public class SoundCloud {

    public static final String SoundCloudKey = "SoundCloudKey";
    /**
     * The %s takes the radio_id; the caller appends a time parameter before formatting.
     */
    public static final String SoundCloudUrl = "https://panel.example/sc-audios?api_key=YOUR_API_KEY&radio_id=%s";

    /**
     * Both track templates take a SoundCloud track id for %s.
     */
    public static final String SoundCloudJsonUrl = "https://api.soundcloud.com/tracks/%s" + "?client_id=" + "YOUR_SOUNDCLOUD_CLIENT_ID";
    public static final String SoundCloudStreamUrl = "https://api.soundcloud.com/tracks/%s" + "/stream?client_id=" + "YOUR_SOUNDCLOUD_CLIENT_ID";

    public static final String soundcloud_title = "soundcloud_title";
    public static final String soundcloud_track_id = "soundcloud-track_id";
    public static final String soundcloud_description = "soundcloud_audio_id";


    /**
     * commit() writes synchronously. The shown caller runs it from doInBackground, off the UI
     * thread, and each save replaces the previous list.
     */
    public static void saveInPrefrecenc(String data) {
        SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE).edit();
        editor.putString(SoundCloudKey, data);
        editor.commit();
    }

    public static String getPreference() {
        // Returns null when nothing has been saved yet.
        return AppController.getInstance().getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE).getString(SoundCloudKey, null);
    }

    /**
     * Any exception while parsing, malformed text included, is printed and turned into null, which
     * the list screen replaces with an empty array.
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
