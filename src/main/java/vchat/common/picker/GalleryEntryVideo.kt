package vchat.common.picker

import android.net.Uri

/**
 * Thumbnail may be null; equality compares all four properties, including duration.
 */
public data class GalleryEntryVideo(
    val thumbnail: String?,
    override val path: String,
    val uri: Uri,
    val duration: Long,
) : GalleryPathEntry(path, uri) {

    // 1 marks a video entry
    override fun getMediaType(): Int = 1
}
