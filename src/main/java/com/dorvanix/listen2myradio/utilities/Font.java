/*
 * Applies one of five app typefaces, held as static fields on AppController, to text views.
 * applyFontOnView maps the enum value to a typeface and sets it on a Button or TextView. The array
 * overload and the navigation helper both route through it.
 */
package com.dorvanix.listen2myradio.utilities;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvanix.listen2myradio.assets.AppController;

/**
 * Font Enumeration for all the font applicable
 */

public enum Font {
    Regular,
    Bold,
    Medium,
    Light,
    SemiBold;

    // Enum Encapsulation for Font.
    public static void applyFontOnView(View view, Font fontType) {
        if (view == null || fontType == null) {
            Log.e("Font Helper", "Null value occurs while set the font");
            return;
        }

        Typeface typeSetter;
        switch (fontType) {
            case Bold:
                typeSetter = AppController.sAppTypeFaceBold;
                break;
            case Medium:
                typeSetter = AppController.sAppTypeFaceMedium;
                break;
            case Regular:
                typeSetter = AppController.sAppTypeFaceRegular;
                break;
            case SemiBold:
                typeSetter = AppController.sAppTypeFaceSemiBold;
                break;
            // Light has no case of its own and falls to this default.
            default:
                typeSetter = AppController.sAppTypeFaceLight;
                break;
        }
        // Button is a subclass of TextView, so it is checked first. Views that are neither are
        // left unchanged.
        if (view instanceof Button) {
            applyFontOnButton((Button) view, typeSetter);

        } else if (view instanceof TextView) {
            applyFontOnTextView((TextView) view, typeSetter);
        }
    }

    public static void applyFontOnView(View[] view, Font fontType) {
        for (View eachView : view) {
            applyFontOnView(eachView, fontType);
        }
    }

    private static void applyFontOnButton(Button button, Typeface typeface) {
        // A null typeface is skipped, so the view keeps its current font.
        if (typeface != null) {
            button.setTypeface(typeface);
        }
    }

    private static void applyFontOnTextView(TextView textView, Typeface typeface) {
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static void applyFontOnNavigationTextView(TextView navTextView){applyFontOnView(navTextView, Font.Medium);}
}
