/*
 * Describes one slide template, read from JSON through Gson field names and passed between screens
 * as a Parcelable. Besides its six server fields, it derives a folder layout from dataDirFor(id):
 * a cache subfolder, a source subfolder and a downloaded archive file. The picker presenter
 * downloads into sourceFile, wipes sourceDir and unzips into it. The picker activity writes camera
 * photos into cacheDir. Equality and hashing cover all six fields.
 */
package vchat.contacts.slide

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.kevin.core.app.KlCore
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.MD5
import com.kevin.core.utils.ThreadChecker
import java.io.File

class Slide : Parcelable {

    @SerializedName("id")
    val id: Int
    @SerializedName("image_count")
    val imageCount: Int
    @SerializedName("name")
    val name: String
    @SerializedName("preview_video")
    val previewVideo: String
    @SerializedName("preview_image")
    val previewImage: String
    @SerializedName("source")
    val source: String

    private val dataDir: File
        get() = dataDirFor(id.toString())

    /**
     * Appends an OSS resize query to the preview image, converting a height of 96dp and a width of
     * 72dp to pixels for the current device.
     */
    fun getThumbnailUrl(): String {
        return ("$previewImage?x-oss-process=image/resize,h_" + DensityUtil.dp2px(
            KlCore.getAppContext(),
            96f
        ) + ",w_" + DensityUtil.dp2px(KlCore.getAppContext(), 72f))
    }

    val cacheDir: File
        get() = File(dataDir, "cache")

    /** Where the maker writes crops and exports, for every template. */
    val outputDir: File
        get() = dataDirFor("output")

    /**
     * Creates the folder when it is absent, so the presenter can unzip into it straight after
     * deleting it.
     */
    val sourceDir: File
        get() {
            val dir = File(dataDir, "source")
            if (!dir.exists()) dir.mkdirs()
            return dir
        }

    val sourceFile: File
        get() {
            ThreadChecker.check()
            // Because the name holds an MD5 of the source string, a changed source maps to a new
            // file, and a cached archive is reused only for the same source.
            return File(dataDir, "source_" + MD5.encode(source) + ".data")
        }

    constructor(
        id: Int,
        image_count: Int,
        name: String,
        preview_video: String,
        preview_image: String,
        source: String
    ) {
        this.id = id
        this.imageCount = image_count
        this.name = name
        this.previewVideo = preview_video
        this.previewImage = preview_image
        this.source = source
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing either side alone
     * scrambles the values.
     */
    constructor(source: Parcel) {
        id = source.readInt()
        imageCount = source.readInt()
        name = source.readString()
        previewVideo = source.readString()
        previewImage = source.readString()
        this.source = source.readString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as Slide
        if (id != other.id) return false
        if (imageCount != other.imageCount) return false
        if (name != other.name) return false
        if (previewVideo != other.previewVideo) return false
        if (previewImage != other.previewImage) return false
        if (source != other.source) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + imageCount
        result = 31 * result + name.hashCode()
        result = 31 * result + previewVideo.hashCode()
        result = 31 * result + previewImage.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    /**
     * Returns the default Object form, not the field values.
     */
    override fun toString(): String {
        return super.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(imageCount)
        dest.writeString(name)
        dest.writeString(previewVideo)
        dest.writeString(previewImage)
        dest.writeString(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Slide> = object : Parcelable.Creator<Slide> {
            override fun createFromParcel(source: Parcel): Slide {
                return Slide(source)
            }

            override fun newArray(size: Int): Array<Slide?> {
                return arrayOfNulls(size)
            }
        }
    }
}
