package app.threads;

import com.ralbetra.floattime.utils.CommonUtil;

/** Runs code on the main thread. */
public final class UiThread {
  /**
   * Callable from any thread, such as a task's executor thread.
   */
  public static void post(Runnable runnable) {
    CommonUtil.getMainThread().post(runnable);
  }
}
