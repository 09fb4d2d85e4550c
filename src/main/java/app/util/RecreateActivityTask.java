/*
 * Runnable that recreates an activity unless it is finishing. It first tries
 * ActivityRecreateHelper.tryRecreate and calls recreate only when that returns false.
 */
package app.util;

import android.app.Activity;

public class RecreateActivityTask implements Runnable
{
  public final Activity activity;

  public RecreateActivityTask(Activity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    if (!this.activity.isFinishing() && !ActivityRecreateHelper.tryRecreate(this.activity)) {
      this.activity.recreate();
    }
  }
}
