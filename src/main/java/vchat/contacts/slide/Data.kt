package vchat.contacts.slide

import androidx.lifecycle.MutableLiveData
import com.kevin.core.app.KlCore
import java.io.File

/** The photos for the slide being made, one slot per template image (null while empty): the picker fills them, the maker reads and replaces them. */
val picturePaths = MutableLiveData<Array<String?>>()

/** How many slots the picker has filled. */
val pickedCount = MutableLiveData<Int>()

/** A slot the maker hands back to the picker to fill again. */
val replacePositionData = MutableLiveData<Int>()

/** Where the files of the template with this id are kept. */
fun dataDirFor(id: String): File = File(KlCore.getAppContext().filesDir, "slide/$id")
