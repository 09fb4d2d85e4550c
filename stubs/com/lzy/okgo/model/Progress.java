/*
 * Stand-in for OkGo's Progress (okgo is not served): the state of one download, with the fields the
 * app reads and writes. status: 0 none, 1 waiting, 2 loading, 3 paused, 4 error, 5 finished.
 */
package com.lzy.okgo.model;

public class Progress {
  public String tag;
  public String url;
  public String folder;
  public String filePath;
  public String fileName;
  public float fraction;
  public long totalSize;
  public long currentSize;
  public long speed;
  public int status;
  public int priority;
}
