/*
 * Reuses HomeActivity's conversation loading but replaces how the list is shown. The forwarded
 * resource is read from the intent in initView. showConversations puts one plain text row per
 * conversation into the list. A tap on a row calls transmitTo, which sends the resource with the
 * matching kind of message, opens that conversation's chat screen and closes this one.
 */
package vchat.contacts.search;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import java.util.List;

import vchat.app.HomeActivity;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.greendao.im.GifDisplaySizeBean;
import vchat.common.greendao.im.ImGifBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.GifMessageBean;
import vchat.contacts.R;

/**
 * Forwards a photo or clip made in the app: the IM's conversations, as home lists them, and a tap on
 * one sends the resource into it and opens that chat.
 */
@Route(path = "/contacts/search/transmit")
public class TransmitActivity extends HomeActivity {

    private TransmitResourceBean.LocalResource resource;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The parent's setup runs first, then the resource is read.
        super.initView(savedInstanceState);
        // Expects the extra to hold a TransmitResourceBean. Only its localResource is kept for
        // sending.
        resource = ((TransmitResourceBean) getIntent().getSerializableExtra("key_resource_bean")).localResource;
    }

    @Override
    public void showConversations(List<DisplayConversation> conversations) {
        RecyclerView list = findViewById(R.id.conversation_list);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                // Counts the list passed to this call; each new call sets a fresh adapter.
                return conversations.size();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // simple_list_item_1's root is a TextView, which is what makes the itemView cast
                // in onBindViewHolder work.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                DisplayConversation conversation = conversations.get(position);
                ((TextView) holder.itemView).setText(conversation.getUser() != null
                        ? conversation.getUser().getNickname() : conversation.getTargetId());
                holder.itemView.setOnClickListener(v -> transmitTo(conversation));
            }
        });
    }

    private void transmitTo(DisplayConversation conversation) {
        int type = conversation.getConversationType();
        String targetId = conversation.getTargetId();
        TransmitResourceBean.LocalResource.VideoLocal video = resource.video;
        // The checks run in order: an image first, then a GIF, then a video that is not local,
        // sent by URL, and finally a local video file. The video is only read once no image is
        // set.
        if (resource.image != null) {
            ImMessageUtily.getInstance().sendImage(type, conversation.getUser(), targetId, resource.image.path, null);
        } else if (video.gif != null) {
            ImMessageUtily.getInstance().sendRawMessage(type, targetId, gifMessage(video.gif, conversation.getUser()), null);
        } else if (!video.local) {
            ImMessageUtily.getInstance().sendVideoUrl(type, conversation.getUser(), targetId, video.path, video.thumbPath,
                    video.duration, null);
        } else {
            ImMessageUtily.getInstance().sendVideo(type, conversation.getUser(), targetId, video.path, video.thumbPath,
                    video.duration, null);
        }
        // Opens the chat with the same target id and conversation type that the message was sent
        // to. finish then removes this screen from the back stack.
        ARouter.getInstance().build("/message/conversation/detail").withString("targetId", targetId)
                .withInt("type", type).navigation(this);
        finish();
    }

    /** The GIF message of an uploaded clip: its mp4 URL, its thumbnail, sizes and kind. */
    private static ImGifBean gifMessage(GifMessageBean gif, UserBase to) {
        ImGifBean message = new ImGifBean();
        message.sendToContact = to;
        message.setMediaUrl(Uri.parse(gif.getMp4Path()));
        message.uri = Uri.parse(gif.getThumbnail());
        message.width = gif.getWidth();
        message.height = gif.getHeight();
        // The stored type is used as an index into GifType's constants, so 0 selects the first
        // constant.
        message.type = ImGifBean.GifType.values()[gif.getType()];
        message.display_size = gif.getDisplay_size();
        // The display size is kept both as the raw JSON string and as a parsed GifDisplaySizeBean.
        message.displaySizeBean = new Gson().fromJson(gif.getDisplay_size(), GifDisplaySizeBean.class);
        return message;
    }
}
