/*
 * Renders the messages of one chat in a list that mixes many row kinds, with one item provider per
 * kind. getViewType maps each message's content class to a view type number, and
 * registerItemProvider registers the providers that draw those types. Every provider is built with
 * this adapter as its data source. Each one reads the chat partner, group, conversation type and
 * search keyword from here, and sends clicks and refresh requests back through the adapter to the
 * IMessageHandler supplied by the owner. releaseProviders passes a release call to the providers
 * kept in fields.
 */
package vchat.faceme.message.view.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.model.MessageContent;

import java.util.List;

import vchat.common.greendao.im.ImAutoVoiceBean;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImGroupNtfMessageBean;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.ImMatchLikeBean;
import vchat.common.greendao.im.ImRecallNtfMessageBean;
import vchat.common.greendao.im.ImStickerPngBean;
import vchat.common.greendao.im.ImTextBean;
import vchat.common.greendao.im.ImTipBean;
import vchat.common.greendao.im.ImVerificationNtfMessage;
import vchat.common.greendao.im.ImVideoBean;
import vchat.common.greendao.im.ImVideoMatchTipBean;
import vchat.common.greendao.im.ImVoiceBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.faceme.message.provider.CacelItemProvider;
import vchat.faceme.message.provider.CallItemProvider;
import vchat.faceme.message.provider.GifItemProvider;
import vchat.faceme.message.provider.GiftItemProvider;
import vchat.faceme.message.provider.GroupItemProvider;
import vchat.faceme.message.provider.GroupShareItemProvider;
import vchat.faceme.message.provider.ImageItemProvider;
import vchat.faceme.message.provider.StickerPngItemProvider;
import vchat.faceme.message.provider.TextItemProvider;
import vchat.faceme.message.provider.TipItemProvider;
import vchat.faceme.message.provider.UnknownItemProvider;
import vchat.faceme.message.provider.UserLikeItemProvider;
import vchat.faceme.message.provider.VerificationTextItemProvider;
import vchat.faceme.message.provider.VideoItemProvider;
import vchat.faceme.message.provider.VideoMatchItemProvider;
import vchat.faceme.message.provider.VoiceItemProvider;
import vchat.faceme.message.provider.VoiceRemindProvider;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;

