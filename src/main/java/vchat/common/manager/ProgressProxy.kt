package vchat.common.manager

import com.kevin.core.app.AppHandler

/**
 * Hands upload progress on to the main thread, dropping values that go backwards.
 */
class ProgressProxy(private val target: UploadManager.IProgress) : UploadManager.IProgress {

    private var last = -1f

    override fun onProgress(progress: Float) {
        synchronized(this) {
            if (progress < last) return
            last = progress
        }
        AppHandler.post(Runnable { target.onProgress(progress) })
    }
}
