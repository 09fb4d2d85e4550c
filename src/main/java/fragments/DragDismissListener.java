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
    // With touchOutsideDismiss off, nothing moves, but the touch is still consumed below.
    if (sheet.touchOutsideDismiss) {
      int y = (int) event.getRawY();

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // enterAnim holds the raw Y where the drag began, and exitAnim holds the distance
          // dragged.
          sheet.enterAnim = (int) event.getRawY();
          break;
        case MotionEvent.ACTION_MOVE:
          // A move with no recorded start (0) uses its own Y as the start.
          if (sheet.enterAnim == 0) {
            sheet.enterAnim = (int) event.getRawY();
          }
          sheet.exitAnim = y - sheet.enterAnim;
          // Only downward drags move the sheet.
          if (sheet.exitAnim > 0) {
            sheet.getRootView().setTranslationY(sheet.exitAnim);
          }
          break;
        case MotionEvent.ACTION_UP:
          sheet.enterAnim = 0;
          if (sheet.exitAnim > 0) {
            // For a 900 px sheet, a 299 px drag snaps back, while 300 px dismisses and runs the
            // cancel callback.
            if (sheet.exitAnim < sheet.getRootView().getHeight() / 3) {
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
