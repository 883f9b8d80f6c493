/*
 * Starts the app: it applies or picks the UI language, checks the network and fetches a fixed web
 * page with Volley. On success it resolves a host name on a background task, saves the resolved
 * address as the "DNSHOST" base URL and runs push registration. It then opens the tutorial on
 * first launch, or the station search screen, passing on a radio id taken from a deep link or a
 * push extra. Network failures show an alert and a Retry button that reruns checkConnection. A
 * flag in the "OURINFO" preferences, set in onStart and cleared in onStop, tells the Volley error
 * handler whether the screen is still started.
 */
package com.dorvanix.listen2myradio.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.assets.AlertDialogManager;
import com.dorvanix.listen2myradio.assets.AppController;
import com.dorvanix.listen2myradio.assets.DeprecateHelper;
import com.dorvanix.listen2myradio.screens.SearchStationActivity;
import com.dorvanix.listen2myradio.sqlite.DatabaseHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * This is splash screen, but implementation of Push notification registration
 * Here we check google play service availability.
 * Here we check is tutorial completed or incomplete.
 */

public class SplashActivity extends Activity {

	/**
	 * Key under which the push token is stored in the AUTHENTICATION preferences.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	private ProgressBar progressBar;
	Button btnRetry;

	/**
	 * Set to true once the tutorial has been launched, so the tutorial opens only on the first
	 * successful start.
	 */
	public static final String TUTORIAL = "TUTORIAL";
	/**
	 * Handle to the AUTHENTICATION preferences. It is set in onCreate and again in
	 * saveTokenInPref, and HostLookupTask also reads it on its background thread.
	 */
	private SharedPreferences prefs;

	/**
	 * Name of the preference file; SettingActivity opens the same file.
	 */
	public static final String AUTHENTICATION = "AUTHENTICATION";
	/**
	 * Stored as the text "true" rather than a boolean; HostLookupTask writes that default and
	 * SettingActivity compares against it.
	 */
	public static final String PUSH_NOTIFICATION_ENABLE = "PUSH_NOTIFICATION_ENABLE";
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		/*
		 * REMEMBER WE STARTED
		 */
		SharedPreferences settings = getSharedPreferences("OURINFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("SplashActivity", true);
		editor.apply();
	}

	@Override
	protected void onStop() {
		super.onStop();

		/*
		 * REMEMBER WE STOPPED
		 */
		SharedPreferences settings = getSharedPreferences("OURINFO", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("SplashActivity", false);
		editor.apply();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Forces the light theme regardless of the system night setting.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		if (getIntent().getData() != null) {
			// The deep-link radio_id may carry a "://scan/" prefix, which is stripped, so
			// "://scan/42" becomes "42"; the id is kept on AppController.
			String radioId = getIntent().getData().getQueryParameter("radio_id");
			if (radioId != null) {
				radioId = radioId.replace("://scan/", "");
				Log.i("qr code", "radio id: " + radioId);
				AppController.getInstance().radio_id = radioId;
			}
		} else if (getIntent().hasExtra("radio_id")) {
			// A push extra is only logged here; onPostExecute forwards it to the search screen.
			String radioId = getIntent().getExtras().getString("radio_id");
			Log.d("PushNotification", "radio id from push: " + radioId);
		}


		setContentView(R.layout.splash_layout);

		progressBar = findViewById(R.id.splashProgressBar);

		prefs = getSharedPreferences(AUTHENTICATION, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// A stored 0 and a missing value both read as 0, so 10000 is written on first run and kept
		// afterwards.
		int table_size = prefs.getInt("table size", 0);
		if (table_size == 0) {
			editor.putInt("table size", 10000);
		}
		editor.apply();

		// Runs after prefs is set, because setBaseLanguage reads it.
		setBaseLanguage();

		btnRetry = findViewById(R.id.btnRetry);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				checkConnection();
			}
		});
		
