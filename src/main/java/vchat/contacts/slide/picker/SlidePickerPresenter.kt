/*
 * Runs the picker's two background jobs as ExecPresenter tasks. downloadAndUnzip fetches the
 * archive only when sourceFile is missing, then replaces the unpacked folder, and on success tells
 * the view to open the maker. clearCache deletes the template cache and ignores both outcomes.
 */
package vchat.contacts.slide.picker

import com.kevin.core.utils.ZipUtil
import vchat.common.manager.DownloadHelper
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.contacts.slide.Slide

class SlidePickerPresenter : SlidePickerContract.Presenter() {

    override fun downloadAndUnzip(slide: Slide) {
        execute(object : ExecPresenter.Exec<Void?>(true) {
            override fun doInBackground(): Void? {
                if (!slide.sourceFile.exists()) {
                    val downloadHelper = DownloadHelper()
                    downloadHelper.download(slide.source, slide.sourceFile)
                }

                val sourceDir = slide.sourceDir
                // Deleting the old unpacked files first keeps an earlier archive's files out of
                // the new set, and the sourceDir getter below recreates the folder.
                if (sourceDir.exists()) {
                    sourceDir.deleteRecursively()
                }

                ZipUtil.unzip(slide.sourceFile, slide.sourceDir)
                return null
            }

            override fun onSuccess(v: Void?) {
                view?.openAlbumMaker()
            }
        })
    }

    override fun clearCache(data: Slide) {
        execute(object : ExecPresenter.Exec<Void?>(false) {
            override fun doInBackground(): Void? {
                data.cacheDir.deleteRecursively()
                return null
            }

            override fun onSuccess(v: Void?) {}
            override fun onError(error: LocaleException) {}
        })
    }
}
