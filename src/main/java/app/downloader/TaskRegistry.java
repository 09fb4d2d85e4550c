/*
 * Holds one FileTask per tag in a concurrent map shared through RegistryHolder.instance. getTask
 * returns null for a tag that has no task.
 */
package app.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.downloadtask.FileTask;

/** The download tasks, one per tag. */
public final class TaskRegistry {
  public final Map<String, FileTask> tasks = new ConcurrentHashMap<>();

  public FileTask getTask(String tag) {
    return tasks.get(tag);
  }

  public static final class RegistryHolder {
    public static final TaskRegistry instance = new TaskRegistry();
  }
}
