/*
 * Shows the settings list and lets the user switch the app language. initScreen reads the saved
 * language index and push flag from the AUTHENTICATION preferences and the favourite stations from
 * the database, then hands them to a SettingsAdapter that fills the list. A tap on a row is turned
 * into a language index; the offsets used depend on whether favourites are present. changeLanguage
 * saves that index, applies it as the default locale and pushes it back into the same adapter. A
 * banner ad is loaded under the list when CommonCode allows ads.
 */
package com.dorvanix.listen2myradio.screens;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dorvanix.listen2myradio.BaseClassActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.adapters.SettingsAdapter;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.assets.DeprecateHelper;
import com.dorvanix.listen2myradio.splash.SplashActivity;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This is a activity of Setting screen
 * We are displaying push notification toggle value, favourite stations, and Change app language.
 * Here is implementation of google adMob.
 */

public class SettingActivity extends BaseClassActivity implements AdapterView.OnItemClickListener {
	/**
	 * Banner under the list; loaded in initAdMobView and hidden or shown by its listener.
	 */
	private AdView adView;
	/**
	 * Built once in initScreen; onItemClick and changeLanguage both read and change it, so
	 * initScreen must run before any click is handled.
	 */
	private SettingsAdapter settingsAdapter;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The overlay feature is requested before super.onCreate and setContentView, because
		// Android rejects window features asked for after content is set.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		// Tablets follow the sensor; phones are locked to portrait.
		if(getResources().getBoolean(R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Log.i(this.getPackageName(), "settings onCreate");

		setContentView(R.layout.settings_layout);
		this.initScreen();

	}

	@Override
    protected void onPause() {
		super.onPause();
		Log.i(this.getPackageName(), "settings onPause");
	}

	@Override
    protected void onResume() {
		super.onResume();
		Log.i(this.getPackageName(), "settings onResume");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide animation is set after super so it replaces the default exit transition of
		// this finishing screen.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		this.finish();
	}

	/**
	 * go back when the Home / Up button is pressed
	 *
	 * @param item clicked on menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow in the action bar behaves like Back, including the slide animation.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * This method set all views of layout on initially.
	 */
	public void initScreen() {
		CommonCode.getInstance().setCommonColor(this);
		ListView settingsListView = findViewById(R.id.settingsListView);
		adView = findViewById(R.id.settingsAdView);
		settingsListView.setOnItemClickListener(this);
		initActionBar();
		initAdMobView();

		// Same preference file SplashActivity writes; the language index defaults to 0 (English)
		// when nothing is saved.
		SharedPreferences sharedPreferences = getSharedPreferences(SplashActivity.AUTHENTICATION, Context.MODE_PRIVATE);
		int languageCode = sharedPreferences.getInt("language", 0);
		String pushNotificationEnable = sharedPreferences.getString(SplashActivity.PUSH_NOTIFICATION_ENABLE, null);

		// Push counts as on only for the exact string "true"; a missing value or any other text
		// counts as off.
		boolean isPushEnabled = pushNotificationEnable != null && pushNotificationEnable.equals("true");

		DatabaseHandler dbHelper = DatabaseHandler.getInstance(AppController.getInstance());
		// The handle is opened just around the favourites query and closed right after, so the
		// list passed on below is already fully read.
		dbHelper.openDB();
		ArrayList<ContentValues> favoriteStationList = dbHelper.getFavoriteStation();
		dbHelper.closeDB();

		// Screen density lets the adapter turn dp sizes into pixels.
		float scale = getResources().getDisplayMetrics().density;
		settingsAdapter = new SettingsAdapter(languageCode, favoriteStationList, isPushEnabled, scale, this);
		settingsListView.setAdapter(settingsAdapter);
	}

	/**
	 * initialization of AdMob.
	 */
	public void initAdMobView() {
		// for ad view
		if (CommonCode.getInstance().checkForDisplayAds(adView)) {
			// Reached only when CommonCode allows ads for this view; the banner gets the common
			// background before it loads.
			AdRequest adRequest = CommonCode.getInstance().createAdRequest();
			adView.setBackgroundResource(R.color.common_background_color);
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdFailedToLoad(LoadAdError errorCode) {
					super.onAdFailedToLoad(errorCode);
					// INVISIBLE hides the banner but keeps its space in the layout.
					adView.setVisibility(View.INVISIBLE);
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

	/*********************************** Call back methods of AdapterView.OnItemClickListener ***********************************/

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// Without favourites the language rows are 3 to 15, so row 3 maps to index 0 and row 15 to
		// index 12.
		if (!settingsAdapter.isStationExist()) {

			if (position >= 3 && position <= (3 + 12)) {

				changeLanguage(position - 3);
			}
		} else {
			// With favourites the language rows start at stationSize + 6. For 2 stations, rows 8
			// to 20 pass the test: row 8 gives index 0 and row 20 gives 12. Any other row does
			// nothing.
			if (position > settingsAdapter.getStationSize() + 5 && position < (settingsAdapter.getStationSize() + 5 + 14)) {
				changeLanguage(position - (settingsAdapter.getStationSize() + 6));
			}
		}
	}

	/**
	 * change app language
	 */
	public void changeLanguage(int position) {
		// Saves the index under "language" and the matching code under "language1", the two keys
		// setBaseLanguage in SplashActivity reads on the next start.
		SharedPreferences sharedPreferences = getSharedPreferences(SplashActivity.AUTHENTICATION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("language", position);

		Locale locale = null;
		// The index order must match the row order in the adapter and the order setBaseLanguage
		// uses; index 1 gives "de", for instance.
		switch (position) {
			case 0:
				locale = new Locale("en");
				editor.putString("language1", "en");
				break;
			case 1:
				locale = new Locale("de");
				editor.putString("language1", "de");
				break;
			case 2:
				locale = new Locale("es");
				editor.putString("language1", "es");
				break;
			case 3:
				locale = new Locale("fr");
				editor.putString("language1", "fr");
				break;
			case 4:
				locale = new Locale("it");
				editor.putString("language1", "it");
				break;
			case 5:
				locale = new Locale("pt");
				editor.putString("language1", "pt");
				break;
			case 6:
				locale = new Locale("nl");
				editor.putString("language1", "nl");
				break;
			case 7:
				locale = new Locale("ru");
				editor.putString("language1", "ru");
				break;
			case 8:
				locale = new Locale("el");
				editor.putString("language1", "el");
				break;
			case 9:
				locale = new Locale("ar");
				editor.putString("language1", "ar");
				break;
			case 10:
				locale = new Locale("in");
				editor.putString("language1", "in");
				break;
			case 11:
				locale = new Locale("pl");
				editor.putString("language1", "pl");
				break;
			case 12:
				locale = new Locale("tr");
				editor.putString("language1", "tr");
				break;
		}
		editor.apply();

		// Sets the JVM default and the activity's resource configuration, so strings fetched after
		// this come in the new language.
		Locale.setDefault(locale);
		DeprecateHelper.getInstance().updateLocal(SettingActivity.this, locale);
		// The adapter is redrawn with the new index, so the chosen row and the row texts update
		// without restarting the screen.
		settingsAdapter.languageCode = position;
		settingsAdapter.notifyDataSetChanged();
		// The action bar uses a custom view, so its title is reset by hand with the string re-read
		// in the new locale.
		if (getSupportActionBar() != null && getSupportActionBar().getCustomView() != null)
			((TextView) getSupportActionBar().getCustomView().findViewById(R.id.actionBarMarquerreTextView)).setText(getString(R.string.setting));
	}

	@Override
	public int getActionBarTitle() {
		return R.string.setting;
	}
}
