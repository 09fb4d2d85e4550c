package app.check;

import kotlin.jvm.internal.Intrinsics;

/** Null checks of the listeners' fragments and the views they look up. */
public final class ViewUtils {
  public static void checkNotNullParameter(Object value, String name) {
    Intrinsics.checkNotNullParameter(value, name);
  }

  public static void checkNotNullValue(Object value, String name) {
    Intrinsics.checkNotNullExpressionValue(value, name);
  }
}
