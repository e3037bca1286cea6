package vchat.common.picker

import vchat.common.mvp.ForegroundView

/**
 * Both folder callbacks take GalleryPickerContract.LocalMediaFolder values.
 */
public interface View : ForegroundView {

    public fun showFolder(folder: GalleryPickerContract.LocalMediaFolder)

    public fun showEmpty()

    public fun showFolders(folders: List<GalleryPickerContract.LocalMediaFolder>)
}
