package vchat.common.manager

/**
 * A job the server has started; its result arrives later under this id.
 */
class TaskInfo(val taskId: Long)
