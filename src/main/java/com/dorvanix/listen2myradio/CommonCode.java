/*
 * Shared helpers and app-wide state reached either statically or through one eager singleton. The
 * static helpers resolve strings, colors and toasts through the AppController instance, so they
 * need that application object to exist. The other helpers set default artwork, page background,
 * ad visibility and PendingIntent flags.
 */
package com.dorvanix.listen2myradio;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvanix.listen2myradio.assets.AppController;

public class CommonCode {

    /**
     * Created when the class loads, so every caller of getInstance gets the same object and shares
     * its public fields.
     */
    private static final CommonCode ourInstance = new CommonCode();
    private static boolean isDeveloperModeActive = false;
    public static final int APP_LOGO_PLACEHOLDER = R.drawable.app_logo_placeholder;
    public static String IS_SUBSCRIBED = "is_subscribed";
    public boolean askChannelToAddShortcut = false;
    public String keyAccess = null;
    public String keySecret = null;

    private CommonCode() {
    }

    public static CommonCode getInstance() {
        return ourInstance;
    }


    /**
     * On Android 12 (S) and later a PendingIntent must state its mutability. UPDATE_CURRENT
     * gets IMMUTABLE and CANCEL_CURRENT gets MUTABLE OR-ed to it, so the given flag is kept. Any
     * other value, or any flag on older versions, is returned unchanged.
     */
    public static int pendingIntentFlagUpdate(int flag) {
        if (flag == PendingIntent.FLAG_UPDATE_CURRENT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flag |= PendingIntent.FLAG_IMMUTABLE;
        } else if (flag == PendingIntent.FLAG_CANCEL_CURRENT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flag |= PendingIntent.FLAG_MUTABLE;
        }
        return flag;
    }

    public static boolean isDeveloperModeOn() {
        return isDeveloperModeActive;
    }

    public static void setMarque(TextView titleTextView) {
        titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleTextView.setSelected(true);
        titleTextView.setSingleLine(true);
        titleTextView.setMarqueeRepeatLimit(-1);
    }

    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void setCommonColor(Activity activity) {
        try {
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            // Takes the first child of the content frame as the layout root; no child (a null
            // root) or a non-ViewGroup child throws, and the catch below only prints the trace.
            ViewGroup root = (ViewGroup) contentView.getChildAt(0);
            root.setBackgroundResource(commonBackgroundColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int commonBackgroundColor() {
        return R.color.common_background_color;
    }

    public boolean checkForDisplayAds(AdView adView) {
        // Ads show only while no purchase is recorded; a null adView still gets the answer without
        // any view change.
        boolean canShowAd = !AppController.getInstance().isPurchased();
        if (adView != null) {
            adView.setVisibility(canShowAd ? View.VISIBLE : View.GONE);
        }
        return canShowAd;
    }

    public static String getString(int id) {
        // Id 0 means no resource and maps to an empty string instead of a lookup error.
        return id != 0 ? AppController.getInstance().getResources().getString(id) : "";
    }

    public static void showToast(String message) {
        if (message != null) {
            Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public static int getColor(Context context, int id) {
        // Context.getColor exists from API 23 (M); older versions fall back to the Resources call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(id)
                : context.getResources().getColor(id);
    }

    public static int getColor(int id) {
        return getColor(AppController.getInstance(), id);
    }

    public void setDefaultImageIcon(NetworkImageView artWork) {
        // The launcher icon is used both while loading and when loading fails.
        artWork.setDefaultImageResId(R.mipmap.ic_launcher);
        artWork.setErrorImageResId(R.mipmap.ic_launcher);
    }

    public void setDefaultImageIcon(ImageView artWork) {
        artWork.setImageResource(R.mipmap.ic_launcher);
    }

    public void setDefaultImageBanner(NetworkImageView networkImageView) {
        networkImageView.setDefaultImageResId(R.drawable.ic_banner_listen2myradio_final);
        networkImageView.setErrorImageResId(R.drawable.ic_banner_listen2myradio_final);
    }
}
