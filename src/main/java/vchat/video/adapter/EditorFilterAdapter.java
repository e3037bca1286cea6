/*
 * Lists filter tools in a RecyclerView, one cell per tool, and highlights one selected cell.
 * setItems replaces the data, and onBindViewHolder fills each cell and attaches a click handler.
 * That handler stores the tapped position as selected, reports the tool to the listener if one is
 * set, then rebinds every cell so the old and new selection both redraw. Selection is kept by
 * position, not by tool, and setItems leaves it unchanged.
 */
package vchat.video.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.response.EffectBean;
import vchat.video.R;

public class EditorFilterAdapter extends RecyclerView.Adapter<EditorFilterAdapter.ViewHolder> {

    private final List<EffectBean.CateListBean.ToolsBean> items = new ArrayList<>();
    /**
     * Index of the highlighted cell; it starts at 0, so the first entry looks selected before any
     * tap.
     */
    private int selectedPosition = 0;
    private OnClickListener clickListener;

    public interface OnClickListener {
        void onItemClick(EffectBean.CateListBean.ToolsBean tool);
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        final FaceImageView icon;
        final TextView label;
        final FrameLayout container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.control_recycler_img);
            this.label = itemView.findViewById(R.id.control_recycler_text);
            this.container = itemView.findViewById(R.id.beauty_image_layout);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the entries into the adapter's own list and shows them. A null list throws.
     */
    public void setItems(List<EffectBean.CateListBean.ToolsBean> list) {
        this.items.clear();
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_beauty_control_recycler, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final EffectBean.CateListBean.ToolsBean tool = items.get(position);
        // An entry with an empty bundle stands for the unfiltered choice, so it gets the fixed
        // nature drawable and the origin string instead of its own icon and name.
        if (tool.getBundle().isEmpty()) {
            holder.icon.getLoader().loadResource(R.drawable.nature);
            holder.label.setText(holder.label.getResources().getString(R.string.origin));
        } else {
            holder.icon.getLoader().load(tool.getIcon());
            holder.label.setText(tool.getName());
        }
        // Both branches set colour and background because recycled holders still carry the styling
        // of the cell they showed before.
        if (selectedPosition == position) {
            holder.label.setTextColor(Color.parseColor("#0094FF"));
            holder.container.setBackgroundResource(R.drawable.bg_filter);
        } else {
            holder.label.setTextColor(Color.WHITE);
            holder.container.setBackgroundResource(0);
        }
        // The lambda captures this bind's position; every tap triggers a full rebind, so each cell
        // gets a fresh handler with its current position.
        holder.itemView.setOnClickListener(v -> {
            selectedPosition = position;
            if (clickListener != null)
                clickListener.onItemClick(tool);
            // A full rebind is needed because the old and the new selected cells must both change
            // look; notifying only the tapped cell would leave the old highlight on screen.
            notifyDataSetChanged();
        });
    }
}
