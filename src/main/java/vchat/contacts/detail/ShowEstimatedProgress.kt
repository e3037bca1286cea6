package vchat.contacts.detail

import vchat.contacts.detail.ContactsDetailEditContract.Item

/**
 * For example, estimatedSize 50 gives 10 + 45 = 55, and 100 gives exactly 100.
 */
private fun ContactsDetailEditPresenter.showEstimatedProgress(
    index: Int,
    estimatedSize: Int,
    item: Item,
) {
    // Upload percentage mapped onto the range after the initial 10
    item.progress = (10 + estimatedSize * 0.9).toInt()
    view?.updateItem(index, item)
}
