package vchat.common.mvp

import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val queues = ConcurrentHashMap<Class<*>, CoroutineDispatcher>()

/**
 * Runs the job off the main thread and reports on the main thread. Jobs with the same tag run one
 * after another, in the order given.
 */
fun <T> execute(exec: IExec<T>, tag: Class<*>) {
    run(exec, queues.getOrPut(tag) { Dispatchers.IO.limitedParallelism(1) })
}

/** Runs the job off the main thread, in no particular order with others, and reports on the main thread. */
fun <T> execute(exec: IExec<T>) {
    run(exec, Dispatchers.IO)
}

@Suppress("OPT_IN_USAGE")
private fun <T> run(exec: IExec<T>, dispatcher: CoroutineDispatcher) {
    GlobalScope.launch(Dispatchers.Main) {
        runOff(dispatcher) { exec.doInBackground() }.fold({ exec.onSuccess(it) }, { exec.onError(it as LocaleException) })
    }
}

/**
 * The work's result, run on the dispatcher; a failure comes back as a LocaleException. A
 * cancelled caller is cancelled, not told of a failure.
 */
internal suspend fun <T> runOff(dispatcher: CoroutineDispatcher, work: () -> T): Result<T> =
    try {
        Result.success(withContext(dispatcher) { work() })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e as? LocaleException ?: LocaleException(e))
    }
