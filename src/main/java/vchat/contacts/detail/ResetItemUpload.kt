/*
 * Returns an item to idle: not uploading, progress 0, URL cleared, row redrawn.
 */
package vchat.contacts.detail

import vchat.contacts.detail.ContactsDetailEditContract.Item

private fun ContactsDetailEditPresenter.resetItemUpload(index: Int, item: Item) {
    item.uploading = false
    item.progress = 0
    item.url = null
    view?.updateItem(index, item)
}
