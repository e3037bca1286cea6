package vchat.common.mvp

import com.kevin.core.http.net.exception.RestException

/**
 * An error of a background job, carrying the message to show the user (and the server's code).
 */
class LocaleException(cause: Throwable) : Exception(cause.message, cause) {

    /** The server's code when the job failed on a server answer, else -1. */
    val code: Int
        get() = (cause as? RestException)?.code ?: -1

    /** Whether the user has already been told of it. */
    var isHandled: Boolean = false

    private var silent = false

    /** A silent error is not shown to the user. */
    fun isSilent(): Boolean = silent

    fun setSilent(silent: Boolean) {
        this.silent = silent
    }
}
