/*
 * Manages the local camera preview of the voice engine for the current user. bindLocalView places
 * an engine-created view in a container. startPreview and stopPreview change the engine preview on
 * background tasks through execute, and they share the previewing and previewSession fields.
 * stopPreview unbinds the view only after its task succeeds, while stopPreviewSync stops the
 * preview on the calling thread and posts the unbinding to AppHandler. Callers share one instance
 * through the lazy companion.
 */
package vchat.common.agora

import android.view.View
import android.view.ViewGroup
import com.kevin.core.app.AppHandler
import com.kevin.core.utils.LogUtil
import vchat.common.manager.UserManager
import vchat.common.mvp.IExec
import vchat.common.mvp.LocaleException
import vchat.common.mvp.execute

class LocalPreviewManager {
  private var localView: View? = null
  var previewing: Boolean = false
  /**
   * Holds the session id returned by startLocalPreview and goes back to -1000 whenever the preview
   * is stopped.
   */
  var previewSession: Int = -1000

  fun bindLocalView(localViewParent: ViewGroup) {
    // A container that already has any child counts as bound, so a repeated call creates no second
    // view.
    if (localViewParent.childCount > 0) {
      LogUtil.debug("rowan_localpreview","已经有了，返回")
      return
    }
    localView = VoiceEngineManager.getInstance().createLocalView(UserManager.getInstance().currentUser.userId.toLong())
    LogUtil.debug("rowan_localpreview","bindLocalView 0")
    localViewParent.removeAllViews()
    // Android's addView throws if the view already has a parent, so the view is first detached
    // from any earlier container.
    if(localView!!.parent != null) {
      LogUtil.debug("rowan_localpreview", "bindLocalView 1")
      (localView!!.parent as ViewGroup).removeView(localView)
    }
    LogUtil.debug("rowan_localpreview","bindLocalView 2")
    localViewParent.addView(localView)
  }

  fun unbindLocalView() {
    localView?.let {
      if(it.parent != null) {
        (it.parent as ViewGroup).removeView(localView)
      }
    }
    localView = null
  }

  fun startPreview(mirror: Boolean) {
    LogUtil.debug("rowan_localpreview","startPreview:$previewing  previewSession:$previewSession")
    execute(object : IExec<Long?> {
      override fun onError(e: LocaleException) {
        LogUtil.debug("rowan_localpreview", "start error:${e.message}")
      }

      override fun doInBackground(): Long? {
        // The previewing flag makes a second start a no-op while a session is running, so only one
        // session id is held at a time.
        if(!previewing) {
          previewSession = VoiceEngineManager.getInstance().startLocalPreview(mirror)
          previewing = true
        }
        return null
      }

      override fun onSuccess(r: Long?) {
        LogUtil.debug("rowan_localpreview", "start success :$previewSession")
      }

    }, LocalPreviewManager::class.java)
  }

  fun stopPreview() {
    LogUtil.debug("rowan_localpreview","stopPreview:$previewing  previewSession:$previewSession")
    execute(object : IExec<Long?> {
      override fun onError(e: LocaleException) {
        LogUtil.debug("rowan_localpreview", "stop error:${e.message}")
      }

      override fun doInBackground(): Long? {
        if(previewing) {
          VoiceEngineManager.getInstance().stopLocalPreview(previewSession)
          previewing = false
          previewSession = -1000
        }

        return null
      }

      override fun onSuccess(r: Long?) {
        LogUtil.debug("rowan_localpreview", "stop success :$previewSession")
        // The view is unbound only after the engine stop has returned without error.
        unbindLocalView()
      }

    }, LocalPreviewManager::class.java)
  }

  fun stopPreviewSync() {
    LogUtil.debug("rowan_localpreview","stopPreviewSync:$previewing  previewSession:$previewSession")
    if(previewing) {
      VoiceEngineManager.getInstance().stopLocalPreview(previewSession)
      previewing = false
      previewSession = -1000
    }
    // Stopping happens at once, but removing the view is posted through AppHandler, and any
    // exception it throws there is dropped.
    AppHandler.post(object : Runnable{
      override fun run() {
        try {
          unbindLocalView()
        }catch (e: Exception) {
        }
      }
    })
  }

  companion object {
    /**
     * SYNCHRONIZED lazy creates exactly one instance even when it is first reached from several
     * threads.
     */
    val instance: LocalPreviewManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocalPreviewManager() }
  }
}
