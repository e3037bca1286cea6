/*
 * Shows a text with OK and cancel buttons, configured through a builder. The builder collects the
 * text, button labels, cancelability and an OK listener, and build hands the builder itself to the
 * dialog. The dialog reads those fields only in onCreate, when it is first shown, so builder calls
 * made after build but before showing still take effect. Cancel always just dismisses; OK goes
 * through click.
 */
package vchat.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import vchat.common.R;

/**
 * A confirm dialog: a text with OK and cancel buttons, made through its builder.
 */
public class TipsDialog extends Dialog {

    /**
     * Shared with the builder, not copied; all display settings are read from it in onCreate.
     */
    private final TipsDialogBuilder builder;

    private TipsDialog(@NonNull Context context, TipsDialogBuilder builder) {
        super(context);
        this.builder = builder;
    }

    public static TipsDialogBuilder builder() {
        return new TipsDialogBuilder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        // Only the content and the two buttons are used from this layout.
        findViewById(R.id.dialog_title).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.dialog_content)).setText(builder.content);
        TextView ok = findViewById(R.id.dialog_ok);
        TextView cancel = findViewById(R.id.dialog_cancel);
        // A string label wins over a resource id, and the id wins over the default. For example,
        // setOkText(someId) followed by setOkText("Go") shows "Go"; with neither set, okText is 0
        // and pay_ok is used.
        ok.setText(builder.okLabel != null ? builder.okLabel : getContext().getString(builder.okText != 0 ? builder.okText : R.string.pay_ok));
        cancel.setText(builder.cancelLabel != null ? builder.cancelLabel : getContext().getString(builder.cancelText != 0 ? builder.cancelText : R.string.pay_cancel));
        setCancelable(builder.cancelable);
        ok.setOnClickListener(v -> click(builder.okListener, v));
        cancel.setOnClickListener(v -> dismiss());
    }

    /** The text shown. */
    public CharSequence getContent() {
        return builder.content;
    }

    private void click(DialogBtnListener<TipsDialog> listener, View v) {
        // A listener that returns true keeps the dialog open. A null listener or a false result
        // dismisses it.
        if (listener == null || !listener.onClick(this, v)) dismiss();
    }

    /** Collects the dialog's text, button texts and listeners. */
    public static class TipsDialogBuilder {
        private String content = "";
        /**
         * 0 means unset, so the default string is used.
         */
        private int okText;
        private int cancelText;
        private String okLabel;
        private String cancelLabel;
        private boolean cancelable = true;
        private DialogBtnListener<TipsDialog> okListener;

        public TipsDialogBuilder setContent(String content) {
            // Null or empty text is stored as "", so the content view never gets null.
            this.content = TextUtils.isEmpty(content) ? "" : content;
            return this;
        }

        public TipsDialogBuilder setOkText(int okText) {
            this.okText = okText;
            return this;
        }

        public TipsDialogBuilder setCancelText(int cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * Stored apart from the resource id and preferred over it in onCreate.
         */
        public TipsDialogBuilder setOkText(String okText) {
            this.okLabel = okText;
            return this;
        }

        public TipsDialogBuilder setCancelText(String cancelText) {
            this.cancelLabel = cancelText;
            return this;
        }

        public TipsDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TipsDialogBuilder setOkListener(DialogBtnListener<TipsDialog> okListener) {
            this.okListener = okListener;
            return this;
        }

        public TipsDialog build(Context context) {
            return new TipsDialog(context, this);
        }
    }
}
