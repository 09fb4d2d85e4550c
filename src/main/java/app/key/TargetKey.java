/*
 * A key that pairs a target with a KeySource for hash-based lookups, with a volatile active flag
 * that starts true.
 */
package app.key;

/** target 按引用比较，source 按 equals 比较 */
public final class TargetKey {
  public final Object target;
  public final KeySource source;

  public volatile boolean active;

  public TargetKey(Object target, KeySource source) {
    this.target = target;
    this.source = source;
    this.active = true;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof TargetKey) {
      TargetKey other = (TargetKey) object;
      return target == other.target && source.equals(other.source);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The hash uses source.key rather than source.hashCode, so KeySource.equals must agree with
    // key for equal keys to hash alike.
    return target.hashCode() + source.key.hashCode();
  }
}
