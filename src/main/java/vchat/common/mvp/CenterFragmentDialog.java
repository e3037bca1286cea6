package vchat.common.mvp;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog fragment shown in the middle of the screen; subclasses give its view.
 */
public abstract class CenterFragmentDialog extends DialogFragment {

    /** Whether a touch outside the dialog closes it. */
    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        Window window = dialog.getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        return dialog;
    }

    public void showDialog(FragmentManager fm) {
        show(fm, getClass().getSimpleName());
    }
}
