package vchat.common.player

import vchat.common.util.ServerUrl
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.LocaleException

/**
 * Downloads an SVGA animation (a relative URL is on the server) and parses it off the main thread,
 * then hands it to the view to play. A failed load plays nothing.
 */
class SvgaPlayPresenter : ForegroundPresenter<SvgaPlayerContract.View>() {

    fun loadSvga(url: String) {
        execute(object : ExecPresenter.Exec<SVGAVideoEntity>(false) {
            override fun doInBackground(): SVGAVideoEntity {
                val full = ServerUrl.resolve(url)
                val bytes = http.newCall(Request.Builder().url(full).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $full")
                    response.body()?.bytes() ?: ByteArray(0)
                }
                return SVGAParser(context).parse(bytes, full)
            }

            override fun onSuccess(data: SVGAVideoEntity) {
                view?.playSvga(data)
            }

            override fun onError(exception: LocaleException) {
            }
        })
    }

    companion object {
        private val http = OkHttpClient()
    }
}
