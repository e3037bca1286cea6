/*
 * Immutable event payload that carries a single Long user id.
 */
package vchat.common.event

class RecentlyCallEvent(val userId: Long)
