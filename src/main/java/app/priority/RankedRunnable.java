package app.priority;

/** A runnable with a priority: a priority queue runs the higher ones first. */
public final class RankedRunnable implements Runnable, Comparable<RankedRunnable> {
  public final int priority;
  public final Runnable runnable;

  public RankedRunnable(int priority, Runnable runnable) {
    this.priority = priority;
    this.runnable = runnable;
  }

  @Override
  public int compareTo(RankedRunnable other) {
    // The arguments are reversed, so a higher priority sorts first. Equal priorities come out in
    // no set order.
    return Integer.compare(other.priority, priority);
  }

  @Override
  public void run() {
    runnable.run();
  }
}
