/*
 * Passes touches that land outside a dialog's content area on to the dialog as outside touches.
 * The content rectangle is rebuilt on each event from the stored offset and the content view's
 * current bounds, and touches inside it are left to the view.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {
  public final Dialog dialog;
  public final int left, top, touchSlop;
  public OutsideTouchListener(Dialog dialog, Rect rect) {
    this.dialog = dialog;
    left = rect.left;
    top = rect.top;
    touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    View content = view.findViewById(android.R.id.content);
    // The content bounds are shifted by the stored origin, so rect left 40 with content left 0 and
    // width 300 gives l 40 and r 340.
    final int l = left + content.getLeft();
    final int r = l + content.getWidth();
    final int t = top + content.getTop();
    final int b = t + content.getHeight();
    if (new RectF(l, t, r, b).contains(event.getX(), event.getY())) {
      return false;
    }
    MotionEvent copy = MotionEvent.obtain(event);
    if (event.getAction() == MotionEvent.ACTION_UP) {
      copy.setAction(MotionEvent.ACTION_OUTSIDE);
    }
    // Below Android P the copy becomes a down event one pixel beyond the window touch slop, above
    // and left of the origin, so it falls outside the window's bounds.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      copy.setAction(MotionEvent.ACTION_DOWN);
      //noinspection SuspiciousNameCombination
      copy.setLocation(-touchSlop - 1, -touchSlop - 1);
    }
    view.performClick();
    return dialog.onTouchEvent(copy);
  }
}
