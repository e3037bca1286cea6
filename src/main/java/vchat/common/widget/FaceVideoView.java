/*
 * Shows a video inside a frame with a thumbnail cover and a repeating loading animation, driving
 * an InnoMediaPlayer that renders into an InnoVideoView. Callers set a URL and call prepare, and
 * playback starts once the player reports readiness, if shouldAutoPlay allows it.
 * setupPlayListener routes the player's numeric event codes to protected hooks, the loading view,
 * the cover and an optional IVideoPlayer listener. The paused and prepared flags are shared
 * between those callbacks and the public controls, and they gate resume and startPlay.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.LogUtil;

import sdk.android.innoplayer.playercore.InnoMediaPlayer;
import sdk.android.innoplayer.playercore.view.InnoVideoView;

import vchat.common.R;

public class FaceVideoView extends FrameLayout {


    FaceImageView cover;
    AppCompatImageView playButton;
    InnoVideoView videoView;
    LottieAnimationView loadingView;
    protected InnoMediaPlayer player;
    String videoUrl;
    protected String thumbnail;

    /**
     * paused is set only by pause on a playing player and is what lets resume act; prepared is set
     * only when the player reports readiness and is what lets startPlay act.
     */
    boolean paused = false;
    boolean stopped = false;
    boolean prepared = false;
    boolean autoPlay = true;

    IVideoPlayer videoPlayerListener = null;


    public FaceVideoView(@NonNull Context context) {
        this(context, null);
    }

    public FaceVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FaceVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_facevideo, this);
        cover = view.findViewById(R.id.thumbnail);
        playButton = view.findViewById(R.id.video_play_btn);
        videoView = view.findViewById(R.id.face_video_view);
        loadingView = view.findViewById(R.id.loading_view);

        videoView.setVisibility(VISIBLE);

        loadingView.setScale(0.5f);
        loadingView.setAnimation("pulltorefresh_animation.json");
        loadingView.setRepeatCount(LottieDrawable.INFINITE);

        // The player takes KlCore's context rather than this view's, and it is wired to videoView
        // after both get the same render mode.
        player = new InnoMediaPlayer(KlCore.getContext());
        player.enableHardwareDecode(false);
        // getRenderMode runs here during construction, before any subclass field initializers, so
        // an override must return its value without relying on subclass fields.
        videoView.setRenderMode(getRenderMode());
        videoView.setRender(getRenderMode());
        player.setPlayerView(videoView);
        setupPlayListener();
        playButton.setVisibility(GONE);
        videoView.setKeepScreenOn(true);
    }

    protected int getRenderMode() {
        return 0;
    }

    private void setupPlayListener() {
        player.setPlayListener((code, arg0, arg1) -> {

            switch (code) {
                case 2001:
                    // On this code the hook runs first, then the cover is hidden so the rendered
                    // video shows through, and onRenderStart is sent only after the loading view
                    // is hidden.
                    onFirstFrame();
                    cover.setVisibility(GONE);
                    LogUtil.debug("jdoe", "g");
                    if (isLoadingEnabled())
                        hideLoading();

                    if (videoPlayerListener != null)
                        videoPlayerListener.onRenderStart();
                    break;
                case 1001:
                    prepared = false;
                    if (isLoadingEnabled())
                        showLoading();
                    break;
                case 1002:
                    // The onPrepared hook runs while prepared is still false. Once prepared is
                    // set, autoplay calls startPlay, which proceeds only if the player is not
                    // already playing, and the external listener is told last.
                    onPrepared();
                    prepared = true;
                    if (isLoadingEnabled())
                        hideLoading();
                    if (shouldAutoPlay())
                        startPlay();

                    if (videoPlayerListener != null)
                        videoPlayerListener.onPrepared();
                    break;
                case 1003:
                    break;

                case 1006:
                    onPlayComplete();
                    if (videoPlayerListener != null)
                        videoPlayerListener.onComplete();
                    break;

                case 1009:
                    if (isLoadingEnabled())
                        showLoading();
                    break;
                case 1011:
                    if (isLoadingEnabled())
                        hideLoading();
                    break;

                case 3000:
                    LogUtil.info("video_player", "错误 code:" + code + " i1:" + arg0);
                    // stop runs before the onError hook, so a subclass handling the error already
                    // sees prepared as false and the loading view hidden.
                    stop();
                    onError(code, arg0, arg1);
                    break;
                case 1007:
                case 1008:
                case 1010:
                case 4002:
                    break;

            }


        });
    }

    private void showLoading() {
        loadingView.d();
        loadingView.setVisibility(VISIBLE);
    }

    private void hideLoading() {
        loadingView.a();
        loadingView.setVisibility(GONE);
    }

    protected void onError(int code, int i, int i1) {
        LogUtil.info("video_player", "onError");

    }

    protected void onPlayComplete() {

    }

    protected void onFirstFrame() {

    }

    protected void onPrepared() {

    }

    public boolean isLoadingEnabled() {
        return true;
    }

    protected boolean shouldAutoPlay() {
        return autoPlay;
    }


    public void release() {
        LogUtil.info("video_player", "destroy");
        if (player != null) {
            player.destroy();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        LogUtil.info("video_player", "pause");
        // Pausing a player that is not playing changes nothing, so a following resume also does
        // nothing because paused stays false.
        if (player.isPlaying()) {
            paused = true;
            stopped = false;
            player.pause();
        }
    }

    public void resume() {
        LogUtil.info("video_player", "resume");
        if (paused) {
            paused = false;
            player.resume();
        }
    }

    /**
     * prepare must follow setVideoUrl. It resets the flags, seeks to the start and sets looping
     * before asking the player to prepare, and readiness is then reported through the play
     * listener.
     */
    public void prepare(boolean loop) {
        LogUtil.info("video_player", "prepare:" + videoUrl);
        paused = false;
        prepared = false;
        stopped = false;
        player.setVideoPath(videoUrl);
        player.seekTo(0, 0);
        player.setLooping(loop);
        player.prepareForPlay();
    }

    public void startPlay() {
        LogUtil.info("video_player", "startPlay => isPlaying:" + player.isPlaying() + " isPrepared:" + prepared);
        if (!player.isPlaying() && prepared) {
            paused = false;
            stopped = false;
            player.startPlay();
        }
    }

    public void stop() {
        LogUtil.info("video_player", "stop");
        paused = false;
        stopped = true;
        prepared = false;
        player.stopPlay();
        // stop hides the loading view even when isLoadingEnabled returns false, unlike the player
        // callbacks, which check it first.
        hideLoading();
    }

    public void setAudioVolume(float volume) {
        player.setAudioVolume(volume);
    }


    public void mute(boolean mute) {
        LogUtil.info("video_player", "mute:" + mute);
        player.mute(mute);
    }

    public FaceImageView getCover() {
        return cover;
    }

    public SurfaceView getSurfaceView() {
        // getChildAt(0) gives null when videoView has no children, so null is returned both then
        // and when the first child is not a SurfaceView.
        View child = videoView.getChildAt(0);
        if (child instanceof SurfaceView) {
            return (SurfaceView) child;
        }
        return null;
    }

    public void showCover(String thumbnail) {
        // The cover becomes visible again here and stays visible until the player next reports its
        // first frame.
        setThumbnail(thumbnail);
        cover.setVisibility(View.VISIBLE);
    }

    public void setCoverDrawable(@DrawableRes int res) {
        cover.withScaleType(ImageView.ScaleType.CENTER_CROP).loadResource(res);
    }

    public void setVideoPlayerListener(IVideoPlayer videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        cover.withScaleType(ImageView.ScaleType.CENTER_CROP).loadUrl(thumbnail);
    }

    public interface IVideoPlayer {
        void onPrepared();

        void onComplete();

        void onRenderStart();
    }
}
