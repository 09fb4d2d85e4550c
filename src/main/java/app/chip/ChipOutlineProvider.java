/*
 * Gives a view the outline of a Chip's drawable, so the view's shadow and clipping follow the
 * chip's shape.
 */
package app.chip;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public class ChipOutlineProvider extends ViewOutlineProvider
{
  public final Chip chip;

  public ChipOutlineProvider(Chip chip)
  {
    super();
    this.chip = chip;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void getOutline(View view, Outline outline)
  {
    ChipDrawable outlineDelegate = (ChipDrawable) chip.getChipDrawable();
    if (outlineDelegate != null) {
      outlineDelegate.getOutline(outline);
    } else {
      // With no chip drawable there is no shape to copy, and alpha 0 stops the empty outline from
      // casting a shadow.
      outline.setAlpha(0);
    }
  }
}
