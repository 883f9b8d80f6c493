/*
 * Holds the gallery endpoint template and image field keys. It caches the last fetched gallery
 * array as a JSON string in the app's private SharedPreferences under GalleyKey. GalleryActivity
 * writes the cache from its background task and reads it back to fill the grid.
 */
package com.dorvanix.listen2myradio.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanix.listen2myradio.assets.AppController;

import org.json.JSONArray;

public class Gallery {

    /**
     * The %s is filled with the radio id through String.format, and the caller appends a time
     * parameter.
     */
    public static final String GalleyUrl = "https://control-panel.example/gallery-images?api_key=YOUR_API_KEY&radio_id=%s";
    public static final String image_url = "image_url";
    public static final String image_name = "image_name";
    public static final String image_thumbnail = "image_thumbnail";

    public static final String GalleyKey = "GalleyKey";


    public static void saveInPrefrecenc(String data){
        SharedPreferences sp=AppController.getInstance().
                getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spEdit=sp.edit();
        spEdit.putString(GalleyKey,data);
        // commit writes synchronously and blocks the calling thread; the only shown caller runs on
        // a background task.
        spEdit.commit();
    }


    public static String getPreference(){
        SharedPreferences sp=AppController.getInstance().
                getSharedPreferences(AppController.class.getSimpleName(), Context.MODE_PRIVATE);
        // Returns null when nothing has been saved yet.
        return sp.getString(GalleyKey,null);
    }

    /**
     * For null or unparsable input the exception is caught and null is returned, so callers must
     * check the result.
     */
    public static JSONArray getJsonArray(String jsonString){
        JSONArray galleryArray =null;
        try {
            galleryArray = new JSONArray(jsonString);
        }catch (Exception e){
            e.printStackTrace();
        }
        return galleryArray;
    }
}
