/*
 * Shows a paged grid of meme tools in one of two modes, fixed at construction: type 0 shows each
 * GIF's thumbnail in a 120 dp high cell, and any other type shows the sticker image itself in a 72
 * dp cell. setItems merges the pages the caller passes in. A tap on a cell posts an EventBus event
 * for whoever handles sending: a SendGifEvent for type 0, a SendStickerEvent otherwise.
 */
package vchat.faceme.message.view.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kevin.core.utils.DensityUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import vchat.common.event.SendGifEvent;
import vchat.common.event.SendStickerEvent;
import vchat.common.greendao.im.ImGifBean;
import vchat.faceme.message.R;
import vchat.faceme.message.model.MemeItemBean;

/**
 * The meme panel's grid: GIFs (type 0, their stills) or stickers (type 1). A tap sends the GIF or
 * the sticker into the open chat.
 */
public class MemeItemAdapter extends RecyclerView.Adapter<MemeItemAdapter.Holder> {

    private final int type;
    private final List<MemeItemBean.Tool> items = new ArrayList<>();

    public MemeItemAdapter(int type, String keyword) {
        this.type = type;
    }

    /** Page 1 replaces what is shown; a later page is added after it. */
    public void setItems(List<MemeItemBean.Tool> tools, int page) {
        // A null list on page 1 leaves the grid empty; on a later page it adds nothing but still
        // refreshes.
        if (page == 1) {
            items.clear();
        }
        if (tools != null) {
            items.addAll(tools);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundResource(R.color.common_color_bg_light);
        // Cells fill the column width; only the height differs by type, converted from dp to
        // pixels.
        int size = DensityUtil.dp2px(parent.getContext(), type == 0 ? 120 : 72);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MemeItemBean.Tool tool = items.get(position);
        Glide.with(holder.image).load(type == 0 ? tool.thumb : tool.url).into(holder.image);
        // Set again on every bind because holders are recycled; the lambda captures the tool at
        // this position.
        holder.image.setOnClickListener(v -> {
            if (type == 0) {
                SendGifEvent event = new SendGifEvent();
                event.setVideoPath(tool.url);
                event.setThumbPath(tool.thumb);
                event.setWidth(tool.width);
                event.setHeight(tool.height);
                // GIF events carry the STICKER_GIF kind as its ordinal number.
                event.setType(ImGifBean.GifType.STICKER_GIF.ordinal());
                EventBus.getDefault().post(event);
            } else {
                EventBus.getDefault().post(new SendStickerEvent(tool.url, tool.id, tool.width, tool.height));
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
