/*
 * Holds one notification action: its title, its pending intent and an optional icon built from a
 * resource id, with fixed defaults for extras, remote inputs, semantic action and the UI flag. The
 * constructor resolves the icon's type and keeps a resource id in iconResId, which getIcon uses to
 * rebuild the icon on demand.
 */
package app.util;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import java.lang.reflect.InvocationTargetException;

public class NotificationAction {
  public boolean enabled;

  public IconCompat icon;

  public CharSequence title;

  public PendingIntent actionIntent;

  public boolean generatedRepliesAllowed = true;
  public final Bundle extras;
  public final SavedStateItem[] remoteInputs;
  public final SavedStateItem[] dataOnlyRemoteInputs;

  public final int semanticAction;

  public final boolean showsUserInterface;
  // 显示用户界面

  @Deprecated
  public int iconResId;

  public NotificationAction(int iconRes, CharSequence title, PendingIntent intent) {
    IconCompat iconCompat;
    // An iconRes of 0 means no icon, so icon stays null and iconResId stays 0, and getIcon then
    // also returns null.
    if (iconRes == 0) {
      iconCompat = null;
    } else {
      iconCompat = IconCompat.createWithResource(null, "", iconRes);
    }
    Bundle bundle = new Bundle();
    this.enabled = true;
    this.icon = iconCompat;
    if (iconCompat != null) {
      int type = iconCompat.mType;
      // Type -1 marks an icon that wraps a platform Icon in mObj1. Its real type is read from that
      // Icon on API 23 and above; below 23 it stays -1.
      if (type == -1) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 23) {
          Icon platformIcon = (Icon) iconCompat.mObj1;
          if (sdk >= 28) {
            type = platformIcon.getType();
          } else {
            // Icon.getType() is only public from API 28, so it is called by reflection before that
            try {
              type = (Integer) platformIcon.getClass().getMethod("getType").invoke(platformIcon);
            } catch (IllegalAccessException e) {
              Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
              // Any reflection failure leaves the type at -1, so iconResId is not set for this
              // icon.
              type = -1;
            } catch (InvocationTargetException e) {
              Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
              type = -1;
            } catch (NoSuchMethodException e) {
              Log.e("IconCompat", "Unable to get icon type " + platformIcon, e);
              type = -1;
            }
          }
        }
      }
      // iconResId is filled from the icon only when the resolved type is 2; for any other type it
      // keeps its default of 0.
      if (type == 2) {
        this.iconResId = iconCompat.c();
      }
    }
    this.title = NotificationBuilder.truncateText(title);
    this.actionIntent = intent;
    this.extras = bundle;
    this.remoteInputs = null;
    this.dataOnlyRemoteInputs = null;
    this.generatedRepliesAllowed = true;
    this.semanticAction = 0;
    this.enabled = true;
    this.showsUserInterface = false;
  }

  // 获得图标资源
  public IconCompat getIcon() {
    // The icon is rebuilt only when it is null and an id is recorded, and it is then cached in
    // icon so later calls reuse it.
    if (this.icon == null && this.iconResId != 0) {
      this.icon = IconCompat.createWithResource(null, "", this.iconResId);
    }
    return this.icon;
  }
}
