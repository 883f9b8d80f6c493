/*
 * Looks up a radio station from a scanned code on a background thread and reports the result to
 * SearchListeners. doInBackground checks the network and queries the search-qr endpoint. It then
 * saves the returned JSON as a visited station and posts a token for it. onPostExecute passes the
 * result code and the station JSON to the listener. searchStationByRadioID stores the endpoint in
 * baseURL, which doInBackground reads afterwards.
 */
package com.dorvanix.listen2myradio.assets;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.classData.Artist;
import com.dorvanix.listen2myradio.classData.SearchListeners;
import com.dorvanix.listen2myradio.classData.SearchResult;
import com.dorvanix.listen2myradio.classData.Station;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

public class SearchAsyncTask extends AsyncTask<String, Void, SearchResult> {
    private final Context context;
    /**
     * Set only inside searchStationByRadioID, and null until a lookup has run; postTokenToServer
     * is skipped while it is null.
     */
    private String baseURL;
    private JSONObject station;
    /**
     * Optional; without a listener the task still runs but reports nothing.
     */
    private SearchListeners mSearchListeners;

    public SearchAsyncTask(Context context) {
        this.context = context;
    }

    public void setSearchListeners(SearchListeners aSearchListeners) {
        mSearchListeners = aSearchListeners;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mSearchListeners != null) {
            mSearchListeners.onPreExecute();
        }
    }

    @Override
    protected SearchResult doInBackground(String... strings) {
        if (!DeprecateHelper.isNetworkConnected(context)) {
            return SearchResult.NO_NETWORK;
        }
        JSONObject stationJson = null;
        // strings[0] holds the code and strings[1] the kind of lookup. Only "qr_code_radio" is
        // handled; any other kind leaves stationJson null and ends as RADIO_NOT_EXIST.
        switch (strings[1]) {
            case "qr_code_radio":
                String nRadio_id = strings[0];
                stationJson = searchStationByRadioID(nRadio_id, false);
                // A failed lookup is retried once with the same code.
                if (stationJson == null) {
                    stationJson = searchStationByRadioID(nRadio_id, true);
                }
                break;
        }
        if (stationJson != null) {
            try {
                // station is assigned before saving, so the listener receives it even when saving
                // throws and RADIO_NOT_EXIST is returned.
                station = stationJson;
                saveStationInDatabase(stationJson);

                if (baseURL != null)
                    AppController.getInstance().postTokenToServer(station, baseURL);

                return SearchResult.RADIO_FOUND;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return SearchResult.RADIO_NOT_EXIST;
    }

    private JSONObject searchStationByRadioID(String aRadioID, boolean isTryAgain) {
        try {

            String nUserID;
            String radioIDWithUserID = aRadioID;
            String radioID;

            // Codes may carry the user id as a prefix: "<userId>_<radioId>"
            if (radioIDWithUserID.contains("_")) {
                // Splits at the first underscore. "42_1234" gives user "42" and radio "1234", and
                // "7_a_b" gives user "7" and radio "a_b"; a code without an underscore uses user
                // "1".
                int index = radioIDWithUserID.indexOf("_");
                nUserID = radioIDWithUserID.substring(0, index);
                radioID = radioIDWithUserID.substring(index + 1);
            } else {
                nUserID = "1";
                radioID = radioIDWithUserID;
            }



            baseURL = "https://stations-panel.example/";

            // Both ids are URL-encoded as UTF-8 query parameters.
            String urlComplete = baseURL + "search-qr" + "?" + "user_id" + "=" + URLEncoder.encode(nUserID, "UTF-8") + "&" + "radio_id" + "=" + URLEncoder.encode(radioID, "UTF-8");

            String stationJsonInString = Artist.getArtistJsonFromUrl(urlComplete);

            // A reply that is not a JSON object throws, and the method returns null. radio_id and
            // Station.USER_ID are then added so later steps get the ids parsed from the code.
            JSONObject stationJsonObj = new JSONObject(stationJsonInString);
            stationJsonObj.put("radio_id", radioID);
            stationJsonObj.put(Station.USER_ID, nUserID);

            return stationJsonObj;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(SearchResult errorCode) {
        super.onPostExecute(errorCode);
        if (mSearchListeners != null) {
            mSearchListeners.onPostExecute(errorCode, station);
        }

    }

    private void saveStationInDatabase(JSONObject jsonObject) throws JSONException {
        // Stations without radio_subdomain are not stored, yet the search still reports
        // RADIO_FOUND.
        if (!jsonObject.has("radio_subdomain")) {
            return;
        }

        String radio_id = jsonObject.getString("radio_id");
        DatabaseHandler db = DatabaseHandler.getInstance(AppController.getInstance());
        db.openDB();
        boolean isStationVisited = db.isStationVisited(radio_id);
        // A revisit only updates the stored JSON. A first visit also sets askChannelToAddShortcut
        // on CommonCode before inserting the row.
        if (isStationVisited) {
            db.upadteVisitedStation(radio_id, jsonObject.toString());
        } else {
            CommonCode.getInstance().askChannelToAddShortcut = true;
            db.insertVisitedStation(radio_id, jsonObject.toString());
        }
        db.closeDB();
    }
}
