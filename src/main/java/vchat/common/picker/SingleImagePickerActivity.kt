/*
 * Opens the gallery picker for one image and returns the pick as an activity result. Albums load
 * with mode 3, which in GalleryPickerPresenter's bit scheme queries PNG and JPG/JPEG with no
 * camera tiles. A pick sets RESULT_OK with path and content URI, then finishes; the companion
 * starts it and reads both extras back.
 */
package vchat.common.picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import vchat.common.mvp.ForegroundPresenter

class SingleImagePickerActivity : AbsGalleryPickerActivity<ForegroundPresenter<*>>() {

    override fun loadAlbum() {
        getAlbumLoader().loadMediaFolders(3)
    }

    override fun onImagePicked(path: String, uri: Uri) {
        super.onImagePicked(path, uri)
        Intent().apply {
            putExtra(
                "PATH",
                path
            )
            putExtra(
                "IMAGE_URI",
                uri
            )
        }.let {
            setResult(Activity.RESULT_OK, it)
        }
        finish()
    }

    companion object {

        /**
         * Throws when the extra is absent, so call it only on a RESULT_OK intent from this
         * activity.
         */
        fun getPath(intent: Intent): String {
            return intent.getStringExtra(
                "PATH"
            )!!
        }

        fun getImageUri(intent: Intent): Uri {
            return intent.getParcelableExtra(
                "IMAGE_URI"
            )!!
        }

        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(
                Intent(
                    context,
                    SingleImagePickerActivity::class.java
                ), requestCode
            )
        }
    }
}