		// The first attempt runs at once; the Retry button repeats it after a failure.
		checkConnection();
	}

	@Override
    protected void onResume() {
		
		super.onResume();
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	/**
	 * checks the network, reaches the server and then resolves the app host.
	 */

	public void checkConnection(){

		// The app's one queue, so each Retry reuses it.
		RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

		// Without a network the request is not sent at all; the alert and the Retry button are
		// shown instead.
		if (!DeprecateHelper.isNetworkConnected(getApplicationContext())) {
			AlertDialogManager.showAlertDialog(SplashActivity.this, getString(R.string.network_alert), getString(R.string.internet_connection), null);
			progressBar.setVisibility(View.INVISIBLE);
			btnRetry.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.INVISIBLE);
			
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// This method only sets these flags to true; it never clears them.
			if(cm.getActiveNetworkInfo() != null){
				if(cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE)
					AppController.mobileConnected = true;
				if(cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)
					AppController.wifiConnected = true;
			}


			// The page body is ignored; a successful response only shows the server can be
			// reached, and then the host lookup starts.
			StringRequest getRequest = new StringRequest(Request.Method.GET, "https://www.station-portal.example",
					new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response) {

							// Name resolution blocks, so it runs on the AsyncTask's background
							// thread rather than in this main-thread callback.
							new HostLookupTask().execute("app-dns.station-portal.example");

						}
					},
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error) {

							if (!isFinishing()) {
								/*
								 * If we are still running
								 */
								/*
								 * In case we are not already started
								 */
								SharedPreferences settings = getSharedPreferences("OURINFO", Context.MODE_PRIVATE);
								// The alert is shown only while the OURINFO flag says the screen
								// is started; a failure that arrives after onStop leaves the
								// screen as it is.
								if ( settings.getBoolean("SplashActivity", false) ) {
									AlertDialogManager.showAlertDialog(SplashActivity.this, "No Internet Service!", "There is a problem with the Internet provider!", null);

									progressBar.setVisibility(View.INVISIBLE);
									btnRetry.setVisibility(View.VISIBLE);
								}
							}

						}
					}
			);

			// Add the request to the RequestQueue.
			requestQueue.add(getRequest);
		}
	}

	/*********************************** Push notification methods ***********************************/

	public void registerForFCM() {
		// The token is fetched asynchronously; when Play services are unavailable or the task
		// fails, nothing is saved.
		int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SplashActivity.this);
		if (statusCode == ConnectionResult.SUCCESS) {
			FirebaseMessaging.getInstance().getToken()
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(@NonNull Task<String> task) {
							if (!task.isSuccessful()) {
								return;
							}
							// Get new FCM registration token
							String token = task.getResult();
							saveTokenInPref(token);
						}
					});
		}
	}


	/**
	 * Stores the token on AppController and in preferences, then subscribes to a fixed topic so
	 * that pushes sent to that topic reach this device.
	 */
	private void saveTokenInPref(String token) {
		prefs = getSharedPreferences(AUTHENTICATION, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// An exception from setToken skips putString, but apply and the topic subscription still
		// run.
		try {
			AppController.getInstance().setToken(token);
			editor.putString(PROPERTY_REG_ID, token);
		} catch (Exception e) {

			e.printStackTrace();
		}
		editor.apply();
		FirebaseMessaging.getInstance().subscribeToTopic("/topics/listen2myradio_android");
	}

	/*********************************** Private methods ***********************************/
	private void setBaseLanguage() {
		// default language is set here
		String currentLanguage = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

		String tmpLanguage = prefs.getString("language1", null);

		// First run only: when neither the index nor the code is stored, the device language picks
		// both. For example, "fr" gives index 3 and "fr", and a language outside the list keeps
		// index 0 and "en". This branch only stores the choice and does not change the locale.
		if (prefs.getInt("language", -1) == -1 && tmpLanguage == null) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("language1", "en");

			int position = 0;
			if (currentLanguage.equals("en")) {
				position = 0;
				editor.putString("language1", "en");
			}
			if (currentLanguage.equals("de")) {
				position = 1;
				editor.putString("language1", "de");
			}
			if (currentLanguage.equals("es")) {
				position = 2;
				editor.putString("language1", "es");
			}
			if (currentLanguage.equals("fr")) {
				position = 3;
				editor.putString("language1", "fr");
			}
			if (currentLanguage.equals("it")) {
				position = 4;
				editor.putString("language1", "it");
			}
			if (currentLanguage.equals("pt")) {
				position = 5;
				editor.putString("language1", "pt");
			}
			if (currentLanguage.equals("nl")) {
				position = 6;
				editor.putString("language1", "nl");
			}
			if (currentLanguage.equals("ru")) {
				position = 7;
				editor.putString("language1", "ru");
			}
			if (currentLanguage.equals("el")) {
				position = 8;
				editor.putString("language1", "el");
			}
			if (currentLanguage.equals("ar")) {
				position = 9;
				editor.putString("language1", "ar");
			}
			if (currentLanguage.equals("id")) {
				position = 10;
				editor.putString("language1", "id");
			}
			if (currentLanguage.equals("pl")) {
				position = 11;
				editor.putString("language1", "pl");
			}
			if (currentLanguage.equals("tr")) {
				position = 12;
				editor.putString("language1", "tr");
			}
			editor.putInt("language", position);
			editor.apply();
		} else {
			// On later runs the stored code is applied as the default locale and to this
			// activity's resources.
			Locale locale = new Locale(tmpLanguage);
			Locale.setDefault(locale);
			DeprecateHelper.getInstance().updateLocal(this, locale);
		}
	}

	/**
	 * Resolves the given host name off the main thread and returns its address as text. It returns
	 * an empty string on failure, which onPostExecute treats as the no-service case.
	 */
	private class HostLookupTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String host = params[0];

			InetAddress inetAddress;
			try {
				inetAddress = InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				// The empty result marks failure; push registration and the defaults below are
				// skipped.
				return "";
			}

			// Push registration is skipped when the device model names an emulator or SDK image.
			if (!Build.MODEL.contains("google_sdk") && !Build.MODEL.contains("Emulator") && !Build.MODEL.contains("Android SDK")) {
				registerForFCM();
			}

			DatabaseHandler dbHandler = DatabaseHandler.getInstance(AppController.getInstance());
			// Opens and closes the database handle with no query in between.
			dbHandler.openDB();
			dbHandler.closeDB();
			String notificationEnabled = prefs.getString(PUSH_NOTIFICATION_ENABLE, null);
			// Push notifications default to on, written only when no value exists, so a value
			// already saved is kept.
			if (notificationEnabled == null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(PUSH_NOTIFICATION_ENABLE, "true");
				editor.apply();
			}
			// Returns the resolved address in text form.
			return inetAddress.getHostAddress();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Nothing is shown or started if the screen is already finishing.
			if (!isFinishing()) {
				/*
				 * If we are still running
				 */
				if (result.equals("")) {
					AlertDialogManager.showAlertDialog(SplashActivity.this, "No Internet Service!", "There is a problem with the Internet provider!", null);

					progressBar.setVisibility(View.INVISIBLE);
					btnRetry.setVisibility(View.VISIBLE);
				} else {
					SharedPreferences.Editor editor = prefs.edit();
					String host = "https://" + result;


					editor.putString("DNSHOST", host);
					editor.apply();

					Intent intent = null;
					// On first launch the tutorial opens and the flag is set, so later starts go
					// straight to the search screen; no radio id is forwarded in this case.
					if (!prefs.getBoolean(TUTORIAL, false)) {
						/*
						 * If this was the first install we load tutorial
						 */
						intent = new Intent(SplashActivity.this, TutorialActivity.class);
						editor.putBoolean(TUTORIAL, true);
						editor.apply();
					} else {
						intent = new Intent(SplashActivity.this, SearchStationActivity.class);
						// A push extra takes priority over a deep link; either id is passed to the
						// search screen as "radio_id".
						if (getIntent().hasExtra("radio_id")) {
							String radioId = getIntent().getExtras().getString("radio_id");
							intent.putExtra("radio_id", radioId);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
							return;
						} else if (getIntent().getData() != null) {
							String radioId = getIntent().getData().getQueryParameter("radio_id");
							if (radioId != null) {
								radioId = radioId.replace("://scan/", "");
								Log.i("qr code", "radio id: " + radioId);
								intent.putExtra("radio_id", radioId);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
								return;
							}

						}
					}
					// Reached for the tutorial and for the search screen with no radio id; the
					// splash finishes so Back does not return to it.
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			}
		}
	}
}
