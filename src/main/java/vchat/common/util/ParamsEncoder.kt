/*
 * Encrypts a parameter string with a shared InnoSecureMain, created eagerly from the app context
 * and channel id, and returns the result as unwrapped Base64.
 */
package vchat.common.util

import android.util.Base64
import com.inno.innosecure.InnoSecureMain
import com.kevin.core.app.KlCore

class ParamsEncoder {

    companion object {
        private var main = InnoSecureMain(
            KlCore.getContext(),
            ChannelUtil.getCid(KlCore.getContext()),
            ""
        )

        fun getMain() = main

        /**
         * Replaces the shared instance used by every later encode call.
         */
        fun setMain(main: InnoSecureMain) {
            this.main = main
        }

        fun encode(params: String): String {
            if (getMain() == null) {
                setMain(
                    InnoSecureMain(
                        KlCore.getContext(),
                        ChannelUtil.getCid(KlCore.getContext()),
                        ""
                    )
                )
            }
            // NO_WRAP keeps the output on one line, without newline characters.
            return Base64.encodeToString(
                getMain().innoSecureEncodeV2(params),
                Base64.NO_WRAP
            )
        }
    }
}
