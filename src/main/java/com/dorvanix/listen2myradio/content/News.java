/*
 * Holds the news endpoint template and post field keys. It caches the last news array as a string
 * in the app's private SharedPreferences. That is the same preferences file Gallery uses, but
 * under NewsKey, so the two caches do not overwrite each other.
 */
package com.dorvanix.listen2myradio.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.listen2myradio.assets.AppController;

import org.json.JSONArray;

public class News {

    public static final String NewsUrl = "https://control-panel.example/blog-news?api_key=YOUR_API_KEY&radio_id=%s";
    public static final String post_author = "post_author";
    public static final String post_body = "post_body";
    /**
     * Holds Unix seconds as a string; readers parse it with Long.parseLong and multiply by 1000 to
     * get milliseconds.
     */
    public static final String posted_on = "posted_on";
    public static final String post_title = "post_title";

    public static final String NewsKey = "NewsKey";

    public static void saveInPrefrecenc(String data) {
        SharedPreferences sp = AppController.getInstance().
                getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putString(NewsKey, data);
        // commit writes synchronously, so calling this on the main thread blocks until the write
        // finishes.
        spEdit.commit();
    }


    public static String getPreference() {
        SharedPreferences sp = AppController.getInstance().
                getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE);
        // Returns null when no news has been cached yet.
        return sp.getString(NewsKey, null);
    }

    /**
     * For null or unparsable input the exception is caught and null is returned instead of an
     * array.
     */
    public static JSONArray getJsonArray(String jsonString) {
        JSONArray newsArray = null;
        try {
            newsArray = new JSONArray(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsArray;
    }
}
