package vchat.common.event

import vchat.common.entity.ChargeInfo

/** New charge info for the contact with this user id. */
class UserChargeInfoChangeEvent {
    var userId: Long = 0
    var chargeInfo: ChargeInfo? = null
}
