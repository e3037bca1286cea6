/*
 * Shows local videos as square thumbnails sized so three fit across the screen, and flags any
 * video the configuration does not accept. Each holder sizes itself from the screen width when it
 * is created. Each bind loads the thumbnail from the file path, prints the duration, and shows the
 * invalid marker when size or length falls outside the configured limits. The same check guards
 * the click handler, so only accepted videos reach the listener.
 */
package vchat.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vchat.common.entity.MediaInfo;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.manager.ConfigManager;
import vchat.video.R;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private final List<MediaInfo> items = new ArrayList<>();
    private OnClickListener clickListener;
    /**
     * Read once when the adapter is built, so later config changes are not seen by this adapter.
     */
    private ConfigInfo config = ConfigManager.getInstance().getConfig();

    public interface OnClickListener {
        void onItemClick(MediaInfo item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final FaceImageView thumbnail;
        final TextView durationText;
        final ImageView invalidIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.thumbnail = itemView.findViewById(R.id.thumbnail_image);
            this.durationText = itemView.findViewById(R.id.video_duration);
            this.invalidIcon = itemView.findViewById(R.id.media_invalid);

            int width = itemView.getResources().getDisplayMetrics().widthPixels;
            // The cast holds because onCreateViewHolder inflates with the RecyclerView as parent,
            // which gives the view RecyclerView layout params.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Screen width minus four margins, split three ways: a 1080 px screen with a 10 px
            // margin gives (1080 - 40) / 3 = 346 px, so three cells and four gaps fill one row;
            // the height is then set equal to make the cell square.
            lp.width = (width - itemView.getResources().getDimensionPixelOffset(R.dimen.media_margin) * 4) / 3;
            lp.height = lp.width;
            itemView.setLayoutParams(lp);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final MediaInfo info = items.get(position);
        holder.thumbnail.withPlaceholder(R.drawable.common_default_background).loadFile(info.filePath);
        // duration is in milliseconds and is shown as minutes and seconds, for example 75000
        // becomes "01:15". Zero or negative shows no duration.
        if (info.duration > 0) {
            // Minutes are not capped at 59, so 3900000 ms shows as 65:00.
            holder.durationText.setText(String.format(Locale.US, "%02d:%02d", info.duration / 60000, info.duration / 1000 % 60));
        } else {
            holder.durationText.setText("");
        }
        // A video is flagged when it is larger than videoMaxSize or outside videoMinSecond to
        // videoMaxSecond, both converted to milliseconds; with limits of 3 and 60 seconds, 2500 ms
        // and 61000 ms are flagged while 3000 and 60000 pass, and a zero duration is flagged
        // whenever the minimum is positive.
        if (info.fileSize > config.commonConfig.videoMaxSize || info.duration > config.commonConfig.videoMaxSecond * 1000 ||
                info.duration < config.commonConfig.videoMinSecond * 1000) {
            holder.invalidIcon.setVisibility(View.VISIBLE);
        } else {
            holder.invalidIcon.setVisibility(View.GONE);
        }

        // The handler is attached only at bind time, so a listener set after cells are bound takes
        // effect only once they are rebound.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // Repeats the bind-time check so that a tap on a flagged video is ignored.
                if (info.fileSize > config.commonConfig.videoMaxSize || info.duration > config.commonConfig.videoMaxSecond * 1000 ||
                        info.duration < config.commonConfig.videoMinSecond * 1000) {
                    return;
                }
                clickListener.onItemClick(info);
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the videos into the adapter's own list and shows them.
     */
    public void setItems(List<MediaInfo> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }
}
