/*
 * Acts as the process-wide Application singleton that other classes reach through getInstance,
 * which returns null until onCreate has run. onCreate records the instance and wires up
 * preferences, analytics, ads, fonts and the store keys AmazonSearch reads, then starts a purchase
 * check. The class lazily owns one Volley RequestQueue and an ImageLoader built on it. It also
 * keeps a purchase flag and a push token used by postTokenToServer, and it can delete app data
 * while keeping libraries and databases.
 */
package com.dorvanix.listen2myradio.assets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.classData.Station;
import com.dorvanix.listen2myradio.iap.IAP;
import com.dorvanix.listen2myradio.iap.util.IabHelper;
import com.dorvanix.listen2myradio.iap.util.NewPurchase;
import com.dorvanix.listen2myradio.utilities.FontLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppController extends MultiDexApplication {

    private static AppController mInstance;
    /**
     * Filled once by loadFonts during onCreate; they stay null for any code that runs earlier.
     */
    public static Typeface sAppTypeFaceBold, sAppTypeFaceRegular, sAppTypeFaceLight,
            sAppTypeFaceSemiBold, sAppTypeFaceMedium;
    public Station station;
    public String radioName, radio_id;
    public Context appContext;
    public static boolean wifiConnected = false;
    public static boolean mobileConnected = false;
    /**
     * A tag used on log statements
     */
    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Global request queue for Volley
     */
    private RequestQueue mRequestQueue;

    private ImageLoader mImageLoader;
    private IAP mIAPObject;

    /**
     * Reset to false on every process start and set only by userHaveSubscribed; nothing in this
     * class stores it.
     */
    private boolean isPurchased;
    /**
     * Stays null until setToken is called, and postTokenToServer sends nothing while it is null.
     */
    private String fireBaseToken = null;

    public boolean isPurchased() {
        return isPurchased;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize the singleton
        mInstance = this;
        appContext = this.getBaseContext();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // SharedManager's preferences must be assigned here before any other component reads them.
        SharedManager.getInstance().sharedPreferences = getSharedPreferences("Listen2myRadio", MODE_PRIVATE);
        isPurchased = false;
        AppEventsLogger.activateApp(this);
        // dex method issue solution
        MultiDex.install(this);
        try {
            // Ad initialization failures are caught so that the rest of startup still runs.
            MobileAds.initialize(this, getString(R.string.ad_project_id));
        } catch (Exception e){
            e.printStackTrace();
        }
        loadFonts();
        // The store keys AmazonSearch signs its requests with.
        CommonCode.getInstance().keyAccess = getString(R.string.store_access_key);
        CommonCode.getInstance().keySecret = getString(R.string.store_secret_key);
        // The IAP object must exist before checkForSubscriptionCancellation, which calls
        // getMyPublicKey on it.
        mIAPObject = new IAP();
        // checking for subscription cancellation.
        checkForSubscriptionCancellation();
    }

    NewPurchase mNewPurchase;

    /**
     * Calls onDestroy on the purchase listener and drops it, so a second call does nothing.
     */
    public void removePurchaseListners() {
        if (mNewPurchase != null) {
            mNewPurchase.onDestroy();
            mNewPurchase = null;
        }
    }

    private IabHelper mHelper;

    private void checkForSubscriptionCancellation() {
        // Fetches the public key first, then loads a NewPurchase with this application and a null
        // second argument.
        mIAPObject.getMyPublicKey();
        mNewPurchase = new NewPurchase();
        mNewPurchase.onLoad(AppController.this, null);
    }

    private void loadFonts() {
        sAppTypeFaceBold = FontLoader.getTypeFace(FontLoader.CustomFont.SanFranciscoBold);
        sAppTypeFaceRegular = FontLoader.getTypeFace(FontLoader.CustomFont.SanFranciscoRegular);
        sAppTypeFaceLight = FontLoader.getTypeFace(FontLoader.CustomFont.SanFranciscoLight);
        sAppTypeFaceSemiBold = FontLoader.getTypeFace(FontLoader.CustomFont.SanFranciscoSemiBold);
        sAppTypeFaceMedium = FontLoader.getTypeFace(FontLoader.CustomFont.SanFranciscoMedium);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The first call creates the queue from the application context; later calls reuse the same
     * queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * @return ImageLoader instance
     */
    public ImageLoader getImageLoader() {
        // Called first so that mRequestQueue is non-null before it is handed to the ImageLoader.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue, new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    /**
     * Adds the specified request to the global queue, using the default TAG.
     *
     * @param req the request to add in the queue
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Set the default TAG
        req.setTag(TAG);
        // Add the specified request to the global queue
        getRequestQueue().add(req);
    }

    /**
     * Method to clear the app data
     */
    public void clearApplicationData() {
        // The parent of the cache directory is the app's data directory. Each child except "lib"
        // and "databases" is deleted, so for example cache, files and shared_prefs go while stored
        // tables survive.
        File cacheDir = getCacheDir();
        File appDir = new File(cacheDir.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib") && !s.equals("databases")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED");
                }
            }
        }
    }

    /**
     * Method to delete {@link File} cache for the application
     *
     * @param dir {@link File} to delete
     * @return {@link Boolean} status on whether the given
     * {@link File} was deleted or not
     */
    public static boolean deleteDir(File dir) {
        // Children are deleted first because File.delete fails on a non-empty directory. The first
        // failure stops the walk and returns false, a plain file is deleted directly, and a null
        // argument returns false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }


    /**
     * Function will get called on successfully purchase of plan
     * param tag can be used then, as identifier.
     *
     * @param tagPurchase identifier of the purchase
     */
    public void userHaveSubscribed(int tagPurchase) {
        // Sets the in-memory flag read by isPurchased; the tag is only logged.
        isPurchased = true;
        Log.d("", tagPurchase + "");
    }

    public String getToken() {
        return fireBaseToken;
    }

    public void setToken(String fireBaseToken) {
        this.fireBaseToken = fireBaseToken;
    }

    /**
     * Both JSON fields and the token must be present; a missing field leaves its value null, and
     * then no request is made.
     */
    public void postTokenToServer(final JSONObject station, final String baseURL) {
        final String firebaseToken = getToken();
        String radioStationCumSubDomainName = null;
        String radioStationID = null;
        try {
            radioStationCumSubDomainName = station.getString("radio_subdomain");
            radioStationID = station.getString("radio_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ((radioStationCumSubDomainName != null) && (firebaseToken != null) && (radioStationID != null)) {
            // The device type is "tablet" or "android", based on the isTablet resource boolean.
            String deviceType = DeviceUtil.isTabletDevice() ? "tablet" : "android";
            // The endpoint name is appended directly, so baseURL must already end with its path
            // separator.
            final String finalURL = baseURL + "update-device-count";
            final String finalRadioStationID = radioStationID;
            final String finalRadioStationCumSubDomainName = radioStationCumSubDomainName;
            final String finalDeviceType = deviceType;
            StringRequest requestStationDetails = new StringRequest(
                    Request.Method.POST,
                    finalURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Response", response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The try keeps an exception raised while logging a failed request
                            // from escaping the error callback.
                            try {
                                Log.d("Error.Response", error.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("channel_name", finalRadioStationCumSubDomainName);
                    params.put("device_id", firebaseToken);
                    params.put("device_type", finalDeviceType);
                    params.put("radio_subdomain", finalRadioStationCumSubDomainName);
                    params.put("radio_id", finalRadioStationID);
                    return params;
                }
            };

            AppController.getInstance().getRequestQueue().add(requestStationDetails);
        }
    }


}
