/*
 * Uploads files, byte arrays, content Uris and log files to OSS object storage, and requests
 * avatar uploads and magic-face generation through RestClient. Each OSS upload first asks the
 * server for an upload token, which supplies the endpoint, bucket, object key and temporary STS
 * credentials. It then builds an OSSClient from that token and puts the object synchronously.
 * Failures from the OSS client become AliUploadException. Magic-face creation uploads or reuses a
 * face image, starts a server task, then blocks on a per-task lock held in taskMakers until a
 * result is stored in the task's maker or ten seconds pass.
 */
package vchat.common.manager

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.ImageUtils
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.exception.RestException
import com.kevin.core.rxtools.RxTools
import com.kevin.core.utils.LogUtil

import io.rong.imlib.MD5

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException

import vchat.common.entity.response.UploadImageResponse
import vchat.common.greendao.im.ImNtfMagicFace
import vchat.common.util.ImageUtil
import vchat.common.util.LogMonitor
import vchat.common.util.SavePathUtils
import vchat.common.util.UriUtil
import vchat.common.widget.CommonToast

object UploadManager {
    /**
     * Holds one maker per magic-face task id, and only while makeMagicFace is waiting on it; the
     * entry is removed in a finally block whether the wait ends normally or with an exception.
     * Being a ConcurrentHashMap, it can be read and written from threads other than the waiting
     * one.
     */
    private val taskMakers = ConcurrentHashMap<Long /* task_id */, ImNtfMagicFaceMaker>()

    /**
     * Pairs a task id with its own monitor object and the result slot that makeMagicFace reads
     * after its wait ends; a null imNtfMagicFace after the wait is treated as a timeout.
     */
    private data class ImNtfMagicFaceMaker(
        val task_id: Long,
        val lock: Any,
        var imNtfMagicFace: ImNtfMagicFace?
    )

    /**
     * In makeMagicFace it receives overall fractions between 0 and 1: up to 0.5 for the image
     * upload, 0.75 once the task is started, and 1 on success.
     */
    interface IProgress {
        fun onProgress(progress: Float)
    }

    /**
     * Downsamples large bitmaps, encodes them as JPEG at quality 100 and returns the bytes as a
     * Base64 string for uploadAvatar.
     */
    private fun bitmapToBase64(bitmap: Bitmap?): String {
        val bos = ByteArrayOutputStream()
        var len: Int
        // A null or already recycled bitmap is rejected before any size math touches it.
        if (bitmap == null || bitmap.isRecycled) {
            throw RuntimeException("图片有问题")
        }
        // Sample size is the smaller of the size in whole MiB and the longer side divided by 300.
        // For example, a 3000x4000 ARGB_8888 bitmap is 48,000,000 bytes, which gives 45 MiB, and
        // max(10, 13) = 13, so the sample size is 13.
        len = Math.min(
            bitmap.byteCount / 1024 / 1024,
            Math.max(bitmap.width / 300, bitmap.height / 300)
        )
        // Values of 0 or 1 keep the bitmap as it is, so small images are encoded at full
        // resolution.
        val compressed = if (len > 1) {
            ImageUtils.compressBySampleSize(bitmap, len, true)
        } else {
            bitmap
        }
        if (compressed == null) throw NullPointerException()
        compressed.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        // When no sampling happened, compressed is the caller's bitmap, so the caller's bitmap is
        // recycled here and must not be drawn afterwards.
        compressed.recycle()
        val bitmapBytes = bos.toByteArray()
        return EncodeUtils.base64Encode2String(bitmapBytes)
    }


    @Throws(IOException::class)
    private fun copyUriToTempFile(fileUri: Uri, fileNameSuffix: String): String {
        val cacheDir = File(SavePathUtils.getCachePath())
        if (!cacheDir.exists())
            cacheDir.mkdirs()
        // The name is the MD5 of scheme plus path with the suffix appended, so the same Uri always
        // maps to the same cache file. createNewFile leaves an existing file in place. The file
        // starts empty and the caller fills it.
        val tmp = File(cacheDir, MD5.encrypt(fileUri.scheme + fileUri.path) + fileNameSuffix)
        tmp.createNewFile()
        return tmp.absolutePath
    }


