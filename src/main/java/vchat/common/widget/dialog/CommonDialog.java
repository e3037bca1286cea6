package vchat.common.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vchat.common.R;
import vchat.common.mvp.CenterFragmentDialog;

/**
 * A titled message with an action button and a cancel button; OK runs onOk, then the dialog closes.
 */
abstract class CommonDialog extends CenterFragmentDialog {

    /** Fills the title, the text and the OK button's text. */
    abstract void bind(TextView title, TextView content, TextView ok);

    abstract void onOk();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_common, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView ok = view.findViewById(R.id.dialog_ok);
        bind(view.findViewById(R.id.dialog_title), view.findViewById(R.id.dialog_content), ok);
        ok.setOnClickListener(v -> {
            onOk();
            dismiss();
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
    }
}
