/*
 * Callbacks around a station search: one before it starts, one with its outcome and matching
 * stations.
 */
package com.dorvanix.listen2myradio.update;

import com.dorvanix.listen2myradio.classData.SearchResult;

import org.json.JSONArray;

public interface SearchStationListeners {

    void onPreExecuteStation();

    void onPostExecuteStation(SearchResult result, JSONArray station);
}
