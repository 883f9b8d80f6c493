/*
 * Looks up radio stations by subdomain name on a background thread and reports the outcome to a
 * SearchStationListeners. onPreExecute notifies the listener first. doInBackground checks
 * connectivity and calls searchStationByName, storing any matches in the station field.
 * onPostExecute passes the result code together with that field back on the main thread.
 */
package com.dorvanix.listen2myradio.update;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvanix.listen2myradio.assets.DeprecateHelper;
import com.dorvanix.listen2myradio.classData.Artist;
import com.dorvanix.listen2myradio.classData.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

public class SearchStationTask extends AsyncTask<String, Void, SearchResult> {

    //region >> Private or Default
    private JSONArray station;
    private String baseURL;
    private final Context context;
    private SearchStationListeners mSearchListeners;
    //endregion

    public SearchStationTask(Context context) {
        this.context = context;
    }

    //region >> Public
    public void setSearchStationListeners(SearchStationListeners searchStationListeners) {
        mSearchListeners = searchStationListeners;
    }
    //endregion


    //region >> override method
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mSearchListeners != null) {
            mSearchListeners.onPreExecuteStation();
        }
    }

    @Override
    protected SearchResult doInBackground(String... searchQuery) {

        if (!DeprecateHelper.isNetworkConnected(context)) {
            return SearchResult.NO_NETWORK;
        } else {
            JSONArray stations;
            // Only the first argument to execute is used as the search name, so at least one must
            // be passed.
            stations = searchStationByName(searchQuery[0]);
            if (stations != null) {
                try {
                    station = stations;
                    return SearchResult.RADIO_FOUND;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A null from searchStationByName, meaning any request or parse failure, is reported
            // as the station not existing.
            return SearchResult.RADIO_NOT_EXIST;
        }
    }


    @Override
    protected void onPostExecute(SearchResult searchResult) {
        super.onPostExecute(searchResult);
        if (mSearchListeners != null) {
            mSearchListeners.onPostExecuteStation(searchResult, station);
        }
    }


    private JSONArray searchStationByName(String stationName) {
        try {

            baseURL = "https://control-panel.example/";

            String serverURL = baseURL + "search-subdomain-old-new";
            // The name is URL-encoded as UTF-8, so for example "my radio" is sent as
            // subdomain=my+radio.
            String preUrl = "?subdomain=" + URLEncoder.encode(stationName, "UTF-8");

            String json = Artist.getArtistJsonFromUrl(serverURL + preUrl);


            // a single station comes back as an object under key "1", otherwise the reply is an array
            JSONObject jsonStation = null;
            try {

                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.has("1")) {
                    jsonStation = jsonObj.getJSONObject("1");
                }
            } catch (Exception e) {
            }

            if (jsonStation != null) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonStation);
                return jsonArray;
            } else {
                // If the reply is neither an object with key "1" nor a JSON array, this throws and
                // the method returns null.
                return new JSONArray(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
