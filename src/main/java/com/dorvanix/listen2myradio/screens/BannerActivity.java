/*
 * Shows one station's details and an optional banner ad. onCreate reads a JSON string from the
 * intent extras and parses it into the station field. It must inflate the layout before
 * initScreen, because initScreen looks up the views before its helpers fill them from station:
 * title, banner image, two joined text blocks and the ad. Each helper catches its own
 * JSONException, so a missing key leaves only that part unset. After initActionBar, the action bar
 * title is replaced with the station's radio_title.
 */
package com.dorvanix.listen2myradio.screens;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dorvanix.listen2myradio.BaseClassActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.assets.DeviceUtil;
import com.dorvanix.listen2myradio.classData.Station;
import com.dorvanix.listen2myradio.utilities.Font;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerActivity extends BaseClassActivity {


    TextView radioTitleTextView, radioTextTextView;

    NetworkImageView radioBannerImageView;

    AdView adView;

    JSONObject station;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceUtil.isTabletDevice())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.banner_layout);

        try {
            if (getIntent().getExtras() != null) {
                // The extra is keyed by the Station class's simple name. The empty default makes a
                // missing extra fail parsing, and the catch below only logs that failure.
                String jsonString = getIntent().getExtras().getString(Station.class.getSimpleName(), "");
                station = new JSONObject(jsonString);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        initScreen();
        initActionBar();
        try {
            // This runs after initActionBar has prepared actionBarTitle. The broad catch means any
            // failure here only logs and leaves the existing title in place.
            actionBarTitle.setText(station.getString("radio_title"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initScreen() {
        CommonCode.getInstance().setCommonColor(this);
        radioTitleTextView = findViewById(R.id.radioTitleTextView);
        radioTextTextView = findViewById(R.id.rodioTextTextView);
        radioBannerImageView = findViewById(R.id.radioBannerImageView);
        adView =  findViewById(R.id.bannerAdView);


        Font.applyFontOnView(radioTextTextView,Font.Regular);
        Font.applyFontOnView(radioTitleTextView,Font.Regular);

        // These helpers all read station and the view fields that were assigned just above, so
        // they must stay after the findViewById calls.
        initRadioTitle();
        initRadioBanner();
        initRadioText();
        initAdMobView();
    }


    public void initRadioTitle(){
        try {
            this.radioTitleTextView.setText(station.getString("radio_title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.radioTitleTextView.setScrollbarFadingEnabled(true);
        // ScrollingMovementMethod lets a title longer than the view scroll inside it instead of
        // being cut off.
        this.radioTitleTextView.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button is routed through onBackPressed so it gets the same slide animation, and
        // the item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is set after super.onBackPressed so it applies to this closing
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        finish();
    }

    @Override
    public int getActionBarTitle() {
        return R.string.app_name;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.launce, menu);


        (menu.getItem(0)).setVisible(false);
        (menu.getItem(1)).setVisible(false);
        (menu.getItem(2)).setVisible(false);
        (menu.getItem(3)).setVisible(true);
        (menu.getItem(3)).setEnabled(false);

        return super.onCreateOptionsMenu(menu);
    }


    public void initRadioText(){
        try {
            // The two text fields are joined with a blank line between them. If either key is
            // missing, getString throws and the text is left unset.
            this.radioTextTextView.setText(station.getString("radio_text1")+ "\n\n" + station.getString("radio_text2") );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.radioTextTextView.setScrollbarFadingEnabled(true);
        this.radioTextTextView.setMovementMethod(new ScrollingMovementMethod());
    }

    public void initRadioBanner(){
        // The placeholder is set first, so the view still shows a default banner when banner_url
        // is missing or the Volley image load fails.
        CommonCode.getInstance().setDefaultImageBanner(this.radioBannerImageView);
        try {
            radioBannerImageView.setImageUrl(station.getString("banner_url"), AppController.getInstance().getImageLoader());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void initAdMobView() {
        try {
            // Ads load only when radio_premium_ads is exactly "no", so "yes" or "No" skips them.
            // The && short-circuits, which means checkForDisplayAds is not called for other
            // values.
            if(station.getString("radio_premium_ads").equals("no") && CommonCode.getInstance().checkForDisplayAds(adView)) {
                AdRequest adRequest = CommonCode.getInstance().createAdRequest();

                adView.setAdListener(new AdListener(){

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The ad view is made visible only once an ad has arrived. A failed load
                        // leaves its visibility unchanged.
                        adView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }


                });

                adView.loadAd(adRequest);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
