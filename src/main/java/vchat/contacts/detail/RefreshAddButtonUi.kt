package vchat.contacts.detail

/**
 * With no attached view this does nothing; items is read fresh each call.
 */
private fun ContactsDetailEditPresenter.refreshAddButtonUi() {
    // Adding stays possible while fewer than 8 items exist
    view?.setAddEnabled(items.size < 8)
}
