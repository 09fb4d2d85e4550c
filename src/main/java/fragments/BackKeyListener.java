/*
 * Dialog key listener, shared as one INSTANCE, that consumes every back key event, both down and
 * up, and lets all other keys pass.
 */
package fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener
{
  public static final BackKeyListener INSTANCE = new BackKeyListener();

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    return keyCode == KeyEvent.KEYCODE_BACK;
  }
}
