/*
 * Shows the current radio's news entries in a list fetched from the panel's blog-news endpoint,
 * using AppController's radio_id. onCreate sets the layout, and initScreen wires the list and the
 * two-way swipe layout before starting the first NewsTask; each later swipe starts another one.
 * The task downloads on a background thread and hands the "data" array to News. On the UI thread
 * it reads the array back through News into newsArray and a new NewsAdapter. Tapping row N opens
 * FullScreenNewsActivity with element N of newsArray as JSON text, so the click handler relies on
 * newsArray being the same array the adapter shows.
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

public class NewsListActivity extends BaseClassActivity {

    /**
     * Set only in NewsTask.onPostExecute and null until the first successful fetch. The click
     * listener, the adapter and initAdMobView all read it.
     */
    JSONArray newsArray;
    ListView listView;
    AdView adView;

    SwipyRefreshLayout swipeRefreshLayout;
    String nextPageToken;

    /**
     * The row position is used directly as an index into newsArray. If reading that element throws
     * a JSONException, the exception is printed and nothing is opened.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(NewsListActivity.this, FullScreenNewsActivity.class);

            try {
                intent.putExtra("json", newsArray.getJSONObject(position).toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overlay feature must be requested before super.onCreate and setContentView, because
        // Android refuses window features once content has been added.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_youtubes);
        initScreen();
    }

    /**
     * Runs after every fetch, successful or not. If there is at least one news entry, it asks
     * CommonCode whether ads may show and, if so, loads a banner. If the array is null or empty,
     * it calls noData() instead. Any exception is printed and otherwise ignored.
     */
    public void initAdMobView() {
        try {
            adView = findViewById(R.id.bannerAdView);
            if (newsArray != null && newsArray.length() != 0) {
                // Adding AdView for Banner Ad
                AdRequest admobBannerRequest;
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
                            // The banner is made visible only once an ad has loaded; a failed load
                            // leaves the view's visibility unchanged.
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
        // The slide-right transition is set right after super.onBackPressed so that it replaces
        // the default exit animation; finish() then closes the screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's home arrow behaves like the back key, exit animation included, and the
            // item is still passed on to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after setContentView because it looks views up by id. It ends by starting the first
     * fetch, so the list is empty until that task's onPostExecute.
     */
    public void initScreen() {
        CommonCode.getInstance().setCommonColor(this);
        initActionBar();
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLatout);
        listView = findViewById(R.id.refershListView);
        listView.setDivider(ResourcesCompat.getDrawable(getResources(), R.mipmap.dark_devider, null));
        listView.setOnItemClickListener(onItemClickListener);

        // Both swipe directions are enabled: a top swipe fetches the news again, a bottom swipe
        // the next page if there is one.
        swipeRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        new NewsTask().execute();
    }

    SwipyRefreshLayout.OnRefreshListener onRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
            // Any direction other than BOTTOM reloads the list. The scroll-container flag is
            // cleared while a task runs and set back either in onPostExecute or in the no-more
            // branch.
            if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                if (nextPageToken != null && nextPageToken.length() > 0) {
                    listView.setScrollContainer(false);
                    new NewsTask().execute();
                } else {
                    listView.setScrollContainer(true);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(NewsListActivity.this, "No more News", Toast.LENGTH_SHORT).show();
                }
            } else {
                listView.setScrollContainer(false);
                new NewsTask().execute();
            }
        }
    };

    private class NewsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoading();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // radio_id fills the %s. The current time in milliseconds is appended to the query so
            // that every request URL differs.
            String json = new JSONParsing().getJsonParsing(String.format("https://panel.example/blog-news?api_key=YOUR_API_KEY&radio_id=%s&time=" + System.currentTimeMillis(), AppController.getInstance().radio_id));
            try {
                // A null reply stores nothing. A reply that is not JSON, or that has no "data"
                // array, is logged and also stores nothing, yet the task still reports success
                // because the text was non-null.
                if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    News.saveInPrefrecenc(jsonObject.getJSONArray("data").toString());
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }

            // true means only that some text came back, not that it parsed or was stored.
            return (json != null) ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean) {
                // The list is rebuilt from what News returns rather than from this reply. A null
                // result becomes an empty array, so the adapter and later clicks always have an
                // array to index.
                newsArray = News.getJsonArray(News.getPreference());

                if (newsArray == null) {
                    newsArray = new JSONArray();
                }

                NewsAdapter newsAdapter = new NewsAdapter(newsArray, NewsListActivity.this);
                listView.setAdapter(newsAdapter);
            }

            // These steps run whether or not the fetch succeeded, so the loading state and spinner
            // always end. initAdMobView then falls back to noData() if the list is still null or
            // empty.
            endLoading();
            listView.setScrollContainer(true);
            swipeRefreshLayout.setRefreshing(false);
            initAdMobView();
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.title_news;
    }
}
