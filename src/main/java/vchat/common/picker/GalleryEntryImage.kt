package vchat.common.picker

import android.net.Uri

/**
 * Equality and hashing use path and uri, so one file yields equal entries.
 */
public data class GalleryEntryImage(
    override val path: String,
    public val uri: Uri,
) : GalleryPathEntry(path, uri) {

    // 0 marks an image entry
    override fun getMediaType(): Int = 0
}
