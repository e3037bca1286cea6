/*
 * Wraps the Unity Ads rewarded-video SDK behind BaseRewardAd's load and show calls. init stores
 * the placement and calls prepareAd, which either replays a ready callback or initializes the SDK.
 * The inner listener turns SDK callbacks for the placement in placementId into status, rewarded
 * and listener events. showAd shows at once when the SDK reports ready, retries once after a
 * second when status says ready but the SDK does not yet, and otherwise reports failure or
 * not-ready. release detaches the listener from the SDK.
 */
package vchat.common.ad.reward;

import android.app.Activity;
import android.content.Context;

import com.kevin.core.utils.LogUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.jetbrains.annotations.NotNull;

import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

public class UnityRewardAd extends BaseRewardAd {
    /**
     * Passed to UnityAds.initialize; false asks for live ads rather than test ads.
     */
    private Boolean testMode = false;
    /**
     * Default placement until init overwrites it; the finish, ready and start callbacks are
     * filtered against this value.
     */
    private String placementId = "rewardedVideo";

    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            LogUtil.log("app_had", "Error placementId:" + placementId);
            // The callback's own id arrives as s, so placementId here is this instance's field and
            // every SDK error marks this ad failed (status 2).
            if (placementId.equals(UnityRewardAd.this.placementId)) {
                rewarded = false;
                status = 2;
                LogUtil.log("app_had", "reward ad failed to show");
                if (listener != null) {
                    listener.onFailed(position);
                }
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState fState) {

            // The listener is registered with the SDK as a whole, so callbacks for other
            // placements fall through to the reset below.
            if (UnityRewardAd.this.placementId.equals(placementId)) {
                if (fState == UnityAds.FinishState.COMPLETED) {
                    reportReward(placementId);
                    rewarded = true;
                } else if (fState == UnityAds.FinishState.SKIPPED) {
                    rewarded = false;
                } else if (fState == UnityAds.FinishState.ERROR) {
                    // On ERROR the listener receives onFailed here and then onFinished with
                    // rewarded false.
                    updateStatus(rewardId, 0, "");
                    rewarded = false;
                    if (listener != null) {
                        listener.onFailed(position);
                    }
                }
                if (listener != null) {
                    listener.onFinished(rewarded, rewardId, position);
                }
            }
            // Cleared after every finish, for any placement, so a reward cannot carry over into
            // the next show.
            rewarded = false;
        }

        @Override
        public void onUnityAdsReady(String placementId) {

            if (UnityRewardAd.this.placementId.equals(placementId)) {
                // Status 1 is what lets showAd wait and retry when isReady briefly returns false.
                status = 1;
                LogUtil.log("app_had", "onUnityAdsReady =》 id:" + placementId);
                onAdReady();
                if (listener != null) {
                    listener.onLoaded(position);
                }
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {

            if (UnityRewardAd.this.placementId.equals(placementId)) {
                LogUtil.log("app_had", "onUnityAdsStart =》 id:" + placementId);
                rewarded = false;
                if (listener != null) {
                    listener.onStarted(position);
                }
            }

        }
    }


    final UnityAdsListener unityAdsListener = new UnityAdsListener();

    private void initUnityAds(Context context) {
        LogUtil.log("app_had", "mRewardId:" + rewardId);
        // Added before initialize so the listener is in place for the callbacks that
        // initialization produces; context must be an Activity or the cast throws.
        UnityAds.addListener(unityAdsListener);
        // rewardId is passed as the SDK's game id.
        UnityAds.initialize((Activity) context, rewardId, testMode);
        recordReward(rewardId);
    }

    private void prepareAd(Context context) {
        if (UnityAds.isReady(placementId)) {
            LogUtil.log("app_had", "placement id already ready");
            // Replays onUnityAdsReady directly so status becomes 1 and onLoaded fires without
            // waiting for a new SDK event.
            UnityAds.addListener(unityAdsListener);
            unityAdsListener.onUnityAdsReady(placementId);
        } else {
            initUnityAds(context);
        }
    }

    @Override
    public void release() {
        super.release();
        LogUtil.log("app_had", "release placement id:" + placementId);
        if (unityAdsListener != null)
            UnityAds.removeListener(unityAdsListener);
    }

    @Override
    public void init(Context context, String rewardId, String placementId) {
        super.init(context, rewardId, placementId);
        // Must be set before prepareAd, which checks readiness for this placement.
        this.placementId = placementId;
        prepareAd(context);
        LogUtil.log("app_had", "init placement id:" + rewardId);
    }

    public void doShow(Context context, int position) {
        LogUtil.log("app_had", "ad to show");
        // Does nothing if the ad is no longer ready; listener callbacks report the position field
        // set by showAd.
        if (UnityAds.isReady(placementId)) {
            reportShow(placementId);
            UnityAds.show((Activity) context, placementId);
        }
    }

    private void waitAndShow(Context context, int position) {
        LogUtil.log("app_had", "等1s再显示");
        RxTools2Kt.execute(new IExec<Boolean>() {
            @Override
            public Boolean doInBackground() throws Exception {
                // Gives the SDK one second to become ready; the returned value is ignored.
                Thread.sleep(1000);
                return false;
            }

            @Override
            public void onError(@NotNull LocaleException error) {
                LogUtil.log("app_had", "wait 出错了");
                error.printStackTrace();
            }

            @Override
            public void onSuccess(Boolean result) {
                // Only one retry: if the ad is still not ready, the caller gets onFailed with the
                // position saved by showAd.
                if (UnityAds.isReady(placementId)) {
                    doShow(context, position);
                } else {
                    if (listener != null) {
                        listener.onFailed(UnityRewardAd.this.position);
                    }
                }
            }
        });
    }

    // status: 0 not ready, 1 ready, 2 failed
    @Override
    public boolean showAd(Context context, int position) {
        // Saved first because every listener callback reports this field, not the argument.
        this.position = position;

        if (UnityAds.isReady(placementId)) {
            LogUtil.log("app_had", "ad to show");
            doShow(context, position);
            return true;
        } else if (!UnityAds.isReady(placementId) && status == 1) {
            waitAndShow(context, position);
        } else {
            LogUtil.log("app_had", "ad not show=> status:" + status);
            if (status == 2) {
                if(listener != null) listener.onFailed(this.position);
            } else if (status == 0) {
                if(listener != null) listener.onNotReady(this.position);
            }
        }
        // False also covers the delayed retry, whose outcome arrives only through listener
        // callbacks.
        return false;
    }

    @Override
    public void loadAd(Context context) {
        prepareAd(context);
    }
}
