/*
 * Holds a context and the NotificationManager fetched from it at construction, both kept in final
 * fields set once per instance.
 */
package app.util;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

public final class NotificationHelper {
    static {
        new HashSet<>();
    }

    public final Context context;
    public final NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        context = base;
        notificationManager = (NotificationManager) base.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
