/*
 * Builds the picker screen around one album loader presenter, which is attached in initView and
 * detached in onDestroy together with any other attached presenter. Once storage permission is
 * granted, loadAlbum asks the loader for media. showFolder, showEmpty and showFolders fill the
 * entry and folder lists that the grid and folder adapters read. A tap on an image tile goes
 * through onImagePicked to onPictureSelected, which does nothing until a subclass overrides it.
 * For a pick of several pictures, the slot array passed to setPicturePaths is kept as given:
 * addPicture writes into it, and setPicturePaths redraws the slot row and the picked count.
 */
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
import com.innotech.deercommon.basemvp.IBasePresenter
import com.innotech.deercommon.ui.EmptyView
import com.kevin.core.utils.DensityUtil
import java.io.File
import vchat.common.R
import vchat.common.helper.PermissionHelper
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundActivity

/**
 * The gallery picker screen: a grid of the current folder's media and, behind the folder name,
 * the list of the other folders, loaded by the album loader. Loading starts once storage
 * permission is granted; refusing it closes the screen with RESULT_CANCELED. A picker of several
 * pictures shows its slots (setPicturePaths) with the count picked and a next button below.
 */
abstract class AbsGalleryPickerActivity<P : ExecPresenter<*>> :
    ForegroundActivity<P>(), GalleryPickerContract.View {

    private lateinit var folderName: TextView
    private lateinit var grid: RecyclerView
    private lateinit var folderList: RecyclerView
    private lateinit var emptyView: EmptyView
    /**
     * The entries of the folder now shown. showFolder replaces them whole, and the grid adapter
     * reads them.
     */
    private val entries = ArrayList<GalleryPickerContract.GalleryPathEntry>()
    /**
     * The rows of the folder list, replaced whole by showFolders.
     */
    private val folders = ArrayList<GalleryPickerContract.LocalMediaFolder>()
    private val albumLoader = GalleryPickerPresenter()
    /**
     * Every presenter attached through attachPresenter, so that onDestroy can detach them all
     * together.
     */
    private val attached = ArrayList<IBasePresenter<*>>()
    /**
     * Empty until setPicturePaths is called. Until then, addPicture finds no slot and the slot row
     * has no items.
     */
    private var picturePaths = arrayOf<String?>()
    /**
     * slotList and pickedCount are set in initView, so setPicturePaths, setPickedCount and a
     * refreshing addPicture need initView to have run first.
     */
    private lateinit var slotList: RecyclerView
    private lateinit var pickedCount: TextView

    override fun getLayoutId(): Int = R.layout.activity_gallery_picker

    fun getAlbumLoader(): GalleryPickerContract.Presenter = albumLoader

    protected open fun initPresenter() {
        // initView calls this first, before any view lookup or permission request.
        attachPresenter(albumLoader)
    }

    /** Attaches a presenter to this screen until it is destroyed. */
    @Suppress("UNCHECKED_CAST")
    protected fun attachPresenter(presenter: IBasePresenter<*>) {
        (presenter as IBasePresenter<Any>).attach(this)
        // Kept here so that onDestroy can detach it.
        attached.add(presenter)
    }

    override fun onDestroy() {
        // The presenters are detached before the base class is torn down.
        attached.forEach { it.detach() }
        super.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) {
        initPresenter()
        slotList = requireViewById<RecyclerView>(R.id.slot_list)
        pickedCount = requireViewById<TextView>(R.id.picked_count)
        slotList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        slotList.adapter = SlotAdapter()
        folderName = requireViewById<TextView>(R.id.folder_name)
        grid = requireViewById<RecyclerView>(R.id.gallery_grid)
        folderList = requireViewById<RecyclerView>(R.id.folder_list)
        emptyView = requireViewById<EmptyView>(R.id.empty_view)
        emptyView.setHintText(getString(R.string.gallery_empty))

        // Three columns. EntryAdapter sizes each tile to a third of the grid's width to match.
        grid.layoutManager = GridLayoutManager(this, 3)
        grid.adapter = EntryAdapter()
        folderList.layoutManager = LinearLayoutManager(this)
        folderList.adapter = FolderAdapter()
        // The folder name toggles the list. A visible list is hidden; otherwise the loader is
        // asked for folders, and showFolders then makes the list visible.
        folderName.setOnClickListener {
            if (folderList.visibility == View.VISIBLE) {
                folderList.visibility = View.GONE
            } else {
                albumLoader.loadFolderList()
            }
        }

        val permissionHelper = PermissionHelper(this)
        // Nothing is loaded until the permission is granted.
        permissionHelper.setSuccessListener { loadAlbum() }
        permissionHelper.setFailListener { _, _, _ ->
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        permissionHelper.request(Manifest.permission_group.STORAGE)
    }

    /** Asks the album loader for the folders of the media this picker takes. */
    protected abstract fun loadAlbum()

    open fun onImagePicked(path: String, uri: Uri) {
        onPictureSelected(path)
    }

    protected open fun onPictureSelected(path: String) {}

    /** Where a photo taken with the camera is saved. */
    protected open fun createPhotoFile(): File = File(cacheDir, "${System.currentTimeMillis()}.png")

    protected open fun onBackClick() {
        finish()
    }

    override fun interceptBackPress(): Boolean {
        // Back is always taken here, and onBackClick decides what happens; by default the screen
        // just finishes.
        onBackClick()
        return true
    }

    /** Shows these slots (null while empty); picks fill this same array. */
    fun setPicturePaths(paths: Array<String?>) {
        // The array itself is kept rather than copied, so writes from addPicture land in the
        // caller's array too.
        picturePaths = paths
        requireViewById<View>(R.id.pick_bar).visibility = View.VISIBLE
        slotList.adapter?.notifyDataSetChanged()
        // Counts the filled slots. For example, [a, null, b] gives 2.
        setPickedCount(paths.count { it != null })
    }

    /** Puts the picture in the first empty slot, if there is one. */
    fun addPicture(path: String, refresh: Boolean) {
        // For example, slots [a, null, null] put the path at index 1. When every slot is full, the
        // path is not stored.
        val slot = picturePaths.indexOfFirst { it == null }
        if (slot >= 0) {
            picturePaths[slot] = path
            // Without refresh, the slot row and the count keep their old contents until the next
            // setPicturePaths.
            if (refresh) setPicturePaths(picturePaths)
        }
    }

    fun setPickedCount(count: Int) {
        // The picked count and the number of slots, for example 2 and 3.
        pickedCount.text = getString(R.string.gallery_picked_count, count, picturePaths.size)
    }

    fun setOnNextClickListener(listener: View.OnClickListener) {
        requireViewById<View>(R.id.pick_next).setOnClickListener(listener)
    }

    /** Runs the block once the permission is granted. */
    fun requestPermission(permission: String, granted: () -> Unit) {
        val helper = PermissionHelper(this)
        // Only a grant is handled here; a refusal runs nothing.
        helper.setSuccessListener { granted() }
        helper.request(permission)
    }

    override fun showFolder(folder: GalleryPickerContract.LocalMediaFolder) {
        folderName.text = folder.name
        // The entries are replaced whole, and the grid is shown in place of the empty view.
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
            // A third of the parent's width gives square tiles in three columns. Before the parent
            // is laid out its width is 0, so a fixed 120 dp height is used instead.
            val size = parent.width / 3
            val image = ImageView(parent.context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (size > 0) size else DensityUtil.dp2px(parent.context, 120f))
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            val image = holder.itemView as ImageView
            // Only image entries load a picture and get a click listener here.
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
            // The folder's name together with its media count.
            text.text = getString(R.string.gallery_folder, folder.name, folder.count)
            text.setOnClickListener {
                // The list is hidden before the loader is asked for that folder's entries.
                folderList.visibility = View.GONE
                albumLoader.selectFolder(folder.path)
            }
        }

        override fun getItemCount(): Int = folders.size
    }

    private inner class SlotAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val size = DensityUtil.dp2px(parent.context, 56f)
            val image = ImageView(parent.context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            image.setBackgroundResource(R.drawable.shape_default_gallery)
            // 56 dp squares spaced by an eighth of their size, which is 7 dp.
            image.layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { marginEnd = size / 8 }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            Glide.with(holder.itemView).load(picturePaths[position]).into(holder.itemView as ImageView)
        }

        override fun getItemCount(): Int = picturePaths.size
    }
}
