/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), written from the
 * app's callers: an adapter whose rows are drawn by registered providers, one per view type.
 * Subclasses build their providers, then call finishInitialize(), which registers them through
 * registerItemProvider(). Clicks and long clicks on an item view go to its provider.
 */
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    protected ProviderDelegate<T, V> mProviderDelegate;

    public MultipleItemRvAdapter(List<T> data) {
        super(data);
    }

    /** The view type of this item; it must be the viewType() of a registered provider. */
    protected abstract int getViewType(T data);

    /** Registers every provider with mProviderDelegate.registerProvider. */
    public abstract void registerItemProvider();

    /**
     * Creates the delegate, registers the providers and hands them mContext. Call it last in the
     * subclass constructor, after the providers exist.
     */
    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate<>();
        registerItemProvider();
        for (int i = 0; i < mProviderDelegate.providers.size(); i++) {
            mProviderDelegate.providers.valueAt(i).mContext = mContext;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        BaseItemProvider<T, V> provider = providerFor(viewType);
        if (provider.mContext == null) {
            provider.mContext = mContext;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(provider.layout(), parent, false);
        final V holder = createBaseViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                providerFor(holder.getItemViewType()).onClick(holder, mData.get(position), position);
            }
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return false;
            }
            return providerFor(holder.getItemViewType()).onLongClick(holder, mData.get(position), position);
        });
        return holder;
    }

    /**
     * Builds the holder for an inflated row. This makes a plain BaseViewHolder; an adapter whose
     * V is a subclass must override it.
     */
    @SuppressWarnings("unchecked")
    protected V createBaseViewHolder(View view) {
        return (V) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        providerFor(holder.getItemViewType()).convert(holder, mData.get(position), position);
    }

    private BaseItemProvider<T, V> providerFor(int viewType) {
        if (mProviderDelegate == null) {
            throw new IllegalStateException(getClass().getName() + " did not call finishInitialize()");
        }
        BaseItemProvider<T, V> provider = mProviderDelegate.providers.get(viewType);
        if (provider == null) {
            throw new IllegalStateException("no provider registered for view type " + viewType
                    + " in " + getClass().getName());
        }
        return provider;
    }
}
