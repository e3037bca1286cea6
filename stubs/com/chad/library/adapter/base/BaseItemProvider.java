/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), written from the
 * app's callers: one row kind of a MultipleItemRvAdapter, giving its view type, its layout, how to
 * bind an item, and what an item-view click or long click does.
 */
package com.chad.library.adapter.base;

import android.content.Context;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    /**
     * Set by the adapter when it registers this provider (from the adapter's mContext), or from
     * the RecyclerView's context when the first holder is created if that was still null.
     */
    protected Context mContext;

    /** Must be unique among the providers of one adapter and match its getViewType. */
    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);

    /** Called on a click on the item view; does nothing by default. */
    public void onClick(V helper, T data, int position) {
    }

    /** Called on a long click on the item view; true consumes it. Returns false by default. */
    public boolean onLongClick(V helper, T data, int position) {
        return false;
    }
}
