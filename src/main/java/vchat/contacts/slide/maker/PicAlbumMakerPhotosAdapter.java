/*
 * Lays out the slide's photos as a row of square thumbnails and reports taps. The adapter holds
 * the list it is given by reference, so changes to that list only show after the usual notify
 * calls. Each view is built in code: an ImageView loaded by Glide from the photo's path.
 */
package vchat.contacts.slide.maker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kevin.core.utils.DensityUtil;

import java.util.List;

import vchat.contacts.R;

/**
 * The maker's strip of the slide's photos; a tap on one goes to the item click listener.
 */
public class PicAlbumMakerPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(PicAlbumMakerPhotosAdapter adapter, View view, int position);
    }

    private final List<String> photos;
    private OnItemClickListener listener;

    public PicAlbumMakerPhotosAdapter(List<String> photos) {
        // Stored as given, not copied.
        this.photos = photos;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cell is a 64dp square with an end margin of one eighth of its size. At density 2
        // that is 128px with a 16px margin.
        int size = DensityUtil.dp2px(parent.getContext(), 64);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundResource(R.drawable.shape_default_gallery);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
        params.setMarginEnd(size / 8);
        image.setLayoutParams(params);
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Glide.with(holder.itemView).load(photos.get(position)).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            // A tap with no listener set does nothing.
            if (listener != null) {
                // The position is read at click time rather than captured at bind time, so it
                // follows moves made since binding. It is RecyclerView.NO_POSITION (-1) if the
                // item has been removed.
                listener.onItemClick(this, v, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }
}
