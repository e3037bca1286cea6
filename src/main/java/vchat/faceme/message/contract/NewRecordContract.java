package vchat.faceme.message.contract;

import vchat.common.mvp.ForegroundView;
import vchat.faceme.message.bean.EffectInfo;

/**
 * The new camera and its shooting tools, which the server gives.
 */
public interface NewRecordContract {

    interface View extends ForegroundView {
        void onEffectLoaded(EffectInfo effectInfo);
    }

    interface Presenter {
        void loadEffectInfo();
    }
}
