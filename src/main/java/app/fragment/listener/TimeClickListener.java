/*
 * Handles the two clickable actions on the time page. Kind 0 starts the floating window, or only
 * sets floatPending while the page is not ready. Any other kind refreshes the sites and spins the
 * refresh icon.
 */
package app.fragment.listener;

import android.view.View;

import com.ralbetra.floattime.R;
import com.ralbetra.floattime.fragment.TimeFragment;

import kotlin.jvm.internal.Intrinsics;
import app.util2.AppUtils;

/**
 * TimeFragment 点击事件，按 kind 区分
 */
public final class TimeClickListener implements View.OnClickListener {

  public final int kind;
  public final TimeFragment fragment;

  /**
   * kind 含义
   * 0 启动悬浮窗，未就绪时先记下
   * 其他 刷新
   */
  public TimeClickListener(TimeFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }
  @Override
  public void onClick(View v) {
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // While the page is not ready the tap gives no haptic feedback, and nothing in this class
        // starts the window later.
        if (!fragment.ready) {
          fragment.floatPending = true;
          break;
        }
        Intrinsics.checkNotNullExpressionValue(v, "it");
        AppUtils.performHaptic(v, false);
        fragment.startFloatWindow();
        break;
      default:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Intrinsics.checkNotNullExpressionValue(v, "it");
        AppUtils.performHaptic(v, false);
        // The refresh is requested before the icon is looked up, so it has already started even if
        // the lookup then throws.
        fragment.siteHelper.refresh();
        View view = fragment.getView();
        View iv_refresh = (view == null?null:view.findViewById(R.id.iv_refresh));
        Intrinsics.checkNotNullExpressionValue(iv_refresh, "iv_refresh");
        // Throws if the view is gone, because checkNotNullExpressionValue rejects a null iv_refresh.
        fragment.startRotation(iv_refresh);
    }
  }
}