    @Throws(InterruptedException::class, TimeoutException::class)
    private fun makeMagicFace(
        templateId: Long,
        data: ByteArray?,
        url: String?,
        progress: IProgress?
    ): Pair<String, String> {

        // At least one source is required: raw image bytes to upload, or a face URL that already
        // exists.
        if (data == null && TextUtils.isEmpty(url)) {
            throw RuntimeException("这是要上传啥？")
        }

        val proxyProgress = if (progress != null) ProgressProxy(progress) else null

        // A given URL skips the upload and reports half progress at once. Otherwise the upload's
        // byte progress is scaled into the first half; for example, 512 of 1024 bytes reports
        // 0.25.
        val facePath = if (url != null) {
            proxyProgress?.onProgress(0.5f)
            url
        } else {
            uploadToOss(
                null,
                data,
                "face.jpg",
                false,
                object : OSSProgressCallback<PutObjectRequest> {
                    // 上传图片占整体进度的前一半
                    override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                        proxyProgress?.onProgress(currentSize.toFloat() / totalSize * 0.5f)
                    }
                },
                "default"
            )
        }

        // Starts the server-side generation task; the response only carries the task id, and the
        // finished face arrives later through the maker.
        val response = RestClient
            .builder()
            .url("/xchat/patch/patchApi/MagicFace")
            .param("template_id", templateId)
            .param("user_face_url", facePath)
            .build(TaskInfo::class.java)
            .request() as TaskInfo

        proxyProgress?.onProgress(0.75f)

        // The maker must be registered before waiting so that a result for this task id has
        // somewhere to be stored and a lock to notify.
        val maker = ImNtfMagicFaceMaker(response.taskId, Any(), null)
        taskMakers[response.taskId] = maker
        // 等待结果回填，最多 10 秒
        try {
            // The thread blocks for up to 10 seconds. It resumes early only if the maker's lock is
            // notified, and an interrupt surfaces as InterruptedException.
            synchronized(maker.lock) { (maker.lock as java.lang.Object).wait(10 * 1000.toLong()) }
        } finally {
            taskMakers.remove(response.taskId)
        }

        // If no face was stored by the time the wait ended, the wait counts as a timeout.
        val face = maker.imNtfMagicFace ?: throw TimeoutException()

        if (face.code != 0) {
            // Code 10010 is rethrown as a RestException carrying the server message, and every
            // other nonzero code becomes MagicFaceMakeException.
            if (face.code == 10010) {
                throw RestException(Throwable(), face.code, face.message)
            }
            throw MagicFaceMakeException(face.message)
        } else if (proxyProgress != null) {
            proxyProgress.onProgress(1f)
            try {
                // A short pause after reporting 1 before returning; an interrupt during it is
                // swallowed.
                Thread.sleep(100)
            } catch (ignore: Exception) {
            }
        }

