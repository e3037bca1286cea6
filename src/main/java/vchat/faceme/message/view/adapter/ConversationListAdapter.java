/*
 * Shows the conversation list with three row kinds: visitor entries, video date entries and
 * ordinary conversations. Each kind is drawn by its own provider, chosen through getViewType. The
 * context given to the constructor is stored before the providers register and is handed to them
 * through onGetContext.
 */
package vchat.faceme.message.view.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import java.util.List;

import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.VideoDateConversation;
import vchat.common.im.bean.VisitorsConversation;
import vchat.faceme.message.view.viewholder.IConversationListDataGet;
import vchat.faceme.message.view.viewholder.NormalConversationProvider;
import vchat.faceme.message.view.viewholder.VideoDateConversationProvider;
import vchat.faceme.message.view.viewholder.VisitorsConversationProvider;

public class ConversationListAdapter extends MultipleItemRvAdapter<DisplayConversation, BaseViewHolder>
        implements IConversationListDataGet {
    NormalConversationProvider normalProvider;
    VisitorsConversationProvider visitorsProvider;
    VideoDateConversationProvider videoDateProvider;

    /**
     * Providers are built before finishInitialize, which registers them through
     * registerItemProvider.
     */
    public ConversationListAdapter(Context context, @Nullable List<DisplayConversation> data) {
        super(data);
        mContext = context;
        normalProvider = new NormalConversationProvider();
        visitorsProvider = new VisitorsConversationProvider();
        videoDateProvider = new VideoDateConversationProvider();
        // make sure invoke this at last
        finishInitialize();
    }

    @Override
    protected int getViewType(DisplayConversation conversation) {
        // The subclass checks come first. Anything that is neither a VisitorsConversation nor a
        // VideoDateConversation, including a plain DisplayConversation, gets 0. These numbers must
        // match the view types of the three providers.
        if (conversation instanceof VisitorsConversation) {
            return 4;
        }
        if (conversation instanceof VideoDateConversation) {
            return 5;
        }
        return 0;
    }

    @Override
    public Context onGetContext() {
        return mContext;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(normalProvider);
        mProviderDelegate.registerProvider(visitorsProvider);
        mProviderDelegate.registerProvider(videoDateProvider);
    }
}
