package vchat.common.manager

/** The signed-in user's VIP state has changed; [vipInfo] is the new state. */
class VipChangeEvent(val vipInfo: VipManager.VipInfo)
