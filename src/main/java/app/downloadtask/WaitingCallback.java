package app.downloadtask;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

/** Tells a task's listeners its progress while it waits for its executor. */
public final class WaitingCallback implements Runnable {
  public final FileTask task;
  public final Progress progress;

  public WaitingCallback(FileTask task, Progress progress) {
    this.task = task;
    this.progress = progress;
  }

  @Override
  public void run() {
    // Only listeners registered by the time this runs are told, with the progress as it is then.
    for (DownloadListener listener : task.listeners()) listener.onProgress(progress);
  }
}
