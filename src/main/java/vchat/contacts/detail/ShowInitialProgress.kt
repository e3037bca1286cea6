/*
 * Sets an item's progress to 10 and redraws its row at index.
 */
package vchat.contacts.detail

import vchat.contacts.detail.ContactsDetailEditContract.Item

private fun ContactsDetailEditPresenter.showInitialProgress(
    index: Int,
    item: Item,
) {
    item.progress = 10
    view?.updateItem(index, item)
}
