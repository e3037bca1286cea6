/*
 * Lists sticker catalogs by name, one plain TextView per row, and marks each row's selected state
 * from its catalog's flag.
 */
package vchat.faceme.message.view.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import vchat.faceme.message.model.MemeCatalogItemBean;

/**
 * The bar of sticker catalogs: one name each, the selected one marked.
 */
public class MemeBarItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MemeCatalogItemBean data;

    /**
     * Only stores the data; the rows change after the caller notifies the adapter.
     */
    public void setData(MemeCatalogItemBean data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // Zero rows while no data is set, so onBindViewHolder never reads a null data.
        return data == null ? 0 : data.catalogs.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MemeCatalogItemBean.Catalog catalog = data.catalogs.get(position);
        holder.itemView.setSelected(catalog.selected);
        ((TextView) holder.itemView).setText(catalog.name);
    }
}
