/*
 * Shows album images and videos in a grid and lets the user pick up to maxCount of them. setData
 * copies the items into dataList. Each bind loads the thumbnail with Glide, draws the selected or
 * unselected badge, numbers picked items by their place in selectedList, and shows a mm:ss length
 * for videos. A click toggles the item, reports the whole selection to the listener and rebinds
 * every row so the numbers stay in order.
 */
package vchat.faceme.message.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.faceme.message.R;
import vchat.faceme.message.model.AlbumBean;

/**
 * 聊天相册适配器
 */

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    //相册最多可选数，默认为5
    int maxCount = 5;
    /**
     * Holds picked items in pick order, and position + 1 is the number drawn on each badge.
     * setData does not clear it, so picks outlive a data refresh.
     */
    private List<AlbumBean> selectedList = new ArrayList<>();
    /**
     * A separate copy of the list given to setData, so later changes to the caller's list do not
     * reach the adapter.
     */
    private List<AlbumBean> dataList = new ArrayList<>();
    private OnItemClickListener listener;

    public AlbumAdapter(int maxCount) {
        this.maxCount = maxCount;
    }

    public interface OnItemClickListener {
        void onSelectionChanged(List<AlbumBean> list);
    }

    /**
     * A null argument leaves the grid empty but still triggers a rebind.
     */
    public void setData(List<AlbumBean> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        AlbumBean albumBean = dataList.get(position);
        Glide.with(holder.itemView.getContext())
                .load(albumBean.uri)
                .centerCrop()
                .placeholder(R.drawable.shape_default_gallery)
                .into(holder.thumbnail);
        // The badge background follows the bean's own selected flag, while the number follows
        // membership in selectedList. The click handler changes both together so they agree.
        if (albumBean.selected) {
            holder.indexView.setBackgroundResource(R.mipmap.chat_album_item_selected_bg);
        } else {
            holder.indexView.setBackgroundResource(R.mipmap.chat_album_item_unseletected_bg);
        }
        if (selectedList.contains(albumBean)) {
            // For example, the third item picked sits at index 2 and shows 3.
            String index = String.valueOf(selectedList.indexOf(albumBean) + 1);
            holder.indexView.setText(index);
        } else {
            holder.indexView.setText("");
        }
        holder.durationView.setTag(albumBean.uri.getPath());
        // The formatted length is written back into the bean for images as well as videos, but it
        // is only displayed when isVideo is set.
        String showTime = albumBean.showTime = getVideoShowTime(albumBean.duration);
        if (albumBean.isVideo) {
            holder.durationView.setText(showTime);
        } else {
            holder.durationView.setText("");
        }

        holder.itemView.setOnClickListener(view -> {
            // Deselecting removes the item from selectedList, which shifts every later pick down
            // one number; the full rebind below redraws those rows.
            if (albumBean.selected) {
                holder.indexView.setBackgroundResource(R.mipmap.chat_album_item_unseletected_bg);
                selectedList.remove(albumBean);
                albumBean.selected = false;
            } else {
                // At the limit a new pick is ignored and the listener is not called. With maxCount
                // 5 and five items picked, a sixth tap does nothing.
                if (selectedList.size() == maxCount) {
                    return;
                }
                holder.indexView.setBackgroundResource(R.mipmap.chat_album_item_selected_bg);
                selectedList.add(albumBean);
                albumBean.selected = true;
            }
            if (listener != null) {
                // The listener receives the adapter's own selectedList instance, not a snapshot.
                listener.onSelectionChanged(selectedList);
            }
            // A full rebind is needed because one change can renumber other rows.
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_album_item, null);
        return new AlbumViewHolder(itemView);
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        //相册照片
        AppCompatImageView thumbnail;
        //选中状态序号
        TextView indexView;
        //视频长度
        TextView durationView;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.chat_picture_item_img);
            indexView = itemView.findViewById(R.id.chat_picture_item_txt);
            durationView = itemView.findViewById(R.id.video_length);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private String getVideoShowTime(long duration) {
        LogUtil.log("getVideoShowTime()====" + duration);
        // Zero or negative durations give an empty string, so no length is shown.
        if (duration <= 0) {
            return "";
        }
        // Divides by 1000, then splits the result into minutes and seconds. 125000 becomes 125,
        // which is minute 2 and second 5, giving 02:05. Minutes are not wrapped into hours, so
        // 3725000 gives 62:05.
        duration /= 1000;
        int minute = (int) (duration / 60);
        int second = (int) (duration % 60);
        return twoDigits(minute) + ":" + twoDigits(second);
    }

    private String twoDigits(int time) {
        // Pads 0 to 9 with a leading zero. Larger values print as they are, so 125 minutes stay
        // 125.
        if (time < 10) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }
}
