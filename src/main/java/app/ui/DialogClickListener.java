package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * index picks the action: 0 runs the close callback and then dismisses, and any other value runs only the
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
                Intrinsics.checkNotNull(dialog, "this$0");
                Function1 callback = dialog.closeCallback;
                if (callback != null) {
                    callback.invoke(dialog);
                }
                // Called after closeCallback, so the callback sees the dialog before it is dismissed. It
                // is dismissed even when no callback is set.
                dialog.dismiss();
                return;
            default:
                dialog = this.dialog;
                Intrinsics.checkNotNull(dialog, "this$0");
                // The dialog is left as it is, and nothing happens when clickCallback is null.
                callback = dialog.clickCallback;
                if (callback != null) {
                    callback.invoke(dialog);
                }
        }
    }
}
