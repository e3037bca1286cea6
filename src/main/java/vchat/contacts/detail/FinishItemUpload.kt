/*
 * Completes an item's upload: stores its background, ends uploading, sets progress 100 and redraws
 * the row.
 */
package vchat.contacts.detail

import kotlin.jvm.internal.Ref
import vchat.common.greendao.user.UserBg
import vchat.contacts.detail.ContactsDetailEditContract.Item

private fun ContactsDetailEditPresenter.finishItemUpload(
    index: Int,
    uploadId: Ref.ObjectRef<String?>,
    uploadUrl: String?,
    item: Item,
) {
    // With an id, type 1 keeps it; without one, type 0 repeats the URL.
    item.userBg =
        if (uploadId.element != null)
            UserBg(1, uploadId.element!!, uploadUrl)
        else UserBg(0, uploadUrl, uploadUrl)
    item.uploading = false
    item.progress = 100
    view?.updateItem(index, item)
}
