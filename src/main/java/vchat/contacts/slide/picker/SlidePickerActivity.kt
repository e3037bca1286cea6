/*
 * Lets the user pick photos for one slide template, then downloads that template's assets and
 * opens the album maker. onCreate reads the Slide, sizes the path array to its image count and
 * publishes the array to shared observable holders from the slide package. Last, it wipes the
 * template cache. Tapping Next requests storage permission, shows loading and asks the presenter
 * to download and unzip; the presenter then calls openAlbumMaker.
 */
package vchat.contacts.slide.picker

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.kevin.core.utils.LogUtil
import java.io.File
import vchat.common.picker.AbsGalleryPickerActivity
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog
import vchat.contacts.slide.Slide
import vchat.contacts.slide.maker.PicAlbumMakerActivity
import vchat.contacts.slide.pickedCount
import vchat.contacts.slide.picturePaths
import vchat.contacts.slide.replacePositionData

@Route(path = "/contacts/slide/picker")
class SlidePickerActivity : AbsGalleryPickerActivity<SlidePickerContract.Presenter>(), SlidePickerContract.View {

    private lateinit var slide: Slide

    override fun openAlbumMaker() {
        PicAlbumMakerActivity.start(this, slide)
    }

    protected override fun initPresenter() {
        super.initPresenter()
        attachPresenter(SlidePickerPresenter())
    }

    /**
     * Camera shots land in the template cache under a millisecond timestamp name, and clearCache
     * in onCreate deletes them on the next visit.
     */
    protected override fun createPhotoFile(): File {
        return File(slide.cacheDir, "${System.currentTimeMillis()}.png")
    }

    /**
     * Back goes through a confirmation dialog rather than closing at once.
     */
    protected override fun onBackClick() {
        showLeaveDialog()
    }

    protected override fun loadAlbum() {
        getAlbumLoader().loadMediaFolders(19)
    }

    protected override fun onPictureSelected(path: String) {
        LogUtil.debug("devtag", path)
        addPicture(path, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caller must put a Slide under the extra "data"; its imageCount fixes the number of
        // slots, e.g. 5 gives five null paths.
        slide = intent.getParcelableExtra("data")
        val paths = Array<String?>(slide.imageCount) { null }
        setPicturePaths(paths)

        // postValue delivers later on the main thread, so these values reach the observers
        // registered below once the activity is active.
        picturePaths.postValue(paths)
        pickedCount.postValue(0)

        setOnNextClickListener(View.OnClickListener {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                showLoading()
                presenter.downloadAndUnzip(slide)
            }
        })

        picturePaths.observe(this, Observer {
            if (it != null) {
                setPicturePaths(it)
            } else {
                // A null shared value falls back to this screen's fresh empty array.
                setPicturePaths(paths)
            }
        })
        pickedCount.observe(this, Observer {
            setPickedCount(it)
        })
        // The maker hands back a slot to fill again; the picker under it takes it, once.
        replacePositionData.observe(this, Observer { position ->
            if (position != null) {
                // Resetting to null before acting means a later re-delivery of the holder's value
                // finds nothing to apply.
                replacePositionData.value = null
                // The array is edited in place and redrawn through setPicturePaths, and nothing is
                // posted back to picturePaths.
                picturePaths.value?.let { current -> current[position] = null; setPicturePaths(current) }
            }
        })
        presenter.clearCache(slide)
    }

    override fun createPresenter(): SlidePickerContract.Presenter? {
        return SlidePickerPresenter()
    }

    private fun showLeaveDialog() {
        val builder = TipsDialog.builder()
        builder.setContent("Leave this page?")
        builder.setCancelable(true)
        builder.setCancelText("Keep Editing")
        builder.setOkText("Leave")
        builder.setOkListener(object : DialogBtnListener<TipsDialog> {
            override fun onClick(dialog: TipsDialog, v: android.view.View?): Boolean {
                super@SlidePickerActivity.finish()
                return false
            }
        })
        builder.build(this).show()
    }
}
