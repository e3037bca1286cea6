/*
 * Declares the single callback a view implements to display charge information.
 */
package vchat.video.contract;

import vchat.common.entity.ChargeInfo;

public interface FaceVideoContract$View {

    void showChargeInfo(ChargeInfo chargeInfo);
}
