package vchat.common.mvp

/**
 * An error of a background job, carrying the message to show the user.
 */
class LocaleException(cause: Throwable) : Exception(cause.message, cause)
