/*
 * Marks an item as uploading with progress 1 and redraws its row.
 */
package vchat.contacts.detail

import vchat.contacts.detail.ContactsDetailEditContract.Item

private fun ContactsDetailEditPresenter.startItemUpload(index: Int, item: Item) {
    item.uploading = true
    item.progress = 1
    view?.updateItem(index, item)
}
