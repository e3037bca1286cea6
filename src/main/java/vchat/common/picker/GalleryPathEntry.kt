package vchat.common.picker

import android.net.Uri

/**
 * The uri argument is taken here but not kept; subclasses store their own.
 */
public abstract class GalleryPathEntry(path: String, uri: Uri) : GalleryPickerContract.IGalleryEntry {

    /**
     * Open so the data subclasses can override it with a constructor property.
     */
    public open val path: String = path
}
