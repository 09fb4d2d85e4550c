/*
 * Handles the bottom radio group on HomeActivity. Every change gives haptic feedback on rg_bottom,
 * and a check on the time or settings button switches to the matching fragment; any other id gives
 * only the feedback.
 */
package settings;

import android.widget.RadioGroup;

import app.util2.AppUtils;
import com.ralbetra.floattime.HomeActivity;
import com.ralbetra.floattime.R;

public final class BottomNavListener implements RadioGroup.OnCheckedChangeListener
{
  public final HomeActivity activity;

  public BottomNavListener(HomeActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId)
  {
    RadioGroup bottomGroup = activity.findViewById(R.id.rg_bottom);
    AppUtils.performHaptic(bottomGroup, false);
    switch (checkedId) {
      case R.id.rb_time:
        activity.switchFragment(activity.timeFragment);
        break;
      case R.id.rb_settings:
        activity.switchFragment(activity.settingFragment);
        break;
      default:
        break;
    }
  }
}
