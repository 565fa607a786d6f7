/*
 * Forwards each log line to Crashlytics with its Android priority, tag and message unchanged.
 */
package it.fenleno.artelab.meterreaderapp.log;

import com.crashlytics.android.Crashlytics;

public class CrashlyticsLogger {

    public CrashlyticsLogger(){}

    public void log(int priority, String tag, String message){
        Crashlytics.log(priority, tag, message);
    }
}
