/*
 * Drives the video-match screen: each method runs one job through the ExecPresenter execute or
 * executeExclusive helpers, doing the work in doInBackground and updating the view in onResult
 * when it is still attached. Matching and status calls go to the VideoMatchManager singleton,
 * preview calls to VoiceEngineManager, and the match record and VIP info are loaded in a chain. A
 * successful loadMatchRecord calls loadVipInfo, which stores the VIP info and then calls
 * refreshMatchStatus, so the status shown reflects that info.
 */
package vchat.video.presenter;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import org.jetbrains.annotations.NotNull;

import vchat.common.agora.VoiceEngineManager;
import vchat.common.entity.UserListBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.video.VideoMatchManager;
import vchat.video.contract.VideoMatchContract;

public class VideoMatchPresenter extends VideoMatchContract.Presenter {
    /**
     * Holds the id returned by the last startPreview, so a later stop can pass it back; it stays
     * -1 if stop runs before any start.
     */
    private int previewId = -1;

    public void matchUser(final int chooseGender) {
        executeExclusive(new ExecPresenter.Exec<Boolean>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                return VideoMatchManager.getInstance().match(chooseGender);
            }

            @Override
            protected void onResult(Boolean aBoolean) {
                if (isViewAttached()) {
                    view.onSuccess();
                }
            }

            @Override
            protected void onFailure(@NotNull LocaleException localeException) {
                // Error code 6024 is turned into onMatchError on the view; any other code goes to
                // the base class handler.
                if (localeException.getCode() == 6024) {
                    if (isViewAttached()) {
                        view.onMatchError();
                    }
                } else {
                    super.onFailure(localeException);
                }
            }
        });
    }

    public void startMatching() {
        execute(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected Boolean doInBackground() throws Exception {
                return VideoMatchManager.getInstance().startMatching();
            }

            @Override
            protected void onResult(Boolean aBoolean) {
                if (isViewAttached()) {
                    view.onMatchingStarted();
                }
            }
        });
    }

    public void refreshMatchStatus() {
        execute(new ExecPresenter.Exec<Boolean>(false) {
            @Override
            protected Boolean doInBackground() throws Exception {
                return VideoMatchManager.getInstance().refreshStatus();
            }

            @Override
            protected void onResult(Boolean aBoolean) {
                if (isViewAttached()) {
                    // The status is read from the manager after the refresh, not taken from the
                    // Boolean result.
                    view.showMatchStatus(VideoMatchManager.getInstance().getStatus());
                }
            }
        });
    }

    public void loadMatchRecord() {
        execute(new ExecPresenter.Exec<UserListBean>() {
            @Override
            protected UserListBean doInBackground() throws Exception {
                RestClientBuilder builder = RestClient.builder();
                builder.url("/xchat/user/userApi/GetVideoMatchRecord");
                return builder.build(UserListBean.class).execute();
            }

            @Override
            protected void onResult(UserListBean userListBean) {
                if (isViewAttached()) {
                    // Assumes the response is non-null, since getList is called on it directly.
                    view.showMatchRecord(userListBean.getList());
                    // Starts the VIP-info step only after the record is shown, and only while the
                    // view is attached.
                    loadVipInfo();
                }
            }

            @Override
            protected void onFailure(@NotNull LocaleException localeException) {
                super.onFailure(localeException);
                if (isViewAttached()) {
                    view.onMatchRecordFailed();
                }
            }
        });

    }

    public void loadVipInfo() {
        execute(new ExecPresenter.Exec<VipManager.VipInfo>(false) {
            @Override
            protected VipManager.VipInfo doInBackground() throws Exception {
                return VipManager.Companion.getInstance().fetchVipInfo();
            }

            @Override
            protected void onResult(VipManager.VipInfo vipInfo) {
                // Checks view for null rather than calling isViewAttached, then hands vipInfo to
                // the view and to VideoMatchManager.
                if (view != null) {
                    view.showVipInfo(vipInfo);
                    VideoMatchManager.getInstance().setVipInfo(vipInfo);
                    // Runs after setVipInfo, so the status refresh sees the new VIP info.
                    refreshMatchStatus();
                }
            }
        });

    }

    public void toggleLocalPreview(final boolean start, final boolean showLocal) {
        execute(new ExecPresenter.Exec<String>() {
            @Override
            protected String doInBackground() throws Exception {
                if (start) {
                    previewId = VoiceEngineManager.getInstance().startPreview();
                } else {
                    // Stops the preview whose id was saved by the last start.
                    VoiceEngineManager.getInstance().stopPreview(previewId);
                }
                // The empty string only marks that the job is done; onResult ignores it.
                return "";
            }

            @Override
            protected void onResult(String s) {
                if (isViewAttached()) {
                    // A view is created and bound only when starting with showLocal true;
                    // stopping, or starting with showLocal false, leaves the view untouched.
                    if (start && showLocal) {
                        view.onBindLocaleView(VoiceEngineManager.getInstance().createLocalView(getHost().getContext()));
                    }
                }
            }
        });
    }
}
