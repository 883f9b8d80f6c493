/*
 * Plays a stream URL passed in the "StreamUrl" extra full screen in an ExoMedia video view. A
 * progress dialog covers the screen from initVideoStream until onPrepared starts playback. If the
 * player reports an error instead, onError replaces the dialog with an alert whose OK button
 * leaves the screen. initAdView runs first and uses the "adSupport" extra to decide whether a
 * banner is requested.
 */
package com.dorvanix.listen2myradio.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;

/**
 * This is the video player activity.
 * here we are playing the video stream url.
 * hear we are using exomedia library.
 */

public class VideoActivity extends Activity implements OnBufferUpdateListener, OnPreparedListener, OnCompletionListener, OnErrorListener {
    AdView adView;
    EMVideoView videoView;
    /**
     * Set to null once dismissed, so a later prepared or error callback does not dismiss it a
     * second time.
     */
    ProgressDialog progressDialog; // show this when buffering

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);
        initAdView();
        initVideoStream();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the stream and releases the view's player when the screen goes away.
        videoView.stopPlayback();
    }

    public void initVideoStream() {
        videoView = findViewById(R.id.fullscreenVideoView);
        // for loading progress
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading Stream");
        progressDialog.setMessage(getString(R.string.buffring));
        progressDialog.setIndeterminate(false);
        // Not cancelable, so Back cannot close it while the stream buffers; only onPrepared or
        // onError removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // prepare the video view to play the stream
        videoView.setOnBufferUpdateListener(this);
        // The activity itself receives the prepared, completion and error events from the view, as
        // well as buffer updates.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // A missing extra gives an empty string, which parses to an empty Uri rather than null.
        Uri uri = Uri.parse(getIntent().getExtras().getString("StreamUrl", ""));

        videoView.setVideoURI(uri);
        videoView.requestFocus();
    }

    public void initAdView() {
        adView = findViewById(R.id.videoAdView);
        // Any "adSupport" value other than "no" hides the banner; a missing extra defaults to
        // "no", so in that case an ad is tried.
        if(!getIntent().getExtras().getString("adSupport", "no").equals("no")){
            adView.setVisibility(View.GONE);
        }else{
            // for create a banner add
            if (CommonCode.getInstance().checkForDisplayAds(adView)) {
                AdRequest adRequest = CommonCode.getInstance().createAdRequest();
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // GONE removes the banner from the layout, giving its space to the video.
                        adView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }
                });
                adView.loadAd(adRequest);
            }
        }
    }

    /*********************************** Call back methods of OnBufferUpdateListener ***********************************/
    @Override
    public void onBufferingUpdate(int percent) {

    }

    /*********************************** Call back methods of OnPreparedListener ***********************************/
    @Override
    public void onPrepared() {

        // Playback starts only once the player reports the stream ready.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        videoView.start();

    }

    /*********************************** Call back methods of OnErrorListener ***********************************/
    @Override
    public boolean onError() {
    /*
		 * Alert Dialog for displaying error details
		 */
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The alert replaces the buffering dialog; its OK runs onBackPressed, which finishes the
        // activity with the slide animation.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Radio Subdomain");
        builder.setMessage("Invalid Stream");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                onBackPressed();
            }
        });
        builder.create().show();
        // Returning true reports the error to the player as handled here.
        return true;
    }

    /*********************************** Call back methods of OnCompletionListener ***********************************/
    @Override
    public void onCompletion() {

    }
}
