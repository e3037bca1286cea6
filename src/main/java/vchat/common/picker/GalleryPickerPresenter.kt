/*
 * Queries the external MediaStore for images and MP4 videos, turns each row into a gallery entry,
 * and groups entries into folders by their top-level directory under external storage.
 * loadMediaFolders first runs a quick limited query so a Recent folder shows early. It then runs a
 * full scan that rebuilds the shared folders cache under lock. selectFolder and loadFolderList
 * read that cache, and selectFolder records currentPath so loadFolderList can leave the open
 * folder out. The mode bit mask picks both the MIME types queried (1, 2, 4, 8) and the camera
 * tiles placed first in each folder (0x10, 0x20).
 */
package vchat.common.picker

import android.content.ContentUris
import android.database.Cursor
import android.os.Environment
import android.provider.MediaStore
import com.kevin.core.utils.GetTypeByHead
import com.kevin.core.utils.LogUtil
import java.io.File
import vchat.common.mvp.ExecPresenter
import vchat.common.picker.GalleryPickerContract.LocalMediaFolder

open class GalleryPickerPresenter : GalleryPickerContract.Presenter() {

    /**
     * Guards folders between the background work of loadMediaFolders, selectFolder and
     * loadFolderList.
     */
    private val lock = Any()

    /**
     * Cache of built folders keyed by directory absolute path; the Recent folder is stored under
     * the empty key.
     */
    private val folders = hashMapOf<String, LocalMediaFolder>()

    /**
     * Key of the folder last opened through selectFolder; empty means Recent, which
     * getListExceptKey treats specially.
     */
    private var currentPath: String = ""

    private val cameraImage by lazy { GalleryPickerContract.GalleryEntryCameraImage() }

    private val cameraVideo by lazy { GalleryPickerContract.GalleryEntryCameraVideo() }

    private fun createCursor(mode: Int, limit: Long?): Cursor? {
        val selectQuery = StringBuilder()
        val selectArgs = arrayListOf<String>()

        var needOr = false

        // Each mode bit adds MIME checks joined by OR, with one placeholder per argument; mode 3
        // gives "mime_type=? OR mime_type=? or mime_type=?" with args png, jpg, jpeg.
        if (mode and 1 != 0) {
            selectQuery.append("mime_type=?")
            selectArgs.add("image/png")
            needOr = true
        }
        if (mode and 2 != 0) {
            if (needOr) selectQuery.append(" OR ")
            selectQuery.append("mime_type=? or mime_type=?")
            selectArgs.add("image/jpg")
            selectArgs.add("image/jpeg")
            needOr = true
        }
        if (mode and 4 != 0) {
            if (needOr) selectQuery.append(" OR ")
            selectQuery.append("mime_type=?")
            selectArgs.add("image/gif")
            needOr = true
        }
        if (mode and 8 != 0) {
            if (needOr) selectQuery.append(" OR ")
            selectQuery.append("mime_type=?")
            selectArgs.add("video/mp4")
        }

        // The MIME checks are wrapped in parentheses so their ORs stay inside the AND with the
        // image-or-video media type check.
        val select = "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}" +
                " OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO})" +
                " AND ($selectQuery)"

        val sortOrder = StringBuilder()
        sortOrder.append(" ${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC ")
        // The LIMIT rides on the sort order string because the query call takes no separate limit;
        // newest modified rows come first, so a limit keeps the most recent ones.
        limit?.let {
            sortOrder.append(" LIMIT $it ")
        }
        val finalSortOrder = sortOrder.toString()

        LogUtil.log("jdoe", "$select   $finalSortOrder")

        return context.contentResolver.query(
                MediaStore.Files.getContentUri("external"),
                projectionColumns,
                select,
                selectArgs.toTypedArray(),
                finalSortOrder
        )
    }

