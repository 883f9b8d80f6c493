/*
 * Loads five font files from the app's assets once and serves them as typefaces by enum value.
 * Either getTypeFace overload triggers loadFonts on first use, the second using the application
 * context from AppController. Later calls read the cached array.
 */
package com.dorvanix.listen2myradio.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.dorvanix.listen2myradio.assets.AppController;

public class FontLoader {


    private static boolean fontsLoaded = false;
    /**
     * Each constant's ordinal indexes both fontPath and fonts, so the order here must match the
     * file list.
     */
    public static enum CustomFont {SanFranciscoRegular, SanFranciscoBold, SanFranciscoMedium, SanFranciscoSemiBold, SanFranciscoLight}

    private static String[] fontPath = new String[]{"SFUIDisplay-Regular.ttf",
            "SFUIDisplay-Bold.ttf",
            "SFUIDisplay-Medium.ttf",
            "SFUIDisplay-Semibold.ttf",
            "SFUIDisplay-Light.ttf"};

    private static final int NUM_OF_CUSTOM_FONTS = fontPath.length;

    private static Typeface[] fonts = new Typeface[NUM_OF_CUSTOM_FONTS];

    public static Typeface getTypeFace(Context context, CustomFont fontIdentifier) {

        if (!fontsLoaded) {
            loadFonts(context);
        }

        return fonts[fontIdentifier.ordinal()];
    }

    public static Typeface getTypeFace(CustomFont fontIdentifier) {

        if (!fontsLoaded) {
            loadFonts(AppController.getInstance());
        }

        return fonts[fontIdentifier.ordinal()];
    }

    private static void loadFonts(Context context) {
        for (int i = 0; i < NUM_OF_CUSTOM_FONTS; i++) {
            try {
                fonts[i] = Typeface.createFromAsset(context.getAssets(), fontPath[i]);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Font path nil at index "+i," "+fontPath[i]);
            }
        }
        // Set after the loop even when some files failed, so those entries stay null and are not
        // loaded again.
        fontsLoaded = true;
    }
}
