/*
 * Lists the radio's SoundCloud tracks, fetched from the SoundCloud.SoundCloudUrl endpoint for
 * AppController's radio_id. initScreen sets up the list and the two-way swipe layout, then starts
 * a SoundCloudAsyncTask, and every swipe starts another one. The task saves the reply's "data"
 * array through SoundCloud's preference helpers and reloads soundCloudArray from that cache on the
 * UI thread, so the screen can show the last stored list when a new reply cannot be parsed. A tap
 * sends one field of the chosen entry to FullSoundCloudActivity.
 */
package com.dorvanix.listen2myradio.content;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dorvanix.listen2myradio.BaseClassActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.classData.JSONParsing;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundCloudListActivity extends BaseClassActivity {

    ListView listView;
    AdView adView;
    SwipyRefreshLayout swipeRefreshLayout;
    /**
     * Null until the first successful fetch, then replaced on each one; the click listener and
     * initAdMobView read it.
     */
    JSONArray soundCloudArray;
    String nextPageToken;

    /**
     * Only the value under SoundCloud.soundcloud_description is forwarded, as the "track" extra,
     * not the whole entry. Reading it throws if that key is missing, in which case nothing opens.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(SoundCloudListActivity.this, FullSoundCloudActivity.class);

            try {
                intent.putExtra("track", soundCloudArray.getJSONObject(position).getString(SoundCloud.soundcloud_description));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or Android
        // rejects them.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_youtubes);
        initScreen();
    }

    /**
     * Uses the same gate as the news screen: a non-empty list may show a banner if CommonCode
     * allows ads, while a null or empty list calls noData(). Exceptions are printed and swallowed.
     */
    public void initAdMobView() {
        try {
            adView = findViewById(R.id.bannerAdView);
            // Adding AdView for Banner Ad
            AdRequest admobBannerRequest;
            if (soundCloudArray != null && soundCloudArray.length() > 0) {
                if (CommonCode.getInstance().checkForDisplayAds(adView)) {
                    admobBannerRequest = CommonCode.getInstance().createAdRequest();
                    // Set the adListener callback to monitor the events pertaining to ad loading
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The banner becomes visible only after an ad actually loads.
                            adView.setVisibility(View.VISIBLE);
                        }
                    });
                    // Load ad with submission of ad request to the Google Mobile Ads SDK
                    adView.loadAd(admobBannerRequest);
                }
            } else {
                noData();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The slide-right animation follows super.onBackPressed so it replaces the default exit
        // transition before finish().
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home arrow goes through onBackPressed so it gets the same exit animation.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks views up by id, so it must follow setContentView. The list stays empty until the first
     * task finishes.
     */
    public void initScreen() {
        CommonCode.getInstance().setCommonColor(this);
        initActionBar();
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLatout);
        listView = findViewById(R.id.refershListView);
        listView.setDivider(ResourcesCompat.getDrawable(getResources(), R.mipmap.dark_devider, null));
        listView.setOnItemClickListener(onItemClickListener);

        // Both swipe directions are enabled: a top swipe fetches the tracks again, a bottom swipe
        // the next page if there is one.
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        new SoundCloudAsyncTask().execute();
    }

    SwipyRefreshLayout.OnRefreshListener onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
            // A bottom swipe fetches only when nextPageToken is non-empty; otherwise it stops the
            // spinner right away and shows a toast. Every other direction reloads.
            if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                if (nextPageToken != null && nextPageToken.length() > 0) {
                    listView.setScrollContainer(false);
                    new SoundCloudAsyncTask().execute();
                } else {
                    listView.setScrollContainer(true);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(SoundCloudListActivity.this, "No more data", Toast.LENGTH_SHORT).show();
                }
            } else {
                listView.setScrollContainer(false);
                new SoundCloudAsyncTask().execute();
            }
        }
    };

    private class SoundCloudAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoading();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The time parameter is joined to the template before String.format, so radio_id still
            // fills the template's single %s, and each request URL differs.
            String json = new JSONParsing().getJsonParsing(String.format(SoundCloud.SoundCloudUrl + "&time=" + System.currentTimeMillis(), AppController.getInstance().radio_id));
            try {
                // A null reply leaves the cached list untouched. A non-JSON reply, or one without
                // a "data" array, is logged and also leaves it untouched.
                if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    SoundCloud.saveInPrefrecenc(jsonObject.getJSONArray("data").toString());
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
            // Success means only that the download returned text.
            return (json != null) ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                // After a parse failure nothing new was saved, so this reads the list cached by an
                // earlier fetch, or null on the first run.
                soundCloudArray = SoundCloud.getJsonArray(SoundCloud.getPreference());

                if (soundCloudArray == null) {
                    soundCloudArray = new JSONArray();
                }
                // No thumbnail list is passed, so rows show only title and description text.
                SoundCloudAdapter soundCloudAdapter = new SoundCloudAdapter(soundCloudArray, null, SoundCloudListActivity.this);
                listView.setAdapter(soundCloudAdapter);
            }

            // Runs for both outcomes so the spinner stops and the loading state ends even when the
            // download failed.
            listView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
            endLoading();
            initAdMobView();
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.s1;
    }
}
