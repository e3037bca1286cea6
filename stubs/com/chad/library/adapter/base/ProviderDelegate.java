/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), written from the
 * app's callers: the registry of a MultipleItemRvAdapter's providers, keyed by view type.
 */
package com.chad.library.adapter.base;

import android.util.SparseArray;

public class ProviderDelegate<T, V extends BaseViewHolder> {

    final SparseArray<BaseItemProvider<T, V>> providers = new SparseArray<>();

    /** Two providers with the same view type are a programming error and throw. */
    public void registerProvider(BaseItemProvider<T, V> provider) {
        int viewType = provider.viewType();
        BaseItemProvider<T, V> old = providers.get(viewType);
        if (old != null && old != provider) {
            throw new IllegalArgumentException("view type " + viewType + " is taken by "
                    + old.getClass().getName() + ", cannot register " + provider.getClass().getName());
        }
        providers.put(viewType, provider);
    }
}
