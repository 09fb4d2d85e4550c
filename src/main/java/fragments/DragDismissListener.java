/*
 * Lets the user drag a BaseDialogFragment's root view downward and dismisses it when released far
 * enough. The drag state lives in the sheet's dragStartY and dragDistance fields, which persist
 * across the touch events of one gesture.
 */
package fragments;

import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DragDismissListener implements View.OnTouchListener
{
  public final BaseDialogFragment sheet;

  public DragDismissListener(BaseDialogFragment sheet)
  {
    this.sheet = sheet;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    // With dragToDismiss off, nothing moves, but the touch is still consumed below.
    if (sheet.dragToDismiss) {
      int y = (int) event.getRawY();

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          sheet.dragStartY = (int) event.getRawY();
          break;
        case MotionEvent.ACTION_MOVE:
          // A move with no preceding down, where dragStartY is still 0, starts the drag from the
          // current point.
          if (sheet.dragStartY == 0) {
            sheet.dragStartY = (int) event.getRawY();
          }
          sheet.dragDistance = y - sheet.dragStartY;
          // Only downward drags move the view. An upward drag leaves it in place and later counts
          // as no drag on release.
          if (sheet.dragDistance > 0) {
            sheet.getRootView().setTranslationY(sheet.dragDistance);
          }
          break;
        case MotionEvent.ACTION_UP:
          sheet.dragStartY = 0;
          if (sheet.dragDistance > 0) {
            // A release under a third of the root's height snaps the view back. With height 900, a
            // drag of 250 returns to 0, while a drag of 300 dismisses the sheet and then runs
            // onCancelCallback.
            if (sheet.dragDistance < sheet.getRootView().getHeight() / 3) {
              sheet.getRootView().setTranslationY(0);
            } else {
              sheet.dismiss();
              Function0<Unit> onCancelCallback = sheet.onCancelCallback;
              if (onCancelCallback != null) {
                onCancelCallback.invoke();
              }
            }
          }
          break;
      }
    }

    // 事件消费 不再向下传递
    return true;
  }
}
