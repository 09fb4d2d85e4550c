package app.ui;

import android.view.View;

import app.functions.Callback;
import app.runtime.ViewUtils;

/**
 * index picks the action: 0 runs the close callback and then a0, and any other value runs only the
 * click callback.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final BaseDialogFragment dialog;
    public final int index;

    public DialogClickListener(BaseDialogFragment dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0:
                BaseDialogFragment dialog = this.dialog;
                ViewUtils.checkNotNull(dialog, "this$0");
                Callback callback = dialog.closeCallback;
                if (callback != null) {
                    callback.invoke(dialog);
                }
                // Called after closeCallback, so the callback sees the dialog before a0 runs. a0
                // runs even when no callback is set.
                dialog.a0(false, false);
                return;
            default:
                dialog = this.dialog;
                ViewUtils.checkNotNull(dialog, "this$0");
                // The dialog is left as it is, and nothing happens when clickCallback is null.
                callback = dialog.clickCallback;
                if (callback != null) {
                    callback.invoke(dialog);
                }
        }
    }
}
