/*
 * Handles the clicks on the settings page in one listener, with kind choosing the action. The
 * actions are checking for updates, confirming a reset of the default time list, cycling the sync
 * interval, opening an import dialog, and opening the network import dialog. Each branch finds the
 * tapped view through the fragment's view and gives haptic feedback before it acts.
 */
package app.fragment.listener;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetra.floattime.R;
import com.ralbetra.floattime.fragment.SettingFragment;
import com.ralbetra.floattime.fragment.SiteSwitchAction;
import com.ralbetra.floattime.utils.SiteHelper;

import kotlin.jvm.internal.Intrinsics;
import settings.SyncConfig;
import app.ui.BaseDialogFragment;
import app.ui.HostFragment;
import app.ui.NetImportDialog;
import app.util2.AppSettings;
import app.util2.AppUtils;
import app.util2.PrefsKt;

/**
 * SettingFragment 点击事件，按 kind 区分
 */
public final class FragmentClickListener implements View.OnClickListener {

  public final int kind;
  public final SettingFragment fragment;

  public FragmentClickListener(SettingFragment fragment ,int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }
  @Override
  public void onClick(View it) {
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view = fragment.getView();
        View rl_check_update = (view == null ? null : view.findViewById(R.id.rl_check_update));
        Intrinsics.checkNotNullExpressionValue(rl_check_update, "rl_check_update");
        AppUtils.performHaptic(rl_check_update, false);
        View view2 = fragment.getView();
        ((ImageView)(view2 == null ? null:view2.findViewById(R.id.iv_update_refresh))).setVisibility(View.VISIBLE);
        View view3 = fragment.getView();
        View iv_update_refresh = (view3 == null ? null : view3.findViewById(R.id.iv_update_refresh));
        Intrinsics.checkNotNullExpressionValue(iv_update_refresh, "iv_update_refresh");
        // The icon makes three full turns over 3000 ms, which matches the 3000 ms delay posted
        // below.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iv_update_refresh, "rotation", 0f, 360f, 720f, 1080f);
        animator.setDuration(3000);
        animator.start();
        // The task is posted on the clicked view's handler. When the spin ends, DelayedTask kind 0
        // hides the icon and starts the update check.
        it.postDelayed(new DelayedTask(fragment), 3000);
        break;
      case 1:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view4 = fragment.getView();
        View rl_default = (view4 == null? null:view4.findViewById(R.id.rl_default));
        Intrinsics.checkNotNullExpressionValue(rl_default, "rl_default");
        AppUtils.performHaptic(rl_default, false);
        BaseDialogFragment dialog = new BaseDialogFragment("是否恢复默认时间列表？", "取消", "确认");
        // The dialog only asks the question, and the restore itself is left to SiteSwitchAction as
        // the click callback.
        dialog.clickCallback = new SiteSwitchAction(fragment);
        dialog.show();
        break;
      case 2:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view5 = fragment.getView();
        View tv_switch_sync_delay = (view5 == null ? null : view5.findViewById(R.id.tv_switch_sync_delay));
        Intrinsics.checkNotNullExpressionValue(tv_switch_sync_delay, "tv_switch_sync_delay");
        AppUtils.performHaptic(tv_switch_sync_delay, true);
        // 同步间隔在 1/5/10/20/30/60 秒之间循环，其他值回到 60 秒
        if (SyncConfig.syncDelay == AppUtils.secondsToMillis(1)) {
          SyncConfig.syncDelay = AppUtils.secondsToMillis(5);
        } else if (SyncConfig.syncDelay == AppUtils.secondsToMillis(5)) {
          SyncConfig.syncDelay = AppUtils.secondsToMillis(10);
        } else if (SyncConfig.syncDelay == AppUtils.secondsToMillis(10)) {
          SyncConfig.syncDelay = AppUtils.secondsToMillis(20);
        } else if (SyncConfig.syncDelay == AppUtils.secondsToMillis(20)) {
          SyncConfig.syncDelay = AppUtils.secondsToMillis(30);
        } else if (SyncConfig.syncDelay == AppUtils.secondsToMillis(30)) {
          SyncConfig.syncDelay = AppUtils.secondsToMillis(60);
        } else if (SyncConfig.syncDelay == AppUtils.secondsToMillis(60)) {
          SyncConfig.syncDelay = AppUtils.secondsToMillis(1);
        } else {
          SyncConfig.syncDelay = AppUtils.secondsToMillis(60);
        }
        // The stored value is in milliseconds, and the label divides it by 1000, so 20000 shows as
        // "(20s)".
        PrefsKt.writeSetting(AppSettings.instance, "sync_delay", SyncConfig.syncDelay);
        View view6 = fragment.getView();
        ((TextView)(view6 == null?null:view6.findViewById(R.id.tv_switch_sync_delay))).setText("点击修改同步间隔 (" + SyncConfig.syncDelay / 1000 + "s)");
        // Sync restarts on every tap, whether or not the auto-sync switch is on.
        SiteHelper.Companion.getInstance().restartSync();
        break;
      case 3:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view7 = fragment.getView();
        View iv_import = (view7 == null ? null : view7.findViewById(R.id.iv_import));
        Intrinsics.checkNotNullExpressionValue(iv_import, "iv_import");
        AppUtils.performHaptic(iv_import, false);
        HostFragment importDialog = new HostFragment(0);
        importDialog.show();
        break;
      // Any kind other than 0 to 3 opens the network import dialog.
      default:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view8 = fragment.getView();
        View iv_import_from_net = (view8 == null?null:view8.findViewById(R.id.iv_import_from_net));
        Intrinsics.checkNotNullExpressionValue(iv_import_from_net, "iv_import_from_net");
        AppUtils.performHaptic(iv_import_from_net, false);
        NetImportDialog netDialog = new NetImportDialog();
        netDialog.show();
    }
  }
}