public class ConversationAdapter extends MultipleItemRvAdapter<DisplayMessage, BaseViewHolder>
        implements BaseMessageItemProvider.IDataGet {
    /**
     * Receives every forwarded click and refresh request. It may be null, in which case those
     * callbacks do nothing.
     */
    IMessageHandler messageHandler;
    /**
     * Set by markPendingRefresh when a provider calls it, and read or cleared by callers through
     * isPendingRefresh and setPendingRefresh. The adapter itself does nothing else with it.
     */
    boolean pendingRefresh = false;
    /**
     * Only one of userBase and groupInfo is set from a given target; a target of any other class
     * changes neither.
     */
    private UserBase userBase;
    private GroupChatInfo<?> groupInfo;
    /**
     * Set through setType and read through getType. It is distinct from mType, which is what
     * getConversationType returns.
     */
    private int type;
    private int messageCount;
    /**
     * Empty by default; providers read it through getKeyword.
     */
    String keyword = "";
    private VoiceRemindProvider voiceRemindProvider;

    public interface IMessageHandler {
        void onRefresh();

        void onCallClicked(UserBase peerUser, ImCallMessageBean.CallType callType);

        void onCardClicked(ImCardInfoBean infoBean);

        void onGroupMemberClicked(GroupChatMember member);

        void onMessageClicked(DisplayMessage msg);
    }

    /**
     * Conversation type handed to providers by getConversationType. It is set in the constructor
     * and replaced by updateSource.
     */
    int mType;

    CacelItemProvider cacelProvider;
    CallItemProvider callProvider;
    VoiceItemProvider voiceProvider;
    ImageItemProvider imageProvider;
    VideoItemProvider videoProvider;
    TextItemProvider textProvider;
    TipItemProvider tipProvider;
    VideoMatchItemProvider videoMatchProvider;
    private GroupShareItemProvider groupShareProvider;
    GroupItemProvider groupProvider;
    GiftItemProvider giftProvider;
    VerificationTextItemProvider verificationProvider;

    UserLikeItemProvider userLikeProvider;

    public ConversationAdapter(@Nullable List<DisplayMessage> data, Object target, int type, IMessageHandler handler) {
        super(data);
        if (target instanceof UserBase) {
            userBase = (UserBase) target;
        } else if (target instanceof GroupChatInfo) {
            groupInfo = (GroupChatInfo<?>) target;
        }
        messageHandler = handler;
        mType = type;
        LogUtil.debug("conversation", "conversation mType:" + type);
        // Providers must exist before finishInitialize, because that call runs
        // registerItemProvider, which registers these fields. Calling it earlier would register
        // nulls.
        cacelProvider = new CacelItemProvider(this);
        callProvider = new CallItemProvider(this);
        voiceProvider = new VoiceItemProvider(this);
        imageProvider = new ImageItemProvider(this);
        videoProvider = new VideoItemProvider(this);
        textProvider = new TextItemProvider(this);
        tipProvider = new TipItemProvider(this);
        videoMatchProvider = new VideoMatchItemProvider(this);
        groupShareProvider = new GroupShareItemProvider(this);
        groupProvider = new GroupItemProvider(this);
        giftProvider = new GiftItemProvider(this);
        verificationProvider = new VerificationTextItemProvider(this);
        voiceRemindProvider = new VoiceRemindProvider(this);
        userLikeProvider = new UserLikeItemProvider(this);
        // make sure invoke this at last
        finishInitialize();
    }


    @Override
    public void onCallClicked(UserBase peerUser, ImCallMessageBean.CallType callType) {
        // Each click callback from a provider is passed on unchanged to the handler when one is
        // set.
        if (messageHandler != null) {
            messageHandler.onCallClicked(peerUser, callType);
        }
    }

    @Override
    public void onCardClicked(ImCardInfoBean infoBean) {
        if (messageHandler != null) {
            messageHandler.onCardClicked(infoBean);
        }
    }

    @Override
    public void onGroupMemberClicked(GroupChatMember member) {
        if (messageHandler != null) {
            messageHandler.onGroupMemberClicked(member);
        }
    }

    /**
     * Null until a GroupChatInfo target is given. A later UserBase target does not clear it.
     */
    @Override
    public GroupChatInfo<?> getGroupInfo() {
        return groupInfo;
    }

    @Override
    public void onMessageClicked(DisplayMessage msg) {
        if (messageHandler != null) {
            messageHandler.onMessageClicked(msg);
        }
    }

    @Override
    public void onRefresh() {
        if (messageHandler != null) {
            messageHandler.onRefresh();
        }
    }

    /**
     * Providers call this instead of refreshing the list themselves. The flag stays set until
     * setPendingRefresh(false) is called.
     */
    @Override
    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    @Override
    public int getConversationType() {
        return mType;
    }

    @Override
    public UserBase getUserBase() {
        return userBase;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    public int getType() {
        return type;
    }

    @Override
    protected int getViewType(DisplayMessage message) {
        MessageContent content = message.getContent();
        if (content instanceof ImCallMessageBean) {
            return 0;
        } else if (content instanceof ImAutoVoiceBean) {
            return 5;
        } else if (content instanceof ImVoiceBean) {
            return 1;
        } else if (content instanceof ImImageBean) {
            return 2;
        } else if (content instanceof ImVideoBean) {
            return 4;
        } else if (content instanceof ImTextBean) {
            return 0x3f;
        } else if (content instanceof ImGroupNtfMessageBean) {
            return 0x1f;
        } else if (content instanceof ImRecallNtfMessageBean) {
            return 0xf;
        } else if (content instanceof ImTipBean) {
            return 0x7f;
        } else if (content instanceof ImCardInfoBean) {
            return 0x82;
        } else if (content instanceof ImGiftBean) {
            return 0x83;
        } else if (content instanceof ImVerificationNtfMessage) {
            return 0x84;
        } else if (content instanceof ImMatchLikeBean) {
            return 0x85;
        } else if(content instanceof ImVideoMatchTipBean){
            return 0x86;
        } else if (content instanceof ImGifBean) {
            return 0x80;
        } else if (content instanceof ImStickerPngBean) {
            return 0x81;
        }
        return 8;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Swaps the chat target and conversation type without touching the rows. As in the
     * constructor, setting a user keeps any earlier groupInfo, and setting a group keeps any
     * earlier userBase.
     */
    public void updateSource(Object target, int type) {
        if (target instanceof UserBase) {
            userBase = (UserBase) target;
        } else if (target instanceof GroupChatInfo) {
            groupInfo = (GroupChatInfo<?>) target;
        }
        mType = type;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The diamonds a message in this chat costs. */
    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(callProvider);
        mProviderDelegate.registerProvider(voiceProvider);
        mProviderDelegate.registerProvider(imageProvider);
        mProviderDelegate.registerProvider(videoProvider);
        mProviderDelegate.registerProvider(cacelProvider);
        mProviderDelegate.registerProvider(textProvider);
        mProviderDelegate.registerProvider(new UnknownItemProvider(this));
        mProviderDelegate.registerProvider(groupProvider);
        mProviderDelegate.registerProvider(tipProvider);
        mProviderDelegate.registerProvider(groupShareProvider);
        mProviderDelegate.registerProvider(giftProvider);
        mProviderDelegate.registerProvider(verificationProvider);
        mProviderDelegate.registerProvider(voiceRemindProvider);
        mProviderDelegate.registerProvider(userLikeProvider);
        mProviderDelegate.registerProvider(videoMatchProvider);
        mProviderDelegate.registerProvider(new GifItemProvider(this));
        mProviderDelegate.registerProvider(new StickerPngItemProvider(this));
    }

    public void releaseProviders() {
        // Releases the image, text, video, voice, tip, group share, gift, verification, user like
        // and video match providers. cacelProvider, callProvider, groupProvider and
        // voiceRemindProvider are not released here.
        if (imageProvider != null) {
            imageProvider.release();
        }

        if (textProvider != null) {
            textProvider.release();
        }

        if (videoProvider != null) {
            videoProvider.release();
        }

        if (voiceProvider != null) {
            voiceProvider.release();
        }

        if (tipProvider != null) {
            tipProvider.release();
        }

        if (groupShareProvider != null) {
            groupShareProvider.release();
        }

        if (giftProvider != null) {
            giftProvider.release();
        }
        if (verificationProvider != null) {
            verificationProvider.release();
        }

        if (userLikeProvider != null) {
            userLikeProvider.release();
        }
        if (videoMatchProvider != null) {
            videoMatchProvider.release();
        }
    }
}