    private fun createGalleryPathEntryFromCursor(mode: Int, cursor: Cursor, checkType: Boolean): GalleryPickerContract.GalleryPathEntry? {
        // Column indexes follow projectionColumns: 0 id, 1 MIME type, 2 file path, 3 duration.
        val id = cursor.getLong(0)
        val mimeType = cursor.getString(1)
        val path = cursor.getString(2)
        // Rows without a file path are dropped because entries and folder grouping are built from
        // the path.
        if (path.isNullOrEmpty()) {
            //no has path
            return null
        }
        val contentUri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)))
        // With checkType the file header is read through the content URI and must match the stored
        // MIME type, so a mislabeled file is skipped; any MIME type not listed here returns null.
        return when (mimeType) {
            "image/png" ->
                if (!checkType || GetTypeByHead.isPng(contentUri)) {
                    GalleryPickerContract.GalleryEntryImage(path, contentUri)
                } else {
                    null
                }
            "image/jpg", "image/jpeg" ->
                if (!checkType || GetTypeByHead.isJpg(contentUri)) {
                    GalleryPickerContract.GalleryEntryImage(path, contentUri)
                } else {
                    null
                }
            "image/gif" ->
                if (!checkType || GetTypeByHead.isGif(contentUri)) {
                    GalleryPickerContract.GalleryEntryImage(path, contentUri)
                } else {
                    null
                }
            "video/mp4" -> {
                val duration = if (cursor.isNull(3)) null else cursor.getLong(3)

                // Videos with a null or zero duration are dropped; otherwise the thumbnail is
                // looked up by video id, and a missing thumbnail row gives a null thumbPath rather
                // than dropping the video.
                if (duration != null && duration > 0) {
                    //查询第一帧作为缩略图
                    val thumbPath = context.contentResolver.query(
                            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                            arrayOf(MediaStore.Video.Thumbnails.DATA),
                            MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                            arrayOf(id.toString()),
                            null
                    )?.use {
                        //get thumb path
                        if (it.moveToFirst()) {
                            if (!it.isNull(0)) it.getString(0) else null
                        } else null
                    }
                    GalleryPickerContract.GalleryEntryVideo(thumbPath, path, contentUri, duration)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    /**
     * Returns the direct child of rootPath that contains the file. With root /sdcard,
     * /sdcard/DCIM/Camera/a.jpg gives /sdcard/DCIM. Paths outside the root, and files right in
     * the root, give their own parent directory.
     */
    private fun findTopDirUnderRoot(firstDir: File): File? {
        val path = firstDir.absolutePath
        if (!path.startsWith(rootPath) || firstDir.parent == rootPath) {
            return firstDir.parentFile
        }
        var topDir: File = firstDir
        // Each step moves to the parent directory, so the loop stops at the ancestor whose parent
        // is rootPath.
        while (topDir.parent != rootPath) {
            topDir = topDir.parentFile
        }
        return topDir
    }

    /**
     * Adds the entry to the folder of its top directory, creating that folder on first use;
     * parentFolders is the scratch map of one full scan, not the shared cache.
     */
    private fun groupIntoFolder(entry: GalleryPickerContract.GalleryPathEntry, parentFolders: HashMap<String, Folder>) {
        val file = findTopDirUnderRoot(File(entry.path))
        if (null != file) {
            if (entry.path.isEmpty()) {
                return
            }

            val parentFolder = parentFolders[file.absolutePath]
            val targetFolder = parentFolder
                    ?: Folder(file.name, file.absolutePath, ArrayList<GalleryPickerContract.GalleryPathEntry>()).also {
                        parentFolders[file.absolutePath] = it
                    }
            targetFolder.list.add(entry)
        }
    }

    private fun createRecentFolder(entries: MutableList<GalleryPickerContract.GalleryPathEntry>): Folder {
        // The empty path is the key Recent is cached under and the one getListExceptKey
        // recognizes.
        return Folder("Recent", "", entries)
    }

    /**
     * Camera tiles from bits 0x10 and 0x20 go before the entries, but the cover is the first real
     * entry and the count leaves the tiles out; with mode 0x33 and 5 entries the list holds 7
     * items and the count is 5.
     */
    private fun buildLocalMediaFolder(mode: Int, folder: Folder): LocalMediaFolder {
        val entries = folder.list
        val cover = if (entries.isNotEmpty()) entries[0] else null
        val result = arrayListOf<GalleryPickerContract.GalleryPathEntry>()
        if (mode and 0x10 != 0) {
            result.add(cameraImage)
        }
        if (mode and 0x20 != 0) {
            result.add(cameraVideo)
        }
        result.addAll(entries)

        return LocalMediaFolder(folder.name, folder.path, cover, entries.size, result)
    }

    /**
     * Returns every cached folder except the one under key, sorted by name, with Recent first
     * unless key is Recent itself; with key /sdcard/DCIM and folders Recent, /sdcard/DCIM and
     * /sdcard/Pictures, the result is Recent then Pictures.
     */
    private fun getListExceptKey(key: String): List<LocalMediaFolder> {
        val allExcepKey = arrayListOf<LocalMediaFolder>()
        var allEntry: LocalMediaFolder? = null
        folders.forEach {
            // The empty key marks Recent, held aside so it can lead the list instead of being
            // sorted by name.
            val value = if (it.key == "") {
                allEntry = it.value
                null
            } else if (key == it.key) {
                null
            } else {
                it.value
            }
            if (null != value) allExcepKey.add(value)
        }
        val all = allExcepKey.sortedBy { it.name }

        return arrayListOf<LocalMediaFolder>().apply {
            if (null != allEntry && key != "") {
                add(allEntry!!)
            }
            addAll(all)
        }
    }

    override fun selectFolder(path: String) {
        LogUtil.log("jdoe", path)
        execute(object : ExecPresenter.Exec<Pair<String, LocalMediaFolder?>>(false) {
            override fun doInBackground(): Pair<String, LocalMediaFolder?> {
                // Read under lock because the full scan in loadMediaFolders clears and refills the
                // cache on another thread.
                val folder = synchronized(lock) {
                    folders[path]
                }
                return path to folder
            }

            override fun onSuccess(result: Pair<String, LocalMediaFolder?>) {
                // currentPath changes even when no folder is cached for path, in which case
                // nothing is shown.
                currentPath = result.first
                LogUtil.log("jdoe", " $currentPath ${result.second}")
                result.second?.let {
                    view?.showFolder(it)
                }
            }
        })
    }

    override fun isFolderCacheEmpty(): Boolean {
        return folders.isEmpty()
    }

    override fun loadMediaFolders(mode: Int) {
        // First pass: at most FIRST_LIMIT newest rows, used only to show Recent early without
        // touching the cache.
        execute(object : ExecPresenter.Exec<LocalMediaFolder?>(true) {
            override fun doInBackground(): LocalMediaFolder? {
                val withTypeEntries = arrayListOf<GalleryPickerContract.GalleryPathEntry>()
                createCursor(mode, FIRST_LIMIT.toLong()).use {
                    while (it?.moveToNext() == true) {
                        createGalleryPathEntryFromCursor(mode, it, true)?.let {
                            withTypeEntries.add(it)
                        }
                    }
                }
                return buildLocalMediaFolder(mode, createRecentFolder(withTypeEntries))
            }

            override fun onSuccess(result: LocalMediaFolder?) {
                result?.let {
                    view?.showFolder(it)
                }
            }
        })

        // Second pass: scans every matching row, fills Recent with the first FIRST_LIMIT valid
        // entries and groups all valid entries by top directory.
        execute(object : ExecPresenter.Exec<LocalMediaFolder?>(false) {
            override fun doInBackground(): LocalMediaFolder? {
                val withTypeEntries = arrayListOf<GalleryPickerContract.GalleryPathEntry>()
                val startTime = System.currentTimeMillis()
                var count = 0

                val parentFolders = hashMapOf<String, Folder>()
                createCursor(mode, null)?.use {
                    LogUtil.log("jdoe", "time = ${System.currentTimeMillis() - startTime} Cursor=${it.count}")
                    while (it.moveToNext()) {
                        val entry = createGalleryPathEntryFromCursor(mode, it, true)
                        if (null != entry) {
                            count++
                            if (withTypeEntries.size < FIRST_LIMIT) {
                                withTypeEntries.add(entry)
                            }
                            groupIntoFolder(entry, parentFolders)
                        }
                    }
                }

                LogUtil.log("jdoe", "time = ${System.currentTimeMillis() - startTime} count=$count")

                // With no valid entry the cache keeps its old content and null is returned, so the
                // view only gets showEmpty.
                if (withTypeEntries.isEmpty()) {
                    return null
                }

                // Clearing and refilling happen in one locked block so readers never see a
                // half-built cache; folders with no entries are skipped.
                synchronized(lock) {
                    folders.clear()
                    parentFolders.forEach {
                        if (it.value.list.isEmpty()) return@forEach
                        folders[it.key] = buildLocalMediaFolder(mode, it.value)
                    }
                    return buildLocalMediaFolder(mode, createRecentFolder(withTypeEntries)).also {
                        folders[it.path] = it
                    }
                }
            }

            override fun onSuccess(result: LocalMediaFolder?) {
                // showEmpty is called on every completion of the full scan, before showFolder when
                // a folder follows.
                view?.showEmpty()
                result?.let {
                    view?.showFolder(it)
                }
            }
        })
    }

    override fun loadFolderList() {
        execute(object : ExecPresenter.Exec<List<LocalMediaFolder>>(false) {
            override fun doInBackground(): List<LocalMediaFolder> {
                LogUtil.log("jdoe", currentPath)
                // Leaves out the folder last opened through selectFolder.
                return synchronized(lock) {
                    getListExceptKey(currentPath)
                }
            }

            override fun onSuccess(result: List<LocalMediaFolder>) {
                view?.showFolders(result)
            }
        })
    }

    /**
     * Mutable scratch folder used while grouping; buildLocalMediaFolder turns it into the
     * LocalMediaFolder the view receives.
     */
    private data class Folder(
            val name: String,
            val path: String,
            val list: MutableList<GalleryPickerContract.GalleryPathEntry>
    )

    companion object {
        //首次添加到UI中最大数量
        private const val FIRST_LIMIT = 100

        /**
         * Order matters: createGalleryPathEntryFromCursor reads indexes 0 to 3 by position; DATA
         * appears again at index 4, which is not read by position.
         */
        private val projectionColumns = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DURATION,
                MediaStore.Files.FileColumns.DATA
        )

        /**
         * Root that findTopDirUnderRoot measures directories against, read once when the companion
         * loads.
         */
        private val rootPath = Environment.getExternalStorageDirectory().path
    }
}
