/*
 * Loads task info inside exec, logs its key to analytics, then delivers it to the view on the main
 * dispatcher.
 */
package vchat.common.task

import kotlinx.coroutines.withContext
import vchat.common.analytics.Analytics
import vchat.common.mvp.ExecPresenter

class TaskPresenter : TaskContract.Presenter() {

    fun fetchTask() {
        exec {
            val info = TaskCheckContract.getTaskInfo()
            Analytics.instance.logEventWithParams("501", mapOf("key" to info.key))
            withContext(ExecPresenter.mainDispatcher) {
                // Skipped when no view is attached.
                view?.onTaskLoaded(info)
            }
        }
    }
}
