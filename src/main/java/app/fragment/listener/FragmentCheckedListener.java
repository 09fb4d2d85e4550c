/*
 * Handles every switch on the settings page in one listener, with kind choosing the switch. Each
 * branch first finds its switch in the fragment's view for haptic feedback, then usually stores
 * the new checked state under a setting key. Some branches also update a static flag or start
 * work. The lookup needs the fragment's view to exist, because a null result makes the not-null
 * check throw before anything is saved.
 */
package app.fragment.listener;

import android.view.View;
import android.widget.CompoundButton;

import com.ralbetra.floattime.R;
import com.ralbetra.floattime.fragment.SettingFragment;
import com.ralbetra.floattime.utils.FloatWindowManager;
import com.ralbetra.floattime.utils.SiteHelper;

import kotlin.jvm.internal.Intrinsics;
import app.util2.AppSettings;
import app.util2.AppUtils;
import app.util2.PrefsKt;
import app.util2.TimeFormatter;

/**
 * SettingFragment 开关事件，按 kind 区分
 */
public final class FragmentCheckedListener implements CompoundButton.OnCheckedChangeListener {

  public final int kind;
  public final SettingFragment fragment;

  /**
   * kind 对应的开关 ID
   * 0 sw_float_permission
   * 1 sw_save_type
   * 2 sw_save_xy
   * 3 sw_accurate
   * 4 sw_haptic
   * 5 sw_check_config
   * 6 sw_sync
   * 7 sw_float_net_delay
   * 其他 sw_net_delay
   */
  public FragmentCheckedListener(SettingFragment fragment ,int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }
  @Override
  public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
    switch (kind) {
      case 0:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view = fragment.getView();
        View sw_float_permission = (view == null ? null : view.findViewById(R.id.sw_float_permission));
        Intrinsics.checkNotNullExpressionValue(sw_float_permission, "sw_float_permission");
        AppUtils.performHaptic(sw_float_permission, false);

        // Turning this switch on asks for the float permission. Turning it off does nothing more,
        // and no setting is written for this switch in either case.
        if (isCheck) {
          FloatWindowManager.Companion.getInstance().requestPermission(fragment.getBaseActivity());
        }
        break;
      case 1:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view2 = fragment.getView();
        View sw_save_type = (view2 == null ? null : view2.findViewById(R.id.sw_save_type));
        Intrinsics.checkNotNullExpressionValue(sw_save_type, "sw_save_type");
        AppUtils.performHaptic(sw_save_type, false);
        // isCheck is stored as it is, true for on, so the key string is the only link to the saved
        // setting.
        PrefsKt.writeSetting(AppSettings.instance, "enable_platform", isCheck);
        break;
      case 2:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view3 = fragment.getView();
        View sw_save_xy = (view3 == null ? null : view3.findViewById(R.id.sw_save_xy));
        Intrinsics.checkNotNullExpressionValue(sw_save_xy, "sw_save_xy");
        AppUtils.performHaptic(sw_save_xy, false);
        PrefsKt.writeSetting(AppSettings.instance, "enable_location", isCheck);
        break;
      case 3:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view4 = fragment.getView();
        View sw_accurate = (view4 == null ? null : view4.findViewById(R.id.sw_accurate));
        Intrinsics.checkNotNullExpressionValue(sw_accurate, "sw_accurate");
        AppUtils.performHaptic(sw_accurate, false);
        PrefsKt.writeSetting(AppSettings.instance, "time_accurate_ms", isCheck);
        // The static flag is set along with the stored value, so code that reads
        // TimeFormatter.accurateMs sees the new choice without reading settings.
        TimeFormatter.accurateMs = isCheck;
        break;
      case 4:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view5 = fragment.getView();
        View sw_haptic = (view5 == null ? null : view5.findViewById(R.id.sw_haptic));
        Intrinsics.checkNotNullExpressionValue(sw_haptic, "sw_haptic");
        AppUtils.performHaptic(sw_haptic, false);
        PrefsKt.writeSetting(AppSettings.instance, "enable_haptic", isCheck);
        // performHaptic above ran before this assignment, so it saw the previous value of
        // hapticEnabled.
        AppUtils.hapticEnabled = isCheck;
        break;
      case 5:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view6 = fragment.getView();
        View sw_check_config = (view6 == null ? null : view6.findViewById(R.id.sw_check_config));
        Intrinsics.checkNotNullExpressionValue(sw_check_config, "sw_check_config");
        AppUtils.performHaptic(sw_check_config, false);
        PrefsKt.writeSetting(AppSettings.instance, "enable_check_config", isCheck);
        break;
      case 6:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view7 = fragment.getView();
        View sw_sync = (view7 == null ? null : view7.findViewById(R.id.sw_sync));
        Intrinsics.checkNotNullExpressionValue(sw_sync, "sw_sync");
        AppUtils.performHaptic(sw_sync, false);
        PrefsKt.writeSetting(AppSettings.instance, "enable_auto_sync", isCheck);
        // Sync restarts only when the switch is turned on. Turning it off just stores false, and
        // nothing here stops a sync that is running.
        if (isCheck) SiteHelper.Companion.getInstance().restartSync();
        break;
      case 7:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view8 = fragment.getView();
        View sw_float_net_delay = (view8 == null ? null : view8.findViewById(R.id.sw_float_net_delay));
        Intrinsics.checkNotNullExpressionValue(sw_float_net_delay, "sw_float_net_delay");
        AppUtils.performHaptic(sw_float_net_delay, false);
        PrefsKt.writeSetting(AppSettings.instance, "enable_float_net_delay", isCheck);
        break;
      default:
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view9 = fragment.getView();
        View sw_net_delay = (view9 == null ? null : view9.findViewById(R.id.sw_net_delay));
        Intrinsics.checkNotNullExpressionValue(sw_net_delay, "sw_net_delay");
        AppUtils.performHaptic(sw_net_delay, false);
        // This key is written in upper case, unlike the other keys, so any reader must use the
        // same spelling.
        PrefsKt.writeSetting(AppSettings.instance, "NET_DELAY", isCheck);
    }
  }
}
