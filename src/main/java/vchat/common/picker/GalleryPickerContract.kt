package vchat.common.picker

import android.net.Uri
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface GalleryPickerContract {

    /**
     * Both folder callbacks take GalleryPickerContract.LocalMediaFolder values.
     */
    public interface View : ForegroundView {

        public fun showFolder(folder: GalleryPickerContract.LocalMediaFolder)

        public fun showEmpty()

        public fun showFolders(folders: List<GalleryPickerContract.LocalMediaFolder>)
    }

    interface IGalleryEntry {
        fun getMediaType(): Int
    }

    /**
     * The uri argument is taken here but not kept; subclasses store their own.
     */
    public abstract class GalleryPathEntry(path: String, uri: Uri) : GalleryPickerContract.IGalleryEntry {

        /**
         * Open so the data subclasses can override it with a constructor property.
         */
        public open val path: String = path
    }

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

    /** The tile that takes a photo with the camera. */
    class GalleryEntryCameraImage : GalleryPathEntry("", Uri.EMPTY) {
        override fun getMediaType(): Int = 2
    }

    /** The tile that records a video with the camera. */
    class GalleryEntryCameraVideo : GalleryPathEntry("", Uri.EMPTY) {
        override fun getMediaType(): Int = 3
    }

    /**
     * One folder of the picker: `count` media, shown as `list` (camera tiles first), `cover` the
     * newest.
     */
    class LocalMediaFolder(
        val name: String,
        val path: String,
        val cover: GalleryPathEntry?,
        val count: Int,
        val list: List<GalleryPathEntry>,
    )

    abstract class Presenter : ForegroundPresenter<View>() {

        abstract fun selectFolder(path: String)

        abstract fun isFolderCacheEmpty(): Boolean

        /** Mode bits: 1 png, 2 jpg/jpeg, 4 gif, 8 mp4, 0x10 camera-photo tile, 0x20 camera-video tile. */
        abstract fun loadMediaFolders(mode: Int)

        abstract fun loadFolderList()
    }
}
