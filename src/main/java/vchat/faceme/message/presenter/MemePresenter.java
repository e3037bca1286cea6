/*
 * Drives a meme picker built on a ViewPager whose first page is a gif page and whose later pages
 * are sticker pages, one for each catalog. init builds a one-page adapter, adds a page-change
 * listener and restores the last tab from preferences. Every tab choice is saved under the same
 * preference key. loadCatalog fetches the catalog in the background; on success it marks catalog 0
 * selected, rebuilds the adapter through setupViewPager and moves to page 1 unless the gif tab is
 * selected. The stopped and loadingCatalog flags, together with a non-null catalog, decide whether
 * a fetch starts and whether its result is used; detach resets both flags.
 */
package vchat.faceme.message.presenter;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.PreferencesUtils;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.List;

import vchat.common.helper.PermissionHelper;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.widget.FragmentPagerAdapterCompat;
import vchat.faceme.message.R;
import vchat.faceme.message.model.MemeApi;
import vchat.faceme.message.model.MemeCatalogItemBean;
import vchat.faceme.message.view.adapter.MemeBarItemAdapter;
import vchat.faceme.message.view.fragment.MemeFragment;
import vchat.faceme.message.view.fragment.MemeGifItemFragment;
import vchat.faceme.message.view.fragment.MemeStickerItemFragment;

public class MemePresenter extends ExecPresenter<MemeFragment> implements MemeContract.Presenter {

    /**
     * Refreshed by selectCatalog only when it is non-null; selectCatalog hands it the whole
     * catalog after changing the selection.
     */
    MemeBarItemAdapter barAdapter;
    /**
     * Null until the first successful fetch. Once set, loadCatalog makes no new request, and the
     * order of its catalogs list fixes the sticker page order: catalog i is shown on page i + 1.
     */
    MemeCatalogItemBean catalog;

    FragmentPagerAdapterCompat pagerAdapter;
    FragmentManager fragmentManager;
    /**
     * Text given to init; it goes into the bundle of every page and, as "me_txt", to the recording
     * screen.
     */
    String memeText = "";

    /**
     * Set by detach so that catalog results arriving later are dropped; init clears it again.
     */
    boolean stopped = false;

    @Override
    public void detach() {
        stopped = true;
        // Detaching cancels a catalog request still running, so a later init may ask again.
        loadingCatalog = false;
        super.detach();
    }

