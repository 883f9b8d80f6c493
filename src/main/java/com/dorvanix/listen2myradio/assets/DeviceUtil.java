/*
 * Offers static helpers for device form factor and for remembering a fragment name per device
 * type. Every helper except isOSUnderSDK goes through AppController.getInstance, so they need the
 * application to be created. The fragment name is stored under the device-type key in a private
 * preferences file named after this class.
 */
package com.dorvanix.listen2myradio.assets;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dorvanix.listen2myradio.R;

/**
 * Util class to support for deviceTypes.
 * eg: Phone, tablet
 *
 */
public class DeviceUtil {

    public static boolean isTabletDevice() {
        // Reads the isTablet boolean resource from the application's resources.
        return AppController.getInstance().getResources().getBoolean(R.bool.isTablet);
    }

    public static void saveFragmentStatus(String deviceType, String fragmentName) {
        SharedPreferences sharedPreferences =
                AppController.getInstance().getSharedPreferences(DeviceUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(deviceType, fragmentName);
        // commit writes synchronously, so a getFragmentStatus right after sees the new value.
        editor.commit();
    }

    public static String getFragmentStatus(String deviceType) {
        return AppController.getInstance()
                .getSharedPreferences(DeviceUtil.class.getSimpleName(), Context.MODE_PRIVATE)
                .getString(deviceType, "logo");
    }

    public static boolean isOSUnderSDK(int buildVersionCode) {
        // For example, running SDK 21 with an argument of 23 returns true, and an equal level
        // returns false.
        return Build.VERSION.SDK_INT < buildVersionCode;
    }
}
