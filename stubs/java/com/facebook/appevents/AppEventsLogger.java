// Stand-in for Facebook's AppEventsLogger (the service can't be had here): records the activation.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    /** The application last activated, null before any activation. */
    public static Application activatedApp;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApp = application;
    }
}
