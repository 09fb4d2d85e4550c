/*
 * A Runnable that, when run, calls onStart with the given progress on each listener registered on
 * the task, on whichever thread runs it.
 */
package app.downloadtask;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

/** Tells a task's listeners that it starts. */
public final class StartCallback implements Runnable {
  public final FileTask task;
  public final Progress progress;

  public StartCallback(FileTask task, Progress progress) {
    this.task = task;
    this.progress = progress;
  }

  @Override
  public void run() {
    for (DownloadListener listener : task.listeners()) listener.onStart(progress);
  }
}
