/*
 * Sets up the Inno SDK with the channel, channel id and current user id, points it at report
 * endpoints with JS reporting on, and later updates its value map on login.
 */
package vchat.common.util

import android.content.Context
import com.inno.innosdk.pb.InnoMain
import com.inno.innosdk.pb.Option
import com.kevin.core.utils.LogUtil
import vchat.common.manager.UserManager

fun initInno(context: Context) {
    val cf = ChannelUtil.getCid(context)
    val uf = UserManager.getInstance()
    val user_id = uf.user.userId.toString()
    InnoMain.setValueMap("ch", ChannelUtil.getChannel(context))
    InnoMain.setValueMap("member_id", user_id)
    val option = Option()
    option.fcUpload = false
    option.setbReportJSData(true)
    option.turl = "https://usr-api.innotechx.com"
    option.rurl = "https://show-api.innotechx.com"
    InnoMain.startInno(context, cf, option, object : InnoMain.CallBack {
        // The callback only logs the returned openid; the success flag and message are ignored.
        override fun getOpenid(openid: String?, isSucc: Int, msg: String?) {
            LogUtil.log("core_application", "inno callback => cid:$cf openid:$openid")
        }
    })
}


fun reportLogin(member_id: String) {
    val kvMap: MutableMap<String, Any> = HashMap()
    // Sent as an update to the value map first filled in initInno.
    kvMap["action"] = "login"
    kvMap["member_id"] = member_id
    InnoMain.changeValueMap(kvMap)
}
