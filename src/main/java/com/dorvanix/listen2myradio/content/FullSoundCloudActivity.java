/*
 * Plays a SoundCloud track in a WebView through the SoundCloud embedded player iframe, using the
 * track id from the "track" extra. Each time the screen resumes, it stops the radio service and
 * resets the playlist player so those do not play alongside the embed. On destroy the WebView is
 * sent to a blank page before being released, which unloads the player.
 */
package com.dorvanix.listen2myradio.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvanix.listen2myradio.BaseClassActivity;
import com.dorvanix.listen2myradio.NewRadioService;
import com.dorvanix.listen2myradio.R;
import com.dorvanix.listen2myradio.recording.PlaylistPlayerManager;

public class FullSoundCloudActivity extends BaseClassActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		initViews();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Done on every resume, not just on create, so returning to this screen also silences the
		// radio service.
		stopService(new Intent(this, NewRadioService.class));
		PlaylistPlayerManager.getInstance().stopAllAndReset();

	}


	@Override
	public void onDestroy() {
		webView.loadUrl("about:blank");
		webView = null;
		super.onDestroy();
	}

	public void initViews() {

		webView = findViewById(R.id.webView);
		String trackId = getIntent().getStringExtra("track");
		// The track id is appended to the URL-encoded tracks path. auto_play=true starts playback
		// as soon as the frame loads.
		final String playerHtml = "<iframe width=\"100%\" height=\"100%\" scrolling=\"no\" frameborder=\"no\" src=\"https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/" + trackId + "&auto_play=true&hide_related=false&show_comments=true&show_user=true&show_reposts=false&visual=true\"></iframe>";


		WebSettings webSettings = webView.getSettings();
		// The embedded player page needs JavaScript to run.
		webSettings.setJavaScriptEnabled(true);

		webView.loadData(playerHtml, "text/html", "utf-8");

	}

}
