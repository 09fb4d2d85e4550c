/*
 * Shared click listeners for a floating view. Type 0 sends the lollipop.now.CLOSE_FLOATING
 * broadcast, and any other type shows a new HostFragment(1); CLOSE_FLOATING and OPEN_SETTINGS are
 * the two preset instances.
 */
package settings;

import android.content.Intent;
import android.view.View;

import app.ui.HostFragment;

public final class FloatClickListener implements View.OnClickListener {
    public static final FloatClickListener CLOSE_FLOATING = new FloatClickListener(0);
    public static final FloatClickListener OPEN_SETTINGS = new FloatClickListener(1);
    public final int type;

    public FloatClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                view.getContext().sendBroadcast(new Intent("lollipop.now.CLOSE_FLOATING"));
                break;
            default:
                new HostFragment(1).show();
                break;
        }
    }
}
