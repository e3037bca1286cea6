/*
 * Holds process-wide state for the voice room currently entered: its id, which defaults to 0, and
 * its category, which stays null until set.
 */
package vchat.common.voice

// 当前进入房间的id
private var currentRoomId = 0L
fun getCurrentRoomId() = currentRoomId
fun setCurrentRoomId(roomId: Long) {
    currentRoomId = roomId
}

// 当前进入房间的分区
private var category: Int? = null
fun getCategory(): Int? {
    return category
}

fun setCategory(value: Int?) {
    category = value
}


val CATEGORY_MAP: HashMap<Int, Int> by lazy {
    HashMap<Int, Int>()
}
