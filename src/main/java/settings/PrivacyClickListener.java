package settings;

import android.view.View;

import com.ralbetra.floattime.R;

import app.ui.BaseDialogFragment;
import kotlin.Unit;

/**
 * Shows the privacy statement in the message dialog; its one button closes it.
 */
public final class PrivacyClickListener implements View.OnClickListener
{
  public static final PrivacyClickListener INSTANCE = new PrivacyClickListener();

  @Override
  public final void onClick(View view)
  {
    // The empty left text hides the left button, so only the right one shows.
    BaseDialogFragment dialog = new BaseDialogFragment(view.getContext().getString(R.string.privacy), "", "知道了");
    // A Kotlin function type seen from Java, so the lambda must return Unit.INSTANCE.
    dialog.clickCallback = shown -> {
      shown.dismiss();
      return Unit.INSTANCE;
    };
    dialog.show();
  }
}
