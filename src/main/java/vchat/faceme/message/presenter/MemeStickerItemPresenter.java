/*
 * Fills one sticker page: a 4-column grid in a refresh layout that loads stickers a page at a
 * time. init stores the keyword, registers a load-more listener that asks for the next page of the
 * current catalogId, and builds the grid. onCatalogLoaded and loadCatalogItems act only while the
 * adapter is empty, and they restart at page 1. loadItems runs the request in the background and
 * shows results, the empty view, or rolls page back on a failed later page. detach sets a flag
 * that makes pending results be ignored; each of the entry methods clears it again.
 */
package vchat.faceme.message.presenter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.faceme.message.model.MemeApi;
import vchat.faceme.message.model.MemeCatalogItemBean;
import vchat.faceme.message.model.MemeItemBean;
import vchat.faceme.message.view.adapter.MemeItemAdapter;
import vchat.faceme.message.view.fragment.MemeStickerItemFragment;

public class MemeStickerItemPresenter extends ExecPresenter<MemeStickerItemFragment> implements MemeStickerItemContract.Presenter {

    /**
     * The 1-based number of the last page requested. Load-more raises it before asking, and a
     * failed later page lowers it again.
     */
    int page = 1;
    /**
     * Stays -1 until loadCatalogItems records the catalog, and load-more sends it as "id".
     */
    int catalogId = -1;
    String keyword = "";
    MemeItemAdapter itemAdapter;
    boolean detached = false;

    /**
     * Only raises the flag; loadItems checks it and drops results that arrive after this call.
     */
    public void detach() {
        detached = true;
    }

    public void init(String text) {
        this.detached = false;
        this.keyword = text;
        view.mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // For example, with page 1 shown, this asks for page 2 of catalogId.
                page++;
                Map<String, Object> params = new HashMap<>();
                params.put("id", catalogId);
                params.put("page", page);
                loadItems(params);
            }
        });
        initRecycler(1);
    }

    private void initRecycler(int type) {
        itemAdapter = new MemeItemAdapter(type, keyword);
        // 11.5dp padding around the grid and 4.5dp on every side of each cell, so neighbouring
        // cells sit 9dp apart.
        int padding = DensityUtil.dp2px(KlCore.getAppContext(), 11.5f);
        final int itemSpacing = DensityUtil.dp2px(KlCore.getAppContext(), 4.5f);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        view.mRefreshLayout.setEnableAutoLoadMore(true);
        view.mRecyclerView.setLayoutManager(layoutManager);
        view.mRecyclerView.setPadding(padding, padding, padding, padding);
        view.mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = itemSpacing;
                outRect.bottom = itemSpacing;
                outRect.left = itemSpacing;
                outRect.right = itemSpacing;
            }
        });
        view.mRecyclerView.setAdapter(itemAdapter);
    }

    public void onCatalogLoaded(MemeCatalogItemBean bean) {
        this.detached = false;

        // Acts only on an empty grid, so a repeated call does not replace items already shown.
        if (itemAdapter.getItemCount() == 0) {
            page = 1;
            // Stickers delivered with the catalog are shown directly as page 1. Without them, the
            // first catalog's contents are fetched instead.
            List<MemeItemBean.Tool> definedTools = bean.stickers.tools;
            if (definedTools == null || definedTools.size() == 0) {
                // get catalog contents
                loadCatalogItems(bean.catalogs.get(0), 0);
            } else {
                view.showEmptyView(false);
                itemAdapter.setItems(bean.stickers.tools, 1);
                // A hasMore of 0 means there is no further page, so load-more is switched off.
                if (bean.stickers.hasMore == 0) {
                    view.mRefreshLayout.setEnableLoadMore(false);
                }
            }
        }

    }

    public void loadCatalogItems(MemeCatalogItemBean.Catalog catalog,
                                 int catalogIndex) {
        this.detached = false;

        // Same empty-grid guard. Recording catalogId here lets later load-more calls ask for the
        // same catalog.
        if (itemAdapter.getItemCount() == 0) {
            catalogId = catalog.id;
            page = 1;
            Map<String, Object> params = new HashMap<>();
            params.put("id", catalog.id);
            params.put("page", page);
            loadItems(params);

        }
    }

    private void loadItems(final Map<String, Object> params) {
        execute(new Exec<MemeItemBean>() {

            @Override
            protected MemeItemBean doInBackground() throws Exception {
                return MemeApi.getMemeStickers(params);

            }

            @Override
            protected void onSuccess(MemeItemBean memeItem) {
                // Drops results after detach or once the view is gone.
                if (detached) { return; }
                if (!isViewAttached()) { return; }

                // Switching off load-more comes before the empty check, so an empty first page
                // also stops further loading.
                if (memeItem.hasMore == 0) {
                    view.mRefreshLayout.setEnableLoadMore(false);
                }
                // Only an empty first page shows the empty view; an empty later page still reaches
                // setItems.
                if (page == 1) {
                    List<MemeItemBean.Tool> definedTools = memeItem.tools;
                    if (definedTools == null || definedTools.size() == 0) {
                        view.showEmptyView(true);
                        return;
                    }
                }
                view.showEmptyView(false);
                itemAdapter.setItems(memeItem.tools, page);

            }

            @Override
            protected void onError(LocaleException e) {
                if (detached) { return; }
                if (!isViewAttached()) { return; }

                // A failed later page keeps the items already shown, and the next load-more asks
                // for it again.
                if (page == 1 && view != null) {
                    // An empty view appears only when nothing has loaded yet.
                    view.showEmptyView(true);
                } else {
                    page--;
                }
            }
        });
    }
}
