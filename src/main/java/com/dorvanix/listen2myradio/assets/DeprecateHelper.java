/*
 * Wraps Android calls whose form changed across API levels, choosing the newer or older API from
 * Build.VERSION.SDK_INT so callers have one entry point. It is an eagerly created, stateless
 * singleton, though two of its helpers are static. It covers drawable lookup and audio stream
 * setup for MediaPlayer and the ExoMedia player. It also reports whether an active network uses a
 * listed transport and whether a task of this package exists, and it applies a chosen locale to an
 * activity's resources.
 */
package com.dorvanix.listen2myradio.assets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.devbrackets.android.exomedia.EMAudioPlayer;

import java.util.List;
import java.util.Locale;

/*
 * Solve All API deprecation steps here
 */

public class DeprecateHelper {
    private static final DeprecateHelper ourInstance = new DeprecateHelper();

    public static DeprecateHelper getInstance() {
        return ourInstance;
    }

    private DeprecateHelper() {
    }

    public Drawable getDrawable(Resources resObj, int drawableID) {
        // A null theme is passed, so theme attributes in the drawable are not resolved against any
        // theme.
        return ResourcesCompat.getDrawable(resObj, drawableID, null);
    }

    public void setMediaPlayerAudioStreamStyle(@NonNull MediaPlayer mediaPlayer, int audioStreamType) {
        try {
            // On Lollipop and later the legacy stream type is wrapped in AudioAttributes; older
            // versions set the stream type directly. Errors are printed, so the call is
            // best-effort.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        // map the legacy stream type to audio attributes
                        .setLegacyStreamType(audioStreamType)
                        .build());
            } else {
                mediaPlayer.setAudioStreamType(audioStreamType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set Audio Stream Style for EMAudioPlayer
     */
    public void setMediaPlayerAudioStreamStyleEMAudio(@NonNull EMAudioPlayer emAudioPlayer, int audioStreamType) {
        try {
            // The stream type is passed straight to the player, and any exception is printed
            // instead of thrown.
            emAudioPlayer.setAudioStreamType(audioStreamType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On M and later the active network's capabilities decide: Wi-Fi, cellular or VPN give
        // true, while for example an Ethernet-only link gives false. Earlier versions accept only
        // TYPE_WIFI or TYPE_MOBILE. A missing service or no active network returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm != null) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
            }
        } else {
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    // connected to the internet
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isAppRunning(final Context context) {
        // Returns true at the first task whose base activity belongs to this package. M and later
        // check only this app's own tasks; older versions ask for up to Integer.MAX_VALUE running
        // tasks so none are cut off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask appTask : activityManager.getAppTasks()) {
                ActivityManager.RecentTaskInfo ti = appTask.getTaskInfo();
                if (ti.baseActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < procInfos.size(); i++) {
                if (procInfos.get(i).baseActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateLocal(Activity context, Locale locale) {

        try {
            // A fresh Configuration carries only the new locale; failures are printed and leave
            // the current locale in place.
            Configuration config = new Configuration();
            setSystemLocale(config, locale);
            updateConfiguration(config, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public static Locale getSystemLocale(Configuration config) {
        // From N on, the first entry of the locale list is used, so a list of fr_FR then en_US
        // yields fr_FR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        } else {
            return config.locale;
        }
    }

    @SuppressLint("NewApi")
    private static void setSystemLocale(Configuration config, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
    }

    private void updateConfiguration(Configuration config, Activity act) {
        // The config is applied to the activity's resources first. On JELLY_BEAN_MR1 and later,
        // createConfigurationContext is then called but the context it returns is not kept, so the
        // change the activity sees comes from this first call.
        act.getResources().updateConfiguration(config, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            act.createConfigurationContext(config);
        } else {
            act.getResources().updateConfiguration(config, null);
        }
    }

}
