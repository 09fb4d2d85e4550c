package app.util;

import android.os.Bundle;

public class BundleArrays {

  public static final Object lock = new Object();

  /**
   * Null input gives null and an empty input gives an empty array; any other input never returns
   * normally.
   */
  public static Bundle[] toBundleArray(SavedStateItem[] states) {
    if (states == null) {
      return null;
    }
    final Bundle[] result = new Bundle[states.length];
    // A non-empty array cannot be converted and always fails here.
    if (states.length > 0) {
      SavedStateItem first = states[0];
      new Bundle();
      throw null;
    }
    return result;
  }

}
