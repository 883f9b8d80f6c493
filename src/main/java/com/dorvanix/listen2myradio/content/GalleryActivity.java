/*
 * Shows the radio's gallery as a two-column grid of thumbnails and opens the full-screen pager
 * when one is tapped. onCreate starts GalleryAsyncTask. Its onPreExecute shows loading, and
 * doInBackground fetches the gallery JSON and stores its "data" array in preferences.
 * onPostExecute reads that array back into galleryDataArray, builds the grid, ends loading and
 * then chooses between the no-data view and a banner ad. The adapter, click handler and ad check
 * all read the galleryDataArray field directly, so it is replaced before loadData creates the
 * adapter.
 */
package com.dorvanix.listen2myradio.content;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dorvanix.listen2myradio.BaseClassActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.classData.JSONParsing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity  extends BaseClassActivity {


    /**
     * Starts as an empty array, so any check before the fetch completes sees zero items rather
     * than null.
     */
    JSONArray galleryDataArray =  new JSONArray();
    MyRecyclerViewAdapter adapter;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_gallery);
        initScreen();
    }

    /**
     * Runs only after loading ends. With no gallery items it shows the no-data state instead of an
     * ad; otherwise it requests a banner if CommonCode allows ads for this view. The banner is
     * made visible only in onAdLoaded, so a failed load leaves its visibility unchanged.
     */
    public void initAdMobView() {
        try {
            adView = findViewById(R.id.bannerAdView);

            if (galleryDataArray == null || galleryDataArray.length() <= 0) {
                noData();
            } else {
                if (CommonCode.getInstance().checkForDisplayAds(adView)) {
                    AdRequest adRequest = CommonCode.getInstance().createAdRequest();

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adView.setVisibility(View.VISIBLE);
                        }
                    });

                    adView.loadAd(adRequest);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a slide-to-the-right exit animation; the home button in onOptionsItemSelected reuses
     * this path.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }

    private void initScreen() {
        CommonCode.getInstance().setCommonColor(this);
        initActionBar();

        // The grid is not built here; loadData runs only when the task reports a response.
        new GalleryAsyncTask().execute();
    }

    /**
     * Lays items out two per row. A tap passes the tapped index and the whole array, serialized as
     * a JSON string, to FullGalleryActivity, which parses it again and opens at that index.
     */
    private void loadData() {
        RecyclerView recyclerView = findViewById(R.id.recViewGallery);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new GalleryActivity.MyRecyclerViewAdapter(this);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (galleryDataArray != null) {
                    Intent intent = new Intent(GalleryActivity.this, FullGalleryActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("json", galleryDataArray.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.title_gallery;
    }

    /**
     * Has no data of its own: count and bindings read the outer galleryDataArray at the time they
     * run.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<GalleryActivity.MyRecyclerViewAdapter.ViewHolder> {

        private LayoutInflater mInflater;
        private ItemClickListener mClickListener;

        MyRecyclerViewAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        // inflates the row layout from xml when needed
        @Override
        public GalleryActivity.MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.gallery_item, parent, false);
            return new GalleryActivity.MyRecyclerViewAdapter.ViewHolder(view);
        }

        // binds the thumbnail image to each cell
        @Override
        public void onBindViewHolder(GalleryActivity.MyRecyclerViewAdapter.ViewHolder holder, int position) {
            // Sets the default icon first so a recycled cell does not keep showing a previous
            // item's thumbnail while the new one loads or when its URL is missing.
            CommonCode.getInstance().setDefaultImageIcon(holder.imvViewGallery);
            try {
                String url = galleryDataArray.getJSONObject(position).getString(Gallery.image_thumbnail);
                holder.imvViewGallery.setImageUrl(url, AppController.getInstance().getImageLoader());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // total number of items
        @Override
        public int getItemCount() {
            return galleryDataArray.length();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            NetworkImageView imvViewGallery;
            ViewHolder(View itemView) {
                super(itemView);
                imvViewGallery = itemView.findViewById(R.id.imvViewGallery);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The holder's current adapter position is used as the index into
                // galleryDataArray.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        // allows clicks events to be caught
        void setClickListener(ItemClickListener itemClickListener) {
            this.mClickListener = itemClickListener;
        }
    }

    interface ItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Performs the network fetch off the main thread and hands the result back through preferences
     * rather than as the task result.
     */
    private class GalleryAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoading();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Appending the current millisecond time makes each request URL distinct.
            String jsonString = new JSONParsing().getJsonParsing(String.format(Gallery.GalleyUrl, AppController.getInstance().radio_id) + "&time=" + System.currentTimeMillis());
            try {
                if (jsonString != null) {
                    JSONObject json = new JSONObject(jsonString);
                    // Only the "data" array is cached. A reply that is not JSON or lacks "data"
                    // throws here, and the exception is caught, leaving the previously saved array
                    // in place.
                    Gallery.saveInPrefrecenc(json.getJSONArray("data").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // True means only that some response arrived. After a parse failure onPostExecute
            // still loads, and shows the earlier cached array if there is one.
            if (jsonString != null) return true;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // When false, the grid is never created and the array stays empty, so initAdMobView
            // takes the no-data branch.
            if (result) {
                galleryDataArray = Gallery.getJsonArray(Gallery.getPreference());

                // A missing cache or unparsable cache gives null; replacing it with an empty array
                // keeps getItemCount from dereferencing null.
                if (galleryDataArray == null) {
                    galleryDataArray = new JSONArray();
                }
                loadData();
            }

            // endLoading comes before initAdMobView, which inspects the now-final array to choose
            // between the ad and the no-data view.
            endLoading();
            initAdMobView();
        }
    }
}