    public void init(FragmentManager fragmentManager, String text) {
        this.stopped = false;
        this.fragmentManager = fragmentManager;
        // Keeps up to two pages on each side of the current one instantiated.
        view.mViewPage.setOffscreenPageLimit(2);

        this.memeText = text;
        // The first adapter holds only the gif page; sticker pages exist only after setupViewPager
        // replaces the adapter once the catalog arrives.
        Bundle bundle = new Bundle();
        bundle.putString("vchat.faceme.message.view.fragment", text);
        FragmentPagerItems.Creator pageCreator = FragmentPagerItems.with(getContext());
        pageCreator.add("gif", MemeGifItemFragment.class, bundle);
        FragmentPagerItems pages = pageCreator.create();

        pagerAdapter = new FragmentPagerAdapterCompat(fragmentManager, pages);
        view.mViewPage.setAdapter(pagerAdapter);

        view.mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0: // gif
                        view.mTabGifView.setSelected(true);
                        onGifTabSelected();
                        PreferencesUtils.putInt(getContext(), "vchat.faceme.message.presenter.KEY_LAST_SELECTED_TAB", 0);
                        break;
                    // Page 1 is the first sticker page. loadCatalog starts a fetch if none is
                    // cached or running. If the catalog is already here, the page is filled with
                    // catalog 0 and that entry becomes the selected one.
                    case 1:
                        view.mTabGifView.setSelected(false);
                        loadCatalog();
                        if (catalog != null) {
                            updateStickerPage(0, catalog.catalogs.get(0), position);
                        }
                        selectCatalog(0);
                        PreferencesUtils.putInt(getContext(), "vchat.faceme.message.presenter.KEY_LAST_SELECTED_TAB", 1);
                        break;
                    // Pages from 2 on map to catalog position - 1, e.g. page 3 shows catalog 2. Page 1 is
                    // handled above as catalog 0.
                    default: {
                        // emotion
                        if (catalog != null) {
                            List<MemeCatalogItemBean.Catalog> catalogs = catalog.catalogs;
                            int catalogIndex = position - 1;
                            MemeCatalogItemBean.Catalog item = catalogs.get(catalogIndex);
                            updateStickerPage(catalogIndex, item, position);
                            selectCatalog(catalogIndex);
                        }
                    }
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The saved tab is 0 or 1 and defaults to 0. Before the catalog loads, the adapter has a
        // single page, so ViewPager clamps a saved 1 to page 0. The switch below still marks the
        // emoji tab and starts the fetch, and a successful fetch then moves the pager to page 1.
        int index = PreferencesUtils.getInt(getContext(), "vchat.faceme.message.presenter.KEY_LAST_SELECTED_TAB", 0);
        view.mViewPage.setCurrentItem(index);
        // This file only stores 0 or 1, so no other case is needed.
        switch (index) {
            case 0: {
                view.mTabGifView.setSelected(true);
                break;
            }
            case 1: {
                view.mTabGifView.setSelected(false);
                loadCatalog();
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.meme_main_tab_gif) {
            this.view.mTabGifView.setSelected(true);
            onGifTabSelected();

            this.view.mViewPage.setCurrentItem(0);
            PreferencesUtils.putInt(getContext(), "vchat.faceme.message.presenter.KEY_LAST_SELECTED_TAB", 0);

        } else if (id == R.id.meme_main_tab_emo) {

            // The gif tab is deselected before loadCatalog because the fetch's success handler
            // checks that state to decide whether to jump to page 1. setCurrentItem(1) is clamped
            // to page 0 while only the gif page exists.
            this.view.mTabGifView.setSelected(false);
            this.view.mViewPage.setCurrentItem(1);
            loadCatalog();
            PreferencesUtils.putInt(getContext(), "vchat.faceme.message.presenter.KEY_LAST_SELECTED_TAB", 1);

        } else if (id == R.id.meme_main_tab_record) {
            // PermissionHelper is built from the context cast to an Activity. Only after the
            // microphone, storage and camera groups are granted does the success listener open the
            // recording route with the current meme text.
            final Activity context = (Activity) getContext();
            PermissionHelper permissionHelper = new PermissionHelper(context);
            permissionHelper.setSuccessListener(new PermissionHelper.PermissionSuccessListener() {
                @Override
                public void onSuccess(String action) {
                    Postcard postcard = ARouter.getInstance().build("/message/record_me_fragment");
                    postcard.withString("me_txt", memeText);
                    postcard.navigation();
                }
            });
            permissionHelper.request(Manifest.permission_group.MICROPHONE, Manifest.permission_group.STORAGE, Manifest.permission_group.CAMERA);
        }
    }


    /**
     * Needs a non-null catalog. It replaces the adapter with a gif page plus one sticker page per
     * catalog; for example, 3 catalogs give 4 pages, where pages 1 to 3 show catalogs 0 to 2.
     * Every page gets the same bundle, which holds only the text; a sticker page is told its
     * catalog later, through updateStickerPage when the page is selected.
     */
    private void setupViewPager() {
        Bundle bundle = new Bundle();
        bundle.putString("vchat.faceme.message.view.fragment", memeText);
        FragmentPagerItems.Creator pageCreator = FragmentPagerItems.with(getContext());
        pageCreator.add("gif", MemeGifItemFragment.class, bundle);

        // one sticker page per catalog
        for (MemeCatalogItemBean.Catalog item : catalog.catalogs) {
            pageCreator.add("emo", MemeStickerItemFragment.class, bundle);
        }

        FragmentPagerItems pages = pageCreator.create();

        pagerAdapter = new FragmentPagerAdapterCompat(fragmentManager, pages);
        view.mViewPage.setAdapter(pagerAdapter);
    }

    /**
     * True while a catalog request is running, so a second tab switch does not start another one.
     * It is cleared by detach and by onError when the view is attached. Success leaves it set
     * because the non-null catalog guards from then on.
     */
    boolean loadingCatalog = false;
    private void loadCatalog() {
        // A cached or already running catalog means no new request is made.
        if (catalog != null || loadingCatalog) {
            onEmoTabLoaded();
            return;
        }

        loadingCatalog = true;
        execute(new Exec<MemeCatalogItemBean>() {
            @Override
            protected MemeCatalogItemBean doInBackground() throws Exception {
                return MemeApi.getMemeCatalog();
            }

            @Override
            protected void onSuccess(MemeCatalogItemBean catalog) {
                // A result that arrives after detach is ignored, so the view and the adapter are
                // not touched.
                if (stopped) { return; }

                onEmoTabLoaded();
                MemePresenter.this.catalog = catalog;
                if (MemePresenter.this.catalog.catalogs.size() > 0) {
                    // Marks catalog 0 selected, which matches the page 1 that the success path
                    // opens.
                    MemePresenter.this.catalog.catalogs.get(0).selected = true;
                }

                // set viewpager adapter
                setupViewPager();
                // The emoji tab (tapped, or restored) opens on the first catalog.
                if (!view.mTabGifView.isSelected()) {
                    view.mViewPage.setCurrentItem(1);
                }
            }

            @Override
            protected void onError(LocaleException e) {
                if (stopped) { return; }
                // On failure the presenter falls back to the gif tab state and clears the
                // in-flight flag, so the next emoji tap tries the fetch again.
                if (isViewAttached()) {
                    view.mTabGifView.setSelected(false);

                    onGifTabSelected();
                    loadingCatalog = false;
                }
            }
        });
    }

    private void onGifTabSelected() {
    }

    private void onEmoTabLoaded() {
    }

    /**
     * Keeps exactly one catalog selected: it clears every flag, then sets the one at
     * selectedIndex, which must be a valid index. It does nothing before the catalog has loaded.
     */
    private void selectCatalog(int selectedIndex) {
        if (catalog == null) {
            return;
        }
        for (MemeCatalogItemBean.Catalog item : catalog.catalogs) {
            item.selected = false;
        }
        catalog.catalogs.get(selectedIndex).selected = true;

        if (barAdapter != null) {
            barAdapter.setData(catalog);
            barAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the fragment the adapter holds for the pager position and returns when there is
     * none yet. The cast assumes the position is 1 or higher, since page 0 is the gif fragment. A
     * null item hands the whole catalog to the fragment and moves to page 1; otherwise the
     * fragment shows that one catalog with its index.
     */
    private void updateStickerPage(final int catalogIndex,
                                   MemeCatalogItemBean.Catalog item,
                                   int position) {
        final MemeStickerItemFragment fragment = (MemeStickerItemFragment) pagerAdapter.getPage(position);
        if (fragment == null) {
            return;
        }
        if (item == null) {
            fragment.showCatalogItem(catalog);
            // set default page
            view.mViewPage.setCurrentItem(1);
        } else {
            fragment.showCatalog(item, catalogIndex);
        }
    }

}
