/*
 * Renders a text message in the chat list and adds copying to its long-press menu. bindContent
 * reads the message's ImTextBean and passes its text through highlight, together with the list's
 * search keyword and a highlight colour; the base class binds the rest of the row. The menu hooks
 * add copy for both directions. onActionClick handles copy itself and hands every other action to
 * the base class.
 */
package vchat.faceme.message.provider;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImTextBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A text message in a bubble; the chat's search keyword is marked in it. Its menu can copy the
 * text.
 */
public class TextItemProvider extends BaseMessageItemProvider {

    public TextItemProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 0x3f;
    }

    @Override
    public int layout() {
        return R.layout.message_item_text;
    }

    @Override
    protected void bindContent(BaseViewHolder holder, DisplayMessage message, int position) {
        ImTextBean text = (ImTextBean) message.getContent();
        TextView content = holder.getView(R.id.tv_content);
        // With no data getter the keyword is null, so highlight returns the text unmarked.
        content.setText(highlight(text.content, dataGetter == null ? null : dataGetter.getKeyword(),
                holder.itemView.getContext().getResources().getColor(R.color.message_keyword_highlight)));
    }

    /** The text with every case-insensitive occurrence of keyword given this background colour. */
    static CharSequence highlight(String text, String keyword, int color) {
        if (text == null) {
            return "";
        }
        // An empty key would match at every index without the search moving forward, so a null or
        // empty keyword returns the plain text early.
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // Both strings are lower-cased so the search ignores case, while the spans are set on the
        // original text at the same indexes.
        String lower = text.toLowerCase();
        String key = keyword.toLowerCase();
        int from = lower.indexOf(key);
        while (from >= 0) {
            spannable.setSpan(new BackgroundColorSpan(color), from, from + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the current match, so matches never overlap. "Hello
            // hello" with keyword "LO" marks 3..5 and 9..11, then indexOf returns -1; "aaa" with
            // "aa" marks only 0..2.
            from = lower.indexOf(key, from + key.length());
        }
        return spannable;
    }

    @Override
    protected void addReceiveActions(DisplayMessage message) {
        actionList.add(ACTION_COPY);
    }

    @Override
    protected void addSendActions(DisplayMessage message) {
        // Copy is added before the base call, so a failed sent message's menu reads delete, copy,
        // resend; a received one gets delete, copy.
        actionList.add(ACTION_COPY);
        super.addSendActions(message);
    }

    @Override
    public boolean onActionClick(String action, BaseViewHolder holder, DisplayMessage message, int position, int from) {
        if (ACTION_COPY.equals(action)) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the raw text, not the highlighted one, as a plain clip; returning true tells
            // the caller the action was handled.
            clipboard.setPrimaryClip(ClipData.newPlainText("message", ((ImTextBean) message.getContent()).content));
            return true;
        }
        return super.onActionClick(action, holder, message, position, from);
    }
}
