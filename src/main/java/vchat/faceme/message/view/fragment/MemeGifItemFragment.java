/*
 * Shows one page of GIF results for a search text taken from the fragment arguments. initView sets
 * up the refresh layout and starts presenter.search, and the presenter answers through the
 * MemeGifItemContract.View methods, such as showEmptyView. The presenter is detached when the
 * fragment is destroyed.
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
import vchat.faceme.message.presenter.MemeGifItemContract;
import vchat.faceme.message.presenter.MemeGifItemPresenter;

/**
 * Page that runs a GIF search for the text it was created with and toggles an empty state.
 */
public class MemeGifItemFragment extends BaseFragment<MemeGifItemPresenter> implements MemeGifItemContract.View {

    @BindView(R.id.meme_item_rv)
    public RecyclerView mRecyclerView;

    @BindView(R.id.meme_item_refresh)
    public SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.meme_item_empty)
    public EmptyView mEmptyView;

    @Override
    protected void initView(View rootView) {
        // Unlike the parent fragment, this page does not check for a null Bundle, so it must be
        // created with arguments set or initView will fail.
        Bundle bundle = getArguments();
        // The argument key matches the one the parent fragment reads, and an absent key yields an
        // empty text.
        String text = bundle.getString("vchat.faceme.message.view.fragment", "");
        // Only load-more is enabled and pull-to-refresh is turned off, so results can grow at the
        // bottom but the list is never reloaded from the top.
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableRefresh(false);
        // The search starts only after the refresh layout is configured, so paging is already set
        // up when results arrive.
        presenter.search(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meme_gif_item;
    }

    @Override
    protected MemeGifItemPresenter createPresenter() {
        return new MemeGifItemPresenter();
    }

    /**
     * The hint text is set when the empty state is shown and cleared when it is hidden, so a
     * hidden view keeps no stale message.
     */
    public void showEmptyView(boolean show) {
        if (show) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setHintText(getString(R.string.me_no_data));
        } else {
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.setHintText(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }
}
