package vchat.app;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.utils.LogUtil;
import com.liulishuo.filedownloader.FileDownloader;

import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

/**
 * The application: starts the core library, the HTTP client on the backend setting, the router,
 * AndroidUtilCode and the file downloader, then signs in, loads the server's configuration and
 * connects the IM as the signed-in user.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        KlCore.init(this);
        RestClient.init(getString(R.string.server_base_url));
        ARouter.init(this);
        Utils.init(this);
        FileDownloader.setup(this);
        RxTools2Kt.execute(new IExec<UserBase>() {
            @Override
            public UserBase doInBackground() throws Exception {
                UserBase user = UserManager.getInstance().signIn();
                ConfigManager.getInstance().load();
                return user;
            }

            @Override
            public void onSuccess(UserBase user) {
                RongyunUtily.getInstance().connect(user.ryId);
            }

            @Override
            public void onError(LocaleException exception) {
                LogUtil.log("App", "sign-in failed: " + exception.getMessage());
            }
        }, App.class);
    }
}
