package vchat.common.picker

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.innotech.deercommon.ui.EmptyView
import com.kevin.core.utils.DensityUtil
import vchat.common.R
import vchat.common.helper.PermissionHelper
import vchat.common.mvp.ForegroundActivity
import vchat.common.mvp.ForegroundPresenter

/**
 * The gallery picker screen: a grid of the current folder's media and, behind the folder name,
 * the list of the other folders. Loading starts once storage permission is granted; refusing it
 * closes the screen with RESULT_CANCELED.
 */
abstract class AbsGalleryPickerActivity<P : ForegroundPresenter<*>> :
    ForegroundActivity<GalleryPickerContract.Presenter>(), GalleryPickerContract.View {

    private lateinit var folderName: TextView
    private lateinit var grid: RecyclerView
    private lateinit var folderList: RecyclerView
    private lateinit var emptyView: EmptyView
    private val entries = ArrayList<GalleryPickerContract.GalleryPathEntry>()
    private val folders = ArrayList<GalleryPickerContract.LocalMediaFolder>()

    override fun getLayoutId(): Int = R.layout.activity_gallery_picker

    override fun createPresenter(): GalleryPickerContract.Presenter = GalleryPickerPresenter()

    override fun initView(savedInstanceState: Bundle?) {
        folderName = requireViewById<TextView>(R.id.folder_name)
        grid = requireViewById<RecyclerView>(R.id.gallery_grid)
        folderList = requireViewById<RecyclerView>(R.id.folder_list)
        emptyView = requireViewById<EmptyView>(R.id.empty_view)
        emptyView.setHintText(getString(R.string.gallery_empty))

        grid.layoutManager = GridLayoutManager(this, 3)
        grid.adapter = EntryAdapter()
        folderList.layoutManager = LinearLayoutManager(this)
        folderList.adapter = FolderAdapter()
        folderName.setOnClickListener {
            if (folderList.visibility == View.VISIBLE) {
                folderList.visibility = View.GONE
            } else {
                presenter.loadFolderList()
            }
        }

        val permissionHelper = PermissionHelper(this)
        permissionHelper.setSuccessListener { startImageLoad() }
        permissionHelper.setFailListener { _, _, _ ->
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        permissionHelper.request(Manifest.permission_group.STORAGE)
    }

    /** Asks the presenter for the folders of the media this picker takes. */
    abstract fun startImageLoad()

    open fun onImagePicked(path: String, uri: Uri) {}

    override fun showFolder(folder: GalleryPickerContract.LocalMediaFolder) {
        folderName.text = folder.name
        entries.clear()
        entries.addAll(folder.list)
        grid.adapter?.notifyDataSetChanged()
        grid.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
    }

    override fun showEmpty() {
        grid.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }

    override fun showFolders(folders: List<GalleryPickerContract.LocalMediaFolder>) {
        this.folders.clear()
        this.folders.addAll(folders)
        folderList.adapter?.notifyDataSetChanged()
        folderList.visibility = View.VISIBLE
    }

    private inner class EntryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val size = parent.width / 3
            val image = ImageView(parent.context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (size > 0) size else DensityUtil.dp2px(parent.context, 120f))
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            val image = holder.itemView as ImageView
            if (entry is GalleryPickerContract.GalleryEntryImage) {
                Glide.with(image).load(entry.uri).into(image)
                image.setOnClickListener { onImagePicked(entry.path, entry.uri) }
            }
        }

        override fun getItemCount(): Int = entries.size
    }

    private inner class FolderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            val padding = DensityUtil.dp2px(parent.context, 16f)
            text.setPadding(padding, padding, padding, padding)
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val folder = folders[position]
            val text = holder.itemView as TextView
            text.text = getString(R.string.gallery_folder, folder.name, folder.count)
            text.setOnClickListener {
                folderList.visibility = View.GONE
                presenter.selectFolder(folder.path)
            }
        }

        override fun getItemCount(): Int = folders.size
    }
}
