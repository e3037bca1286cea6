/*
 * Loads slide templates page by page from a REST endpoint, carrying the server's next-page number
 * in pageNum between requests. Non-silent load errors are shown as toasts while the view is
 * active. preDownload starts a background download of a slide's source into its local file.
 */
package vchat.contacts.slide.server

import com.android.innoshortvideo.core.InnoAVKitCore
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.utils.ToastUtil
import com.liulishuo.filedownloader.FileDownloader

import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.mvp.NotifyUserException
import vchat.common.page.LoadMoreStatus
import vchat.contacts.slide.Slide

class SlideListPresenter : SlideListContract.Presenter() {

    /**
     * The value sent as page_num: reset to 1 for the first page, then replaced by the next page
     * the server reports.
     */
    private var pageNum = 1

    /**
     * Used as the retry callback, so the footer's retry reloads from the first page.
     */
    override fun refresh() {
        reload()
    }

    override fun loadFirstPage(page: Int): Pair<Boolean, List<Slide>> {
        return requestPage(true, page)
    }

    override fun loadNextPage(index: Int, page: Int): Pair<Boolean, List<Slide>> {
        return requestPage(false, page)
    }

    /**
     * The Boolean returned is true while the server reports a non-zero next page. For example,
     * next page 2 gives (true, list), and next page 0 gives (false, list).
     */
    private fun requestPage(firstPage: Boolean, page: Int): Pair<Boolean, List<Slide>> {
        if (firstPage) {
            pageNum = 1
        }
        val builder = RestClient.builder()
        builder.url("/xchat/common/commonApi/getMovieTemps")
        builder.params("sdk_version", InnoAVKitCore.getVersion())
        builder.params("page_num", pageNum)
        val res: Res =  builder.build(Res::class.java).execute()
        // Only an empty first page is an error. It is thrown as a silent exception, so the load
        // fails without a toast; empty later pages are returned as they are.
        if (firstPage) {
            val data = res.getList()
            if (data == null || data.isEmpty()) {
                throw LocaleException(NotifyUserException("no data")).apply { this.setSilent(true) }
            }
        }
        this.pageNum = res.getNextPage()
        return (res.getNextPage() != 0) to res.getList()
    }

    /**
     * Toasts only when the view is active and the error is not marked silent.
     */
    override fun onLoadStatusChanged(status: LoadMoreStatus) {
        super.onLoadStatusChanged(status)
        if (isViewActive()) {
            val e = status.getError()
            if (e != null && !e.isSilent()) {
                ToastUtil.show(e.message)
            }
        }
    }

    override fun preDownload(slide: Slide) {
        execute(object : ExecPresenter.Exec<Void?>(false) {
            override fun doInBackground(): Void? {
                // Only start a download when the file is not known to the downloader yet
                if (FileDownloader.getImpl().getStatus(slide.source, slide.sourceFile.absolutePath).toInt() == 0) {
                    FileDownloader.getImpl().create(slide.source).apply {
                        setPath(slide.sourceFile.absolutePath)
                    }.start()
                }
                return null
            }

            override fun onSuccess(v: Void?) {

            }

            override fun onError(error: LocaleException) {

            }
        })
    }

}
