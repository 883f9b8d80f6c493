/*
 * Declares two callbacks: one taking no arguments, and one receiving a SearchResult together with
 * a JSONObject.
 */
package com.dorvanix.listen2myradio.classData;

import org.json.JSONObject;

public interface SearchListeners {
    void onPreExecute();
    void onPostExecute(SearchResult searchResult, JSONObject json);
}
