/*
 * Lists the calls a night club presenter can make on its screen: loading, error and empty states,
 * plus showing product, club configuration and VIP information.
 */
package vchat.contacts.match.contract;

import vchat.common.entity.NightClubConfig;
import vchat.common.entity.ProductInfo;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

public interface NighClubContract$View extends ForegroundView{
    public void showLoading();
    public void showError();
    public void hideLoading();
    void showProductInfo(ProductInfo productInfo);
    void showNightClubConfig(NightClubConfig config);
    void showEmpty();
    void showVipInfo(VipManager.VipInfo vipInfo);
}
