package vchat.common.event

import vchat.common.entity.ChargeInfo

/** New charge info for the contact with this IM id. */
class UpdateChargeInfoEvent(val ryId: String, val chargeInfo: ChargeInfo)
