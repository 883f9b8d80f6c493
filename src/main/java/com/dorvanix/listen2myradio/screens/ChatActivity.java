/*
 * Hosts a chat web page in a WebView. onCreate requests the action-bar overlay feature, locks
 * phones to portrait and inflates the layout. initScreen then sets WebView options that depend on
 * the API level, builds the action bar and calls openUrl. openUrl turns on the WebView's browser
 * features and loads the address passed in the "chat_url" extra, after switching an http target in
 * its url parameter to https.
 */
package com.dorvanix.listen2myradio.screens;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvanix.listen2myradio.BaseClassActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;

public class ChatActivity extends BaseClassActivity {
    private WebView chatWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to be called before any content is added, which is why it comes
        // before super.onCreate and setContentView.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);
        Log.i(getPackageName(), "chat onCreate");

        // Tablets are detected with a boolean resource here, and only phones are locked to
        // portrait.
        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.webchat_layout);

        initScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initAdMobView();
    }

    @Override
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

    public void initScreen() {
        CommonCode.getInstance().setCommonColor(this);
        chatWebView = findViewById(R.id.chatWebView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the page load some http content while it is served over
            // https. Third-party cookies are accepted for this WebView only.
            chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(chatWebView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This forces software rendering for the WebView from KitKat on.
            chatWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        initActionBar();
        openUrl();
    }

    public void initAdMobView() {

    }


    public void openUrl() {

        WebSettings settings = chatWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);

        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an external browser.
        chatWebView.setWebViewClient(new WebViewClient());
        chatWebView.setWebChromeClient(new WebChromeClient() {
        });

        chatWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        chatWebView.setPadding(0, 0, 0, 0);
        // An initial scale of 100 means the page is shown at 100 percent.
        chatWebView.setInitialScale(100);
        chatWebView.setScrollbarFadingEnabled(false);
        String urlToOpen = getIntent().getStringExtra("chat_url").replace("?url=http:", "?url=https:");
        chatWebView.loadUrl(urlToOpen);
    }

    @Override
    public int getActionBarTitle() {
        return R.string.chat;
    }


}
