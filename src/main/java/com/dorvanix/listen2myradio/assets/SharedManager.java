/*
 * Process-wide singleton holding a SharedPreferences reference that callers must assign to the
 * public field before any getter or setter runs, or each call throws NullPointerException. It
 * stores a minimum version string and a shortcut-enabled flag, using enum constant names as keys.
 */
package com.dorvanix.listen2myradio.assets;

import android.content.SharedPreferences;

public class SharedManager {

    /**
     * The constant names are the preference keys, so renaming one orphans any value already stored
     * under it.
     */
    private enum SHKeys {
        AppVersion,
        Shortcut
    }

    private static final SharedManager ourInstance = new SharedManager();

    static public SharedManager getInstance() {
        return ourInstance;
    }

    private SharedManager() {
    }

    final static public String MyPREFERENCES = "Listen2myRadio";
    public SharedPreferences sharedPreferences;

    public String getMinimumVersion() {

        // Null until a version has been saved.
        return sharedPreferences.getString(SHKeys.AppVersion.toString(), null);
    }

    public void setMinimumVersion(String minimumVersion) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SHKeys.AppVersion.toString(), minimumVersion);
        editor.apply();
    }

    public boolean getShortcutEnableValue(){
        // Reads as true until a value has been saved.
        return sharedPreferences.getBoolean(SHKeys.Shortcut.toString(), true);
    }

    public void setShortcutEnableValue(boolean isShortcutEnable){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHKeys.Shortcut.toString(), isShortcutEnable);
        editor.apply();
    }
}
