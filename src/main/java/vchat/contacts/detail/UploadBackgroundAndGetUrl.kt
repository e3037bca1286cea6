/*
 * Uploads a background through UploadManager and returns the resulting URL, or null if nothing was
 * uploaded or the upload failed. Rising percentages are stored in progress and offered to channel
 * for a consumer. The channel is closed normally on completion or with the exception on failure,
 * which marks the end. A content URI takes priority over a file path.
 */
package vchat.contacts.detail

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.kevin.core.utils.LogUtil
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.Channel
import vchat.common.greendao.user.UserBg
import vchat.common.manager.UploadManager

private fun uploadBackgroundAndGetUrl(
    bg: UserBg,
    progress: Ref.IntRef,
    channel: Channel<Int>,
): String? {
    var url: String? = null
    try {
        val fileUri = bg.fileUri
        if (fileUri != null) {
            // Type 1 uploads with an .mp4 extension; any other type uses .jpg.
            val ext = if (bg.type == 1) ".mp4" else ".jpg"
            url = UploadManager.uploadUriWithProgress(
                fileUri,
                ext,
                callback = object : OSSProgressCallback<PutObjectRequest> {
                    override fun onProgress(
                        request: PutObjectRequest,
                        currentSize: Long,
                        totalSize: Long,
                    ) {
                        // Integer percent; for example, 512 of 2048 bytes gives 25.
                        val estimatedSize = currentSize * 100 / totalSize
                        // Only a higher percentage is sent, so repeated or lower callbacks send
                        // nothing.
                        if (estimatedSize > progress.element) {
                            progress.element = estimatedSize.toInt()
                            try {
                                // offer can throw once the channel is closed; the catch keeps that
                                // inside the callback.
                                channel.offer(progress.element)
                            } catch (e: Exception) {
                                LogUtil.e("devtag", "", e)
                            }
                        }
                    }
                })
        }
        // Runs only when no URI exists, so a URI upload is never followed by a file upload.
        if (bg.fileUri == null && bg.file != null) {
            // fallback
            url = UploadManager.uploadFileWithProgress(
                File(bg.file),
                callback = object : OSSProgressCallback<PutObjectRequest> {
                    override fun onProgress(
                        request: PutObjectRequest,
                        currentSize: Long,
                        totalSize: Long,
                    ) {
                        val estimatedSize = currentSize * 100 / totalSize
                        if (estimatedSize > progress.element) {
                            progress.element = estimatedSize.toInt()
                            try {
                                channel.offer(progress.element)
                            } catch (e: Exception) {
                                LogUtil.e("devtag", "", e)
                            }
                        }
                    }
                })
        }

        channel.close()
    } catch (e: Exception) {
        LogUtil.e("devtag", "", e)
        // Closing with the cause lets the receiver see the failure instead of a normal end.
        channel.close(e)
    }
    return url
}
