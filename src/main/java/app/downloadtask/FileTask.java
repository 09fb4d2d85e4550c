/*
 * Downloads one URL to a file and reports on it. run streams the response into progress.filePath
 * and updates progress as bytes arrive. It ends in postFinish or postError, which set the final
 * status, save the row through ProgressStore and call the listeners on the main thread. The same
 * Progress object is written by the thread that runs run and read by the posted callbacks.
 */
package app.downloadtask;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.database.ProgressStore;
import app.threads.UiThread;

/**
 * Downloads its request to progress.filePath on its executor. progress.status is 0 none, 1 waiting,
 * 2 loading, 3 paused, 4 error or 5 finished; start, progress, finish and error go to the registered
 * listeners (one per tag) on the main thread.
 */
public final class FileTask implements Runnable {
  public final Progress progress = new Progress();
  public final GetRequest<File> request;
  /**
   * One thread over a priority queue, so submitted tasks run one at a time. With no comparator,
   * PriorityBlockingQueue needs its elements to be Comparable, as RankedRunnable is.
   */
  public final ExecutorService executor =
      new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
  /**
   * Keyed by listener tag, so registering a second listener with the same tag replaces the first.
   * LinkedHashMap keeps the registration order for the calls.
   */
  private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();

  public FileTask(String tag, GetRequest<File> request) {
    this.request = request;
    progress.tag = tag;
    progress.url = request.url;
  }

  public void register(DownloadListener listener) {
    listeners.put(listener.tag, listener);
  }

  public void unRegister(DownloadListener listener) {
    listeners.remove(listener.tag);
  }

  /** The listeners now registered, for the main thread to call. */
  public List<DownloadListener> listeners() {
    // Returns a copy, so a listener can unregister itself during the loop without causing a
    // ConcurrentModificationException.
    return new ArrayList<>(listeners.values());
  }

  public void updateDatabase(Progress progress) {
    ProgressStore.StoreHolder.instance.saveProgress(progress);
  }

  public void postError(Progress progress, Throwable error) {
    progress.speed = 0L;
    progress.status = 4;
    updateDatabase(progress);
    UiThread.post(() -> {
      for (DownloadListener listener : listeners()) listener.onError(progress);
    });
  }

  public void postFinish(Progress progress, File file) {
    progress.speed = 0L;
    progress.fraction = 1f;
    progress.status = 5;
    updateDatabase(progress);
    UiThread.post(() -> {
      for (DownloadListener listener : listeners()) {
        listener.onProgress(progress);
        listener.onFinish(file, progress);
      }
    });
  }

  @Override
  public void run() {
    // currentSize is reset because FileOutputStream truncates the file and writes it from its
    // first byte.
    progress.status = 2;
    progress.currentSize = 0L;
    updateDatabase(progress);
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
      try {
        // A status of 400 or above becomes an IOException, which the catch below turns into
        // postError.
        if (connection.getResponseCode() >= 400) {
          throw new IOException("HTTP " + connection.getResponseCode() + " for " + request.url);
        }
        // This is -1 when the server sends no Content-Length.
        progress.totalSize = connection.getContentLengthLong();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(progress.filePath)) {
          byte[] buffer = new byte[8192];
          for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            progress.currentSize += n;
            // Example: 4096 of 8192 bytes gives 0.5. With an unknown size the fraction stays 0
            // until postFinish sets it to 1.
            progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0f;
            // There is one post per buffer read. Each posted block reads progress when it runs, so
            // it may see later values than those at posting time.
            UiThread.post(() -> {
              for (DownloadListener listener : listeners()) listener.onProgress(progress);
            });
          }
        }
      } finally {
        connection.disconnect();
      }
      // without a Content-Length the size is what arrived, so the finished file checks out
      if (progress.totalSize <= 0) progress.totalSize = progress.currentSize;
      postFinish(progress, new File(progress.filePath));
    } catch (IOException e) {
      postError(progress, e);
    }
  }
}
