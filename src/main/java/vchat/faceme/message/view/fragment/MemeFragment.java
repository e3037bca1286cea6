/*
 * Hosts the meme panel: a pager plus bottom tab icons, with the work handed to a MemePresenter
 * that the base class creates through createPresenter. initView passes the child fragment manager
 * and the text from the arguments to presenter.init, so the presenter can fill the pager with
 * child pages. Tab clicks are forwarded unchanged to the presenter, and the presenter is detached
 * when the fragment is destroyed.
 */
package vchat.faceme.message.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.innotech.deercommon.base.BaseFragment;

import vchat.faceme.message.R;
import vchat.faceme.message.presenter.MemePresenter;

public class MemeFragment extends BaseFragment<MemePresenter> {

    @BindView(R.id.meme_main_pager)
    public ViewPager mViewPage;

    @BindView(R.id.meme_main_tab_gif)
    public ImageView mTabGifView;

    @BindView(R.id.meme_main_tab_record)
    public ImageView mRecordView;


    @Override
    protected void initView(View rootView) {
        Bundle bundle = getArguments();
        // Missing arguments fall back to an empty text, so the presenter always receives a non-null
        // string.
        String text = bundle != null ? bundle.getString("vchat.faceme.message.view.fragment", "") : "";
        // The child fragment manager is used so that the pages the presenter builds are owned by
        // this fragment and go away with it.
        presenter.init(getChildFragmentManager(), text);
    }

    /**
     * Three ids are handled here, one more than the two tab views bound above, and each one goes
     * to the same presenter method.
     */
    @OnClick({R.id.meme_main_tab_gif, R.id.meme_main_tab_emo, R.id.meme_main_tab_record})
    public void onBottomItemClicked(View view) {
        presenter.onClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching runs after the base teardown, so the presenter stays attached until
        // super.onDestroy returns.
        presenter.detach();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meme;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Override
    protected MemePresenter createPresenter() {
        return new MemePresenter();
    }
}
