/*
 * Redraws the row at index with the Item half of the pair.
 */
package vchat.contacts.detail

import kotlin.Pair
import vchat.contacts.detail.ContactsDetailEditContract.Item

private fun ContactsDetailEditPresenter.refreshItemUi(index: Int, item: Pair<String, Item>) {
    view?.updateItem(index, item.second)
}
