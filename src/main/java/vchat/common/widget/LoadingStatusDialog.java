package vchat.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import vchat.common.R;

/**
 * A small modal box: a spinner with a text while work goes on, then the result's text, which
 * closes by itself.
 */
public class LoadingStatusDialog extends Dialog {

    private static final long RESULT_MS = 1500;

    private final ProgressBar spinner;
    private final TextView text;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LoadingStatusDialog(Context context, boolean cancelable) {
        super(context);
        setContentView(R.layout.dialog_loading_status);
        setCancelable(cancelable);
        spinner = findViewById(R.id.loading_status_spinner);
        text = findViewById(R.id.loading_status_text);
    }

    /** The spinner with no text. */
    @Override
    public void show() {
        showWithText("");
    }

    public void showWithText(String message) {
        handler.removeCallbacksAndMessages(null);
        spinner.setVisibility(View.VISIBLE);
        text.setText(message);
        super.show();
    }

    public void showResult(boolean success) {
        showResultMessage(success, getContext().getString(success ? R.string.common_success : R.string.common_failed));
    }

    /** The result's text, closed after a moment. */
    public void showResultMessage(boolean success, String message) {
        spinner.setVisibility(View.GONE);
        text.setText(message);
        super.show();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::dismiss, RESULT_MS);
    }
}
