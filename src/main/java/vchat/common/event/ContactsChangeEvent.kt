package vchat.common.event

/** The contact list changed. */
class ContactsChangeEvent
