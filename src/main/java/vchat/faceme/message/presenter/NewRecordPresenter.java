/*
 * Fetches the shooting tools from the GetShootTools endpoint in the background, sending no
 * parameters, and hands a non-null result to the view's onEffectLoaded.
 */
package vchat.faceme.message.presenter;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import vchat.common.mvp.ForegroundPresenter;
import vchat.faceme.message.bean.EffectInfo;
import vchat.faceme.message.contract.NewRecordContract;

public class NewRecordPresenter extends ForegroundPresenter<NewRecordContract.View> implements NewRecordContract.Presenter {

    @Override
    public void loadEffectInfo() {
        execute(new Exec<EffectInfo>(false) {

            @Override
            protected EffectInfo doInBackground() throws Exception {
                RestClientBuilder restClient = RestClient.builder();
                restClient.url("/xchat/common/commonApi/GetShootTools");
                restClient.params(null);
                return restClient.build(EffectInfo.class).execute();
            }

            @Override
            protected void onSuccess(EffectInfo effectInfo) {
                // A null result is skipped, so the view never receives null.
                if(effectInfo != null) {
                    view.onEffectLoaded(effectInfo);
                }
            }
        });
    }
}