        // The first value is the generated face URL, and the second is the URL of the source face
        // image, whether uploaded or passed in.
        return Pair(face.url, facePath)
    }

    /**
     * Core single-object upload used by most public methods. It takes either a file or bytes plus
     * objectName, derives the extension, fetches a token for that extension and OSS type, and puts
     * the object.
     */
    private fun uploadToOss(
        file: File?,
        bytes: ByteArray?,
        objectName: String?,
        returnPath: Boolean,
        callback: OSSProgressCallback<PutObjectRequest>?,
        ossType: String // 文件上传的类型，无特殊时为 default
    ): String {
        LogUtil.log(
            "jdoe",
            file?.absolutePath + " " + file?.length()
        )

        if (file == null && bytes == null) {
            throw RuntimeException("这是要上传啥？")
        }

        if (bytes != null && objectName == null) {
            throw RuntimeException("上传数据，麻烦带个名字xxx.xxx的")
        }

        // A file's own name takes precedence over objectName; the empty fallback cannot contain a
        // dot, so it fails the next check.
        val fullName = file?.name ?: objectName ?: ""

        if (!fullName.contains(".")) {
            throw RuntimeException("这是啥文件啊？")
        }

        // Only the text after the last dot is sent as file_type, for example "face.jpg" gives
        // "jpg" and "a.tar.gz" gives "gz".
        val ext = fullName.substring(fullName.lastIndexOf(".") + 1)

        val tokenInfo = RestClient.builder()
            .url("/xchat/upload/uploadApi/getUploadToken")
            .param("file_type", ext)
            .param("oss_type", ossType)
            .build(TokenInfo::class.java)
            .request() as TokenInfo

        // A new client is built for every upload, and its credential provider always returns the
        // token fetched just above, including its expiration.
        val oss = OSSClient(
            KlCore.getAppContext(),
            tokenInfo.endpoint,
            object : OSSStsTokenCredentialProvider(
                tokenInfo.accessKeyId,
                tokenInfo.accessKeySecret,
                tokenInfo.securityToken
            ) {
                override fun getFederationToken(): OSSFederationToken {
                    return OSSFederationToken(
                        tokenInfo.accessKeyId,
                        tokenInfo.accessKeySecret,
                        tokenInfo.securityToken,
                        tokenInfo.expiration
                    )
                }
            }
        )

        val request = if (file != null) {
            PutObjectRequest(tokenInfo.bucket, tokenInfo.objectKey, file.absolutePath)
        } else {
            PutObjectRequest(tokenInfo.bucket, tokenInfo.objectKey, bytes)
        }

        // A null callback leaves the request without progress reporting.
        request.setProgressCallback(callback)

        try {
            // putObject runs synchronously, so callers must not be on a thread that cannot block
            // on network I/O.
            oss.putObject(request)
        } catch (e: ClientException) {
            throw AliUploadException(e.message)
        } catch (e: ServiceException) {
            throw AliUploadException(e.message)
        }

        // returnPath selects the bare object key; otherwise the result is an http URL of the form
        // bucket.endpoint/objectKey.
        if (returnPath) {
            return tokenInfo.objectKey
        }
        return "http://" + tokenInfo.bucket + "." + tokenInfo.endpoint + "/" + tokenInfo.objectKey
    }

    /**
     * Same validation, token fetch and upload as uploadToOss, but it returns both the object key
     * and the http URL instead of choosing one.
     */
    private fun uploadToOssWithUrl(
            file: File?,
            bytes: ByteArray?,
            objectName: String?,
            callback: OSSProgressCallback<PutObjectRequest>?,
            ossType: String // 文件上传的类型，无特殊时为 default
    ): Pair<String, String> {
        LogUtil.log(
                "jdoe",
                file?.absolutePath + " " + file?.length()
        )

        if (file == null && bytes == null) {
            throw RuntimeException("这是要上传啥？")
        }

        if (bytes != null && objectName == null) {
            throw RuntimeException("上传数据，麻烦带个名字xxx.xxx的")
        }

        val fullName = file?.name ?: objectName ?: ""

        if (!fullName.contains(".")) {
            throw RuntimeException("这是啥文件啊？")
        }

        val ext = fullName.substring(fullName.lastIndexOf(".") + 1)

        val tokenInfo = RestClient.builder()
                .url("/xchat/upload/uploadApi/getUploadToken")
                .param("file_type", ext)
                .param("oss_type", ossType)
                .build(TokenInfo::class.java)
                .request() as TokenInfo

        val oss = OSSClient(
                KlCore.getAppContext(),
                tokenInfo.endpoint,
                object : OSSStsTokenCredentialProvider(
                        tokenInfo.accessKeyId,
                        tokenInfo.accessKeySecret,
                        tokenInfo.securityToken
                ) {
                    override fun getFederationToken(): OSSFederationToken {
                        return OSSFederationToken(
                                tokenInfo.accessKeyId,
                                tokenInfo.accessKeySecret,
                                tokenInfo.securityToken,
                                tokenInfo.expiration
                        )
                    }
                }
        )

        val request = if (file != null) {
            PutObjectRequest(tokenInfo.bucket, tokenInfo.objectKey, file.absolutePath)
        } else {
            PutObjectRequest(tokenInfo.bucket, tokenInfo.objectKey, bytes)
        }

        request.setProgressCallback(callback)

        try {
            oss.putObject(request)
        } catch (e: ClientException) {
            throw AliUploadException(e.message)
        } catch (e: ServiceException) {
            throw AliUploadException(e.message)
        }
        // The first value is the object key and the second is the http URL, in the order
        // documented on uploadFileWithUrlPair.
        return tokenInfo.objectKey to "http://" + tokenInfo.bucket + "." + tokenInfo.endpoint + "/" + tokenInfo.objectKey
    }


    @Throws(InterruptedException::class, TimeoutException::class)
    fun makeMagicFaceByUrl(templateId: Long, url: String, progress: IProgress?) : Pair<String, String> {
        return makeMagicFace(templateId, null, url, progress)
    }

    @Throws(InterruptedException::class, TimeoutException::class)
    fun makeMagicFaceByData(templateId: Long, data: ByteArray, progress: IProgress?) : Pair<String, String> {
        return makeMagicFace(templateId, data, null, progress)
    }

    //上传自定义的文件类型
    fun uploadBytes(data:ByteArray, name: String): String {
        return uploadToOss(null, data, name, false, null, "default")
    }

    /**
     * On Android Q and later the Uri content is copied into a cache file first and uploaded from
     * there. On older versions UriUtil resolves a filesystem path that is uploaded directly.
     */
    fun uploadUri(fileUri: Uri, fileNameSuffix: String): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var tmpFile: String? = null
            try {
                tmpFile = copyUriToTempFile(fileUri, fileNameSuffix)
                // 先把 Uri 内容复制到临时文件再上传
                ImageUtil.saveUriToFile(KlCore.getAppContext(), fileUri, tmpFile)
                LogUtil.log("asmith_upload", "copy:" + tmpFile)
                return UploadManager.uploadFile(File(tmpFile))
            } catch (e : IOException){
                LogUtil.log("asmith_upload", "error:" + e.message)
                if (tmpFile != null) {
                    File(tmpFile).delete()
                }
                throw RuntimeException(e.message)
            } finally {
                LogUtil.log("asmith_upload", "delete temp file")
                if (tmpFile != null) {
                    File(tmpFile).delete()
                }
            }
        } else {
            return  uploadFile(File(UriUtil.getPath(KlCore.getAppContext(), fileUri)))
        }
    }

    /**
     * Same flow as uploadUri, but the caller chooses the suffix, whether to get the object key or
     * the URL, and a progress callback.
     */
    fun uploadUriWithCallback(
        fileUri: Uri,
        fileNameSuffix: String = ".jpg",
        returnPath: Boolean = false,
        callback: OSSProgressCallback<PutObjectRequest>? = null
    ): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var tmpFile: String? = null
            try {
                tmpFile = copyUriToTempFile(fileUri, fileNameSuffix)
                // 先把 Uri 内容复制到临时文件再上传
                ImageUtil.saveUriToFile(KlCore.getAppContext(), fileUri, tmpFile)
                LogUtil.log("asmith_upload", "copy:" + tmpFile)
                return UploadManager.uploadToOss(File(tmpFile), null, null, returnPath, callback, "default")
            } catch (e : IOException) {
                LogUtil.log("asmith_upload", "error:" + e.message)
                if (tmpFile != null) {
                    File(tmpFile).delete()
                }
                throw RuntimeException(e.message)
            } finally {
                LogUtil.log("asmith_upload", "delete temp file")
                if (tmpFile != null) {
                    File(tmpFile).delete()
                }
            }
        } else {
            return UploadManager.uploadToOss(File(UriUtil.getPath(KlCore.getAppContext(), fileUri)), null, null, returnPath, callback, "default")
        }
    }

    fun uploadFile(file: File): String {
        return uploadToOss(file, null, null, false, null, "default")
    }

    /**
     * Unlike uploadFile, this returns the object key rather than a URL, and it passes the caller's
     * OSS type to the token request.
     */
    fun uploadFileToOssType(file: File, ossType: String): String {
        return uploadToOss(file, null, null, true, null, ossType)
    }

    /**
     * 上传文件
     * @param returnPath: 默认返回图片链接，如果需要返回云端路径，设置为true
     */
    fun uploadFileWithCallback(
        file: File,
        returnPath: Boolean = false,
        callback: OSSProgressCallback<PutObjectRequest>? = null
    ): String {
        return uploadToOss(file, null, null, returnPath, callback, "default")
    }

    /**
     * 上传文件 返回的是Pair<string, string>  <云端路径,图片链接地址>
     */
    fun uploadFileWithUrlPair(
        file: File
    ): Pair<String, String> {
        return uploadToOssWithUrl(file, null, null, null, "default")
    }

    /**
     * Sends the image inline as a Base64 form parameter to the avatar endpoint rather than through
     * OSS, and returns the server's parsed response.
     */
    fun uploadAvatar(bitmap: Bitmap, name: String): UploadImageResponse {
        val baseStr = bitmapToBase64(bitmap)

        return RestClient.builder()
            .url("/xchat/upload/uploadApi/UploadAvatar")
            .param("file_name", name)
            .paramWithFlag("file_base", baseStr, false)
            .build(UploadImageResponse::class.java)
            .request() as UploadImageResponse
    }

    fun uploadLog(): String {
        return uploadLogAs("log.zip")
    }

    /**
     * Uploads the LogUtil log file under the token's directory but with saveName as the file name.
     * The token is always requested with file_type zip and no oss_type.
     */
    fun uploadLogAs(saveName: String): String {
        val logFile = LogUtil.getLogFile()

        LogUtil.log("jdoe", logFile.absolutePath + " " + logFile.length())

        // Only the presence of a dot in the local name is checked; the extension sent is fixed.
        if (!logFile.name.contains(".")) {
            throw RuntimeException("这是啥文件啊？")
        }

        val ext = "zip"

        val tokenInfo = RestClient.builder()
            .url("/xchat/upload/uploadApi/getUploadToken")
            .param("file_type", ext)
            .build(TokenInfo::class.java)
            .request() as TokenInfo

        val oss = OSSClient(
            KlCore.getAppContext(),
            tokenInfo.endpoint,
            object : OSSStsTokenCredentialProvider(
                tokenInfo.accessKeyId,
                tokenInfo.accessKeySecret,
                tokenInfo.securityToken
            ) {
                override fun getFederationToken(): OSSFederationToken {
                    return OSSFederationToken(
                        tokenInfo.accessKeyId,
                        tokenInfo.accessKeySecret,
                        tokenInfo.securityToken,
                        tokenInfo.expiration
                    )
                }
            }
        )

        // 保留目录部分，文件名换成 saveName
        val filePath = tokenInfo.objectKey.replaceAfterLast("/", saveName)

        LogUtil.log("jdoe", filePath)

        val request: PutObjectRequest =
            PutObjectRequest(tokenInfo.bucket, filePath, logFile.absolutePath)

        try {
            oss.putObject(request)
        } catch (e: ClientException) {
            throw AliUploadException(e.message)
        } catch (se: ServiceException) {
            throw AliUploadException(se.message)
        }

        return "http://" + tokenInfo.bucket + "." + tokenInfo.endpoint + "/" + filePath

    }

    /**
     * Runs uploadLog through RxTools.newThreadWithError as its doInBackground step and reports the
     * outcome only with a toast; the URL is not passed back to the caller.
     */
    fun uploadLogWithSync() {
        RxTools.newThreadWithError(object : RxTools.IRxNewThreadWithError<String> {
            override fun onError(throwable: Throwable) {
                CommonToast.show("Upload Failed")
            }

            override fun onSuccess(o: String) {
                CommonToast.show("Upload Success")
            }

            override fun doInBackground(o: Any): String? {
                return uploadLog()
            }

        })
    }

    /**
     * Same flow as uploadLogAs but for the LogMonitor log file, named logfilename in the bucket.
     */
    fun uploadMonitorLog(logfilename: String): String {
        val logFile = LogMonitor.getInstance().getLogFile()

        LogUtil.log("jdoe", logFile.absolutePath + " " + logFile.length())

        if (!logFile.name.contains(".")) {
            throw RuntimeException("这是啥文件啊？")
        }

        val ext = "zip"

        val tokenInfo = RestClient.builder()
                .url("/xchat/upload/uploadApi/getUploadToken")
                .param("file_type", ext)
                .build(TokenInfo::class.java)
                .request() as TokenInfo

        val oss = OSSClient(
                KlCore.getAppContext(),
                tokenInfo.endpoint,
                object : OSSStsTokenCredentialProvider(
                        tokenInfo.accessKeyId,
                        tokenInfo.accessKeySecret,
                        tokenInfo.securityToken
                ) {
                    override fun getFederationToken(): OSSFederationToken {
                        return OSSFederationToken(
                                tokenInfo.accessKeyId,
                                tokenInfo.accessKeySecret,
                                tokenInfo.securityToken,
                                tokenInfo.expiration
                        )
                    }
                }
        )

        // 保留目录部分，文件名换成 logfilename
        val filePath = tokenInfo.objectKey.replaceAfterLast("/", logfilename)

        LogUtil.log("jdoe", filePath)

        val request: PutObjectRequest =
                PutObjectRequest(tokenInfo.bucket, filePath, logFile.absolutePath)

        try {
            oss.putObject(request)
        } catch (e: ClientException) {
            throw AliUploadException(e.message)
        } catch (se: ServiceException) {
            throw AliUploadException(se.message)
        }

        // The local log file is deleted only after putObject has succeeded, because any failure
        // above throws before this line.
        logFile.delete()

        return "http://" + tokenInfo.bucket + "." + tokenInfo.endpoint + "/" + filePath

    }

}
