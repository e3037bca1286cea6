/*
 * Loads pages of meme GIFs for a search keyword into a two-column staggered grid with load-more
 * paging. search resets the keyword and page, installs a load-more listener, and calls
 * setupRecyclerView, which requests page 1 and builds the grid on first use. fetchPage runs each
 * request off the main thread and passes the results, with the shared page counter, to the
 * adapter. detach makes pending results be dropped until the next search.
 */
package vchat.faceme.message.presenter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.DensityUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.HashMap;
import java.util.Map;

import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.faceme.message.model.MemeApi;
import vchat.faceme.message.model.MemeItemBean;
import vchat.faceme.message.view.adapter.MemeItemAdapter;
import vchat.faceme.message.view.fragment.MemeGifItemFragment;

public class MemeGifItemPresenter extends ExecPresenter<MemeGifItemFragment> implements MemeGifItemContract.Presenter {

    /**
     * Created once in setupRecyclerView; null until the first search with an attached view.
     */
    MemeItemAdapter adapter;

    /**
     * Shared by the load-more listener and the fetch callbacks, which read its current value
     * rather than the page they requested.
     */
    int page = 1;

    String keyword = "";

    /**
     * Set by detach and cleared by search; while set, fetch results and errors are ignored.
     */
    boolean detached = false;

    /**
     * Requests the first page on every call. The list is built once, because a non-null adapter
     * means it is already built; the first time, the page is requested before the adapter is
     * created.
     */
    private void setupRecyclerView() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        fetchPage(map);
        if (adapter != null) {
            return;
        }
        adapter = new MemeItemAdapter(0, keyword);
        // Used as both list padding and per-item offset on every side. Neighboring items are
        // therefore 16 dp apart, and the outer edges also get 8 + 8 = 16 dp.
        final int spacing = DensityUtil.dp2px(KlCore.getAppContext(), 8F);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        view.mRefreshLayout.setEnableAutoLoadMore(true);
        view.mRecyclerView.setLayoutManager(manager);
        view.mRecyclerView.setPadding(spacing, spacing, spacing, spacing);
        view.mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = spacing;
                outRect.bottom = spacing;
                outRect.left = spacing;
                outRect.right = spacing;
            }
        });
       view.mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void detach() {
        detached = true;
    }

    @Override
    public void search(String key) {
        detached = false;
        keyword = key;
        page = 1;
        if (isViewAttached()) {
            view.mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    Map<String, Object> map = new HashMap<>();
                    // Pre-increment advances page before the request, for example from 1 to 2.
                    map.put("page", ++page);
                    fetchPage(map);
                }
            });
            setupRecyclerView();
        }
    }

    private void fetchPage(final Map<String, Object> params) {
        execute(new Exec<MemeItemBean>(){
            @Override
            protected MemeItemBean doInBackground() throws Exception {
                return MemeApi.getMemeGifs(params);
            }

            @Override
            protected void onSuccess(MemeItemBean bean) {
                if(detached || !isViewAttached()) {
                    return;
                }
                // A response with hasMore equal to 0 turns off load-more for the refresh layout.
                if (bean.hasMore == 0) {
                    view.mRefreshLayout.setEnableLoadMore(false);
                }
                // Only an empty first page shows the empty view; a later page, even an empty one,
                // goes to setItems with its page number.
                if (page == 1 && (bean.list == null || bean.list.size() == 0)) {
                    view.showEmptyView(true);
                } else {
                    view.showEmptyView(false);
                    adapter.setItems(bean.list, page);
                }
            }

            @Override
            protected void onError(LocaleException e) {
                if(detached || !isViewAttached()) {
                    return;
                }

                // Errors show the empty view only on the first page, so items already loaded stay
                // visible; the next load-more asks for a failed later page again.
                if (page == 1 && view != null) {
                    view.showEmptyView(true);
                } else {
                    page--;
                }
            }
        });
    }
}
