/*
 * Stand-in for OkServer's DownloadListener (com.lzy.net okserver is not served): told a download's
 * start, progress, error and finish on the main thread. tag tells listeners of one task apart.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {
  public final Object tag;

  public DownloadListener(Object tag) {
    this.tag = tag;
  }

  public abstract void onStart(Progress progress);

  public abstract void onProgress(Progress progress);

  public abstract void onError(Progress progress);

  public abstract void onFinish(File file, Progress progress);

  public void onRemove(Progress progress) {
  }
}
