/*
 * Shows slide templates in a horizontal gallery with a video preview of the selected one, fed by
 * two presenter LiveData streams. Load statuses go to the adapter's footer and, for refreshes, to
 * a full-screen loading animation. Each new paged list is submitted to the adapter, and once it is
 * applied the gallery layout is rebuilt centred on the middle item. Selecting an item plays its
 * preview, and the make button asks for storage permission, starts a pre-download and opens the
 * picker with that slide. The preview video is paused, replayed and stopped with the activity's
 * lifecycle.
 */
package vchat.contacts.slide.server

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.innotech.deercommon.ui.FaceToolbar
import com.kevin.core.permission.IPermissionFailed
import com.kevin.core.permission.IPermissionSuccess
import com.kevin.core.permission.PermissionManager
import com.kevin.core.utils.LogUtil

import vchat.common.mvp.ForegroundActivity
import vchat.common.page.LoadMoreStatus
import vchat.common.widget.ContactTitleBar
import vchat.common.widget.GalleryLayoutManager
import vchat.contacts.R
import vchat.contacts.slide.Slide
import vchat.contacts.widget.SlideVideoView

@Route(path = "/contacts/slide/list")
class SlideListActivity : ForegroundActivity<SlideListContract.Presenter>(),
    SlideListContract.View, GalleryLayoutManager.OnItemSelectedListener {

    /**
     * Lazy, so the adapter is built on first use, and presenter is read only then and passed as
     * the retry callback.
     */
    private val adapterDelegate = lazy { SlideAdapter(presenter) }

    /**
     * Any earlier GalleryLayoutManager is detached first so that only one manager drives the
     * RecyclerView, and the new one starts at the given position. This runs once from onCreate
     * with 0 and again after every submitted list.
     */
    private fun initAdapter(position: Int) {
        val layoutManager = findViewById<RecyclerView>(R.id.recycler_view).layoutManager
        if (layoutManager is GalleryLayoutManager) {
            layoutManager.detach()
        }
        val manager = GalleryLayoutManager(RecyclerView.HORIZONTAL)
        manager.setItemTransformer(Transformer())
        manager.attach(findViewById<RecyclerView>(R.id.recycler_view),  position)
        manager.setOnItemSelectedListener(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        adapter.setItemClickListener(object :
            SlideAdapter.OnRecyclerViewItemClickListener {
            // Tapping a row scrolls the gallery to that row's position.
            override fun onItemClick(item: Slide, position: Int) {
                try {
                    findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(position)
                } catch (e: Exception) {}
            }
        })

        findViewById<TextView>(R.id.make).setOnClickListener {
            // getSlide uses getOrNull, so an empty list or an out-of-range position gives null and
            // the button does nothing.
            val slide = adapter.getSlide(manager.getCurrentPosition())
            if (slide != null) {
                // Pre-download and navigation happen only when permission is granted; a refusal is
                // dropped without feedback.
                requestStoragePermission { granted ->
                    if (granted) {
                        presenter.preDownload(slide)
                        ARouter.getInstance().build("/contacts/slide/picker")
                            .withParcelable("data", slide).navigation(this@SlideListActivity)
                    }
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flags are OR-ed in so that flags already set stay set, adding a translucent status
        // bar and keep-screen-on.
        window.attributes.also {
            it.flags =
                it.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        }
        setContentView(R.layout.slide_list_activity)

        findViewById<ContactTitleBar>(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT)
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK));
        findViewById<FaceToolbar>(R.id.toolbar).setLeftImage(com.innotech.deercommon.R.mipmap.topbar_back_white)
        // The same Lottie view serves as the preview's cover and its buffering indicator, and the
        // load-status observer below also toggles it.
        findViewById<SlideVideoView>(R.id.preview).setCoverView(findViewById(R.id.loading_anim_view))
        findViewById<SlideVideoView>(R.id.preview).setBufferingIndicator(findViewById(R.id.loading_anim_view))

        // Every status is passed to the adapter, which redraws only when the status differs from
        // the current one. Only refresh statuses change the loading animation, so next-page loads
        // leave it as it is.
        presenter.getLoadStatus().observe(this, Observer {
            LogUtil.debug("slide_log", it.toString())
            adapter.setLoadMoreStatus(it)
            if (it.isRefresh()) {
                findViewById<LottieAnimationView>(R.id.loading_anim_view).run {
                    visibility = if (it.getState() == LoadMoreStatus.LOADING) View.VISIBLE else View.GONE
                }
            }
        })

        presenter.getPagedList().observe(this, Observer {
            // The callback runs after the list is applied, and `it` there is the observed list, so
            // the gallery re-centres on its middle item: 7 slides give position 3 and 8 give
            // position 4.
            adapter.submitList(it) {
                LogUtil.debug("slide_log", adapter.currentList?.size.toString())
                initAdapter(it.size / 2)
            }
        })

        // Attaches an empty gallery at position 0 before any data arrives.
        initAdapter(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<SlideVideoView>(R.id.preview).stopVideo()
    }

    /**
     * pause here pairs with replay in onResume, so the preview stops while the activity is in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        findViewById<SlideVideoView>(R.id.preview).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<SlideVideoView>(R.id.preview).replay()
    }

    /**
     * Calls function(true) at once when the permission is already held. Otherwise the result
     * arrives later through the permission callbacks.
     */
    private fun requestStoragePermission(function: (Boolean) -> Unit) {
        if (!PermissionManager.hasPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            LogUtil.debug("slide_log", "")
            PermissionManager.requestPermission(
                this,
                IPermissionSuccess { function(true) },
                IPermissionFailed { function(false) },
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        } else function(true)
    }

    override fun createPresenter(): SlideListContract.Presenter {
        return SlideListPresenter()
    }

    override fun isTitleBarAllowed(): Boolean {
        return false
    }

    override fun onPageChanged(position: Int, total: Int) {
        super.onPageChanged(position, total)
    }

    /**
     * The first read creates the SlideAdapter through the lazy delegate.
     */
    private val adapter: SlideAdapter
        get() = adapterDelegate.value

    /**
     * A position with no slide is ignored; otherwise the preview switches to that slide's video.
     */
    override fun onItemSelected(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        adapter.getSlide(position)?.also {
            LogUtil.debug("slide_log", "$position ${it.name}")
            findViewById<SlideVideoView>(R.id.preview).playNewVideo(it.previewVideo)
        }
    }

}
