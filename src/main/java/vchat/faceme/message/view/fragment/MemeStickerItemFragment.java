/*
 * Shows sticker items for one catalog and reuses the GIF item layout with the same list, refresh
 * and empty-view ids. initView configures paging and passes the argument text to presenter.init.
 * The host then pushes data in: showCatalogItem hands a loaded catalog bean to the presenter, and
 * showCatalog asks it to load one catalog's items at a given index. The presenter is detached on
 * destroy.
 */
package vchat.faceme.message.view.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.innotech.deercommon.base.BaseFragment;
import com.innotech.deercommon.ui.EmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import vchat.faceme.message.R;
import vchat.faceme.message.model.MemeCatalogItemBean;
import vchat.faceme.message.presenter.MemeStickerItemContract;
import vchat.faceme.message.presenter.MemeStickerItemPresenter;

public class MemeStickerItemFragment extends BaseFragment<MemeStickerItemPresenter> implements MemeStickerItemContract.View {
    @BindView(R.id.meme_item_rv)
    public RecyclerView mRecyclerView;

    @BindView(R.id.meme_item_refresh)
    public SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.meme_item_empty)
    public EmptyView mEmptyView;

    /**
     * Data flows outward to the presenter here: a bean loaded elsewhere is handed to
     * onCatalogLoaded to be processed.
     */
    public void showCatalogItem(MemeCatalogItemBean item) {
        presenter.onCatalogLoaded(item);
    }

    @Override
    protected void initView(View rootView) {
        // As on the GIF page, load-more is on and pull-to-refresh is off.
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(false);
        Bundle bundle = getArguments();
        // The arguments must be non-null here, and a missing key yields an empty text.
        String text = bundle.getString("vchat.faceme.message.view.fragment", "");
        presenter.init(text);
    }

    @Override
    protected int getLayoutId() {
        // The GIF item layout is reused, which is why the same three view ids bind in both item
        // fragments.
        return R.layout.fragment_meme_gif_item;
    }

    @Override
    protected MemeStickerItemPresenter createPresenter() {
        return new MemeStickerItemPresenter();
    }

    /**
     * Unlike the GIF page, only the visibility changes here and no hint text is set.
     */
    public void showEmptyView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }

    /**
     * The index goes to the presenter together with the catalog, so the loaded items are tied to
     * that position.
     */
    public void showCatalog(MemeCatalogItemBean.Catalog catalog, int index) {
        presenter.loadCatalogItems(catalog, index);
    }
}
