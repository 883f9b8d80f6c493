// Stand-in for Google Analytics' Tracker (the service can't be had here): a sent hit is kept in
// GoogleAnalytics.hits with the tracker id and the current screen name.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;
    private String screenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("tracker", trackingId);
        if (screenName != null) {
            hit.put("screen", screenName);
        }
        synchronized (analytics.hits) {
            analytics.hits.add(hit);
        }
    }
}
