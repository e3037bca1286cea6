/*
 * Reward screen built on BaseRewardActivity: onCreate fills the result text, image and title from
 * intent extras, and openRewardPage opens an H5 page picked by the index extra, then finishes.
 */
package vchat.common.task

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.entity.GotRewardBean
import vchat.common.manager.ConfigManager
import vchat.common.manager.LocalH5Provider
import vchat.common.reward.BaseRewardActivity

class TaskRewardActivity : BaseRewardActivity() {

    override fun openRewardPage() {
        val index = intent.getIntExtra("index", -1)
        // Index 0 opens the game center, falling back to a default page with a tracked event when
        // no game-center URL is configured; any other index, including the missing default -1,
        // opens the task center.
        if (index == 0) {
            if (TextUtils.isEmpty(ConfigManager.getInstance().configInfo.h5.gameCenter)) {
                Analytics.getInstance().track("206")
                LocalH5Provider.getInstance().openDefaultPage(this, "", "")
            } else {
                LocalH5Provider.getInstance().openGameCenter(this, "", "6")
            }
        } else {
            LocalH5Provider.getInstance().openTaskCenter(this, "", "2")
        }
        finish()
    }

    override fun updateActionText() {
        mActionTextView.text = getString(R.string.task_dialog_reward_btn_179)
    }

    //是否没有要展示的结果
    override fun isResultEmpty(): Boolean {
        // A null intent, a missing extra and an empty string all count as empty.
        return  intent?.getStringExtra("res")?.let { it.length <=0 }?:true
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.getStringExtra("res")?.let {
            this.showResult(it)
        }
        (intent.getParcelableExtra<Parcelable>("got_reward") as? GotRewardBean)?.let{
            mRewardImageView.loadImage(it.show_url)
            mFirstTitle.text=it.show_message
        }
    }


}
