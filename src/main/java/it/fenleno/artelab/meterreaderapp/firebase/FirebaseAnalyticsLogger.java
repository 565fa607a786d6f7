/*
 * Sends events to Firebase Analytics through the instance bound to the view's activity.
 */
package it.fenleno.artelab.meterreaderapp.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.fenleno.artelab.meterreaderapp.contracts.IMainView;

public class FirebaseAnalyticsLogger {
    public static String APP_OPENED = "app_open";
    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseAnalyticsLogger(IMainView view){
        firebaseAnalytics = FirebaseAnalytics.getInstance(view.getActivityRef());
    }

    public void logToAnalyticsBundle(Bundle bundle){
        // Every bundle is logged under the VIEW_ITEM event, whatever it holds.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public void logToAnalytics(String event){
        // Logs the named event with no parameters, for example APP_OPENED.
        firebaseAnalytics.logEvent(event, null);
    }
}
