/*
 * Wraps one of three deferred actions as a Runnable, and the constructor that ran picks which one.
 * Kind 0 hides the settings page's refresh icon and checks for updates, kind 1 refreshes the time
 * page's sites, and any other kind runs a task's callback. payload holds the matching object, and
 * run casts it back according to kind.
 */
package app.fragment.listener;

import android.view.View;
import android.widget.ImageView;

import com.ralbetra.floattime.R;
import com.ralbetra.floattime.fragment.SettingFragment;
import com.ralbetra.floattime.fragment.TimeFragment;
import com.ralbetra.floattime.utils.CommonUtil;

import kotlin.jvm.internal.Intrinsics;
import app.util2.UpdateChecker;

/** 延迟执行的任务，按 kind 区分 */
public final class DelayedTask implements Runnable {

  /**
   * kind is set only by the constructors, so it always matches the type stored in payload and the
   * cast in run holds.
   */
  public final int kind;
  public final Object payload;

  public DelayedTask(SettingFragment fragment) {
    this.kind = 0;
    this.payload = fragment;
  }

  public DelayedTask(TimeFragment fragment) {
    this.kind = 1;
    this.payload = fragment;
  }

  public DelayedTask(CommonUtil.Task taskRunner) {
    this.kind = 2;
    this.payload = taskRunner;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(payload, "this$0");
        View view = ((SettingFragment) payload).getView();
        // The page may be gone by now; the check still runs.
        if (view != null) ((ImageView) view.findViewById(R.id.iv_update_refresh)).setVisibility(View.GONE);
        UpdateChecker.INSTANCE.checkUpdate(false);
        break;
      case 1:
        Intrinsics.checkNotNullParameter(payload, "this$0");
        ((TimeFragment) payload).siteHelper.refresh();
        break;
      default:
        CommonUtil.Task task = (CommonUtil.Task) payload;
        Intrinsics.checkNotNullParameter(task, "this$0");
        // A throwable from onRun is passed to the task's onError and does not leave run.
        try {
          task.onRun.invoke(task.value);
        } catch (Throwable e) {
          task.onError.invoke(e);
        }
    }

  }
}
