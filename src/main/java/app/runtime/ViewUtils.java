package app.runtime;

import kotlin.jvm.internal.Intrinsics;

/** Null checks of the dialogs' listeners and of properties that must be set before use. */
public final class ViewUtils {
  public static void checkNotNull(Object value, String name) {
    Intrinsics.checkNotNull(value, name);
  }

  public static void throwUninitialized(String name) {
    Intrinsics.throwUninitializedPropertyAccessException(name);
  }
}
