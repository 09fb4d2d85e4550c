/*
 * Appends the milliseconds elapsed since startTime and an end message to a builder, then logs it
 * verbosely.
 */
package app.ui;

import android.util.Log;

public final class TimingLog {
    public static void logElapsed(long startTime, StringBuilder message, String endMessage, String tag) {
        message.append(System.currentTimeMillis() - startTime);
        message.append(endMessage);
        Log.v(tag, message.toString());
    }
}
