package vchat.contacts.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.List;

import vchat.app.HomeActivity;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.bean.DisplayConversation;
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
        super.initView(savedInstanceState);
        resource = ((TransmitResourceBean) getIntent().getSerializableExtra("key_resource_bean")).localResource;
    }

    @Override
    public void showConversations(List<DisplayConversation> conversations) {
        RecyclerView list = findViewById(R.id.conversation_list);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return conversations.size();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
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
        if (resource.image != null) {
            ImMessageUtily.getInstance().sendImage(type, conversation.getUser(), targetId, resource.image.path, null);
        } else {
            TransmitResourceBean.LocalResource.VideoLocal video = resource.video;
            ImMessageUtily.getInstance().sendVideo(type, conversation.getUser(), targetId, video.path, video.thumbPath,
                    video.duration, null);
        }
        ARouter.getInstance().build("/message/conversation/detail").withString("targetId", targetId)
                .withInt("type", type).navigation(this);
        finish();
    }
}
