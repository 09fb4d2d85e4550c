/*
 * Finds the parent activity used for up-navigation by reading manifest ActivityInfo: first the
 * parentActivityName attribute, then the android.support.PARENT_ACTIVITY meta-data.
 * getParentIntent first asks the activity itself and falls back to this lookup, and
 * resolveParentIntent runs the lookup for any component. Both shape the intent the same way: a
 * parent that has no parent of its own gets a main-activity intent, and otherwise an explicit
 * component intent.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public final class ParentActivityUtils
{

  public static Intent getParentIntent(Activity activity)
  {
    Intent parentIntent = activity.getParentActivityIntent();
    if (parentIntent != null) {
      return parentIntent;
    }

    String parentName = null;
    try {
      parentName = getParentActivityName(activity, activity.getComponentName());
    } catch (PackageManager.NameNotFoundException e) {
      // A lookup failure for the activity itself is rethrown unchecked, while a parent name that
      // does not resolve is logged and gives null.
      throw new IllegalArgumentException(e);
    }
    if (parentName == null) {
      return null;
    }
    ComponentName target = new ComponentName(activity, parentName);
    try {
      if (getParentActivityName(activity, target) == null) {
        // The parent's own parent is looked up only to choose the intent form; a root parent is
        // started as a main activity.
        return Intent.makeMainActivity(target);
      }
      return new Intent().setComponent(target);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName
          + "' in manifest");
      return null;
    }
  }

  public static Intent resolveParentIntent(Context context,
                                           ComponentName componentName) throws PackageManager.NameNotFoundException
  {
    String parentName = getParentActivityName(context, componentName);
    if (parentName == null) {
      return null;
    }
    // The parent is resolved in componentName's package, whereas getParentIntent builds it against
    // the activity's context.
    ComponentName target = new ComponentName(componentName.getPackageName(), parentName);
    if (getParentActivityName(context, target) == null) {
      return Intent.makeMainActivity(target);
    }
    return new Intent().setComponent(target);
  }

  public static String getParentActivityName(Context context,
                                             ComponentName componentName) throws PackageManager.NameNotFoundException
  {
    PackageManager pm = context.getPackageManager();
    int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 269222528 : Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 787072 : 640;
    ActivityInfo info = pm.getActivityInfo(componentName, flags);
    if (info.parentActivityName != null) {
      return info.parentActivityName;
    }
    if (info.metaData == null) {
      return null;
    }
    // The meta-data is read only when the manifest attribute is absent, and null metadata or a
    // missing key both give null.
    String parentActivity = info.metaData.getString("android.support.PARENT_ACTIVITY");
    if (parentActivity == null) {
      return null;
    }
    // A leading dot makes the name relative to the context's package, so ".Main" in package
    // "com.x" becomes "com.x.Main".
    if (parentActivity.charAt(0) == '.') {
      parentActivity = context.getPackageName() + parentActivity;
    }
    return parentActivity;
  }

}
