package vchat.common.manager

import android.os.Looper
import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.RestClient
import org.greenrobot.eventbus.EventBus
import vchat.common.mvp.IExec
import vchat.common.mvp.LocaleException
import vchat.common.mvp.execute

/**
 * The signed-in user's VIP state as the pay centre tells it. [refresh] reloads it (off the main
 * thread when called on it) and posts a [VipChangeEvent] when it has changed.
 */
class VipManager private constructor() {

    /** VIP or not, and until when (ms; 0 when not VIP). */
    class VipInfo {
        @SerializedName("vip")
        var isVip: Boolean = false

        @SerializedName("expire_time")
        var expireTime: Long = 0

        override fun equals(other: Any?) = other is VipInfo && other.isVip == isVip && other.expireTime == expireTime

        override fun hashCode() = isVip.hashCode() * 31 + expireTime.hashCode()
    }

    @Volatile
    var vipInfo: VipInfo? = null
        private set

    fun isVip(): Boolean = vipInfo?.isVip == true

    /** Blocking: the pay centre's current VIP state. */
    fun fetchVipInfo(): VipInfo =
        RestClient.builder().url("/xchat.paycenter/payCenterApi/getVipInfo").build(VipInfo::class.java).execute()
            ?: VipInfo()

    fun refresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            refreshSync()
            return
        }
        execute(object : IExec<Unit> {
            override fun doInBackground() = refreshSync()

            override fun onSuccess(result: Unit) {}

            override fun onError(exception: LocaleException) {}
        }, VipManager::class.java)
    }

    private fun refreshSync() {
        val fresh = fetchVipInfo()
        val old = vipInfo
        vipInfo = fresh
        if (old != fresh) {
            EventBus.getDefault().post(VipChangeEvent(fresh))
        }
    }

    companion object {
        private val INSTANCE = VipManager()

        @JvmStatic
        fun getInstance(): VipManager = INSTANCE
    }
}
