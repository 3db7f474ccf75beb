/*
 * Sends analytics events through Firebase Analytics; both methods do nothing when the context is
 * null.
 */
package utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class FirebaseAnalyticsHelper {

    private static final String TAG = "GA";

    private FirebaseAnalyticsHelper() {
    }

    /**
     * Packs the three strings under the keys category, action and label and logs them as one event
     * named ga_event, so all tracked actions share that event name.
     */
    public static void trackEvent(Context context,
                                  String category,
                                  String action,
                                  String label) {
        if (context == null)
            return;

        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);

        FirebaseAnalytics
                .getInstance(context)
                .logEvent("ga_event", params);

    }

    /**
     * Records a screen as a standard view-item event, with the item category fixed to screen and
     * the item name set to the given screen name.
     */
    public static void sendScreenName(Context context,
                                      String screenName) {
        if (context == null)
            return;

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, screenName);

        FirebaseAnalytics
                .getInstance(context)
                .logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

    }

}
