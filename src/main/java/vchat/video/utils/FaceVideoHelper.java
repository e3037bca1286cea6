/*
 * Manages the views, timing and sharing for a video call screen. The layout methods move one video
 * view between a small corner window, full screen and a half-screen band. expandView stores the
 * view's position and translation in the four float fields, and a later layoutSmallWindow puts
 * them back. startTimer sets up a single five-second delay on a daemon scheduler; when it fires it
 * calls the registered TimerListener and then clears itself through stopTimer. Channel joining,
 * chronometer parsing and the screenshot sharing all read the held Activity, so release must be
 * called only after them.
 */
package vchat.video.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.kevin.core.utils.LogUtil;

import java.io.File;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import vchat.common.agora.VideoChatManager;
import vchat.common.manager.UserManager;
import vchat.common.util.BitmapUtils;
import vchat.video.R;

public class FaceVideoHelper {
    private Activity activity;
    /**
     * These are saved by expandView and reapplied by layoutSmallWindow. They start at zero, so the
     * first small layout adds no offset.
     */
    private   float viewX = 0f;
    private  float viewY = 0f;
    private  float viewTranslationX = 0f;
    private  float viewTranslationY = 0f;

    /**
     * If layoutSmallWindow is used, the activity must also implement View.OnTouchListener, because
     * it is cast to that type there.
     */
    public FaceVideoHelper(Activity activity) {
        this.activity = activity;
    }

    // Installs an empty VM policy, so file:// URIs can be handed to other apps
    public void setupStrictMode() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    public void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nulls both the scheduler and the task so the next startTimer builds fresh ones. Because of
     * the null checks, a second call does nothing.
     */
    public void stopTimer() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void release() {
        activity = null;
    }

    /**
     * Reads the chronometer text by its length. Seven characters are read as H:MM:SS, so "1:02:05"
     * gives 3600+120+5 = 3725. Five characters are read as MM:SS, so "02:05" gives 125. Any other
     * length, such as a two-digit hour, gives 0, and so does a parse failure caught below.
     */
    public int getElapsedSeconds(Chronometer chronometer) {
        try {
            int secs = 0;
            String time = chronometer.getText().toString();
            if (time.length() == 7) {
                String[] split = time.split(":");
                secs += Integer.parseInt(split[0]) * 3600;
                secs += Integer.parseInt(split[1]) * 60;
                secs += Integer.parseInt(split[2]);
            } else if (time.length() == 5) {
                String[] split = time.split(":");
                secs += Integer.parseInt(split[0]) * 60;
                secs += Integer.parseInt(split[1]);
            }
            return secs;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Both are created lazily by startTimer and cleared by stopTimer.
     */
    private ScheduledExecutorService scheduler;
    private TimerTask timerTask;

    public void startTimer() {
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(1,
                    new BasicThreadFactory.Builder().namingPattern("schedule-pool-%d").daemon(true).build());
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The listener is read when the task runs, so one set after startTimer is
                    // still called.
                    if (timerListener != null) {
                        timerListener.run();
                    }
                    stopTimer();
                }
            };
        }

        // Scheduling exceptions, such as a rejected task, are swallowed; in that case the listener
        // never fires.
        try {
            scheduler.schedule(timerTask, 5, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
    }

    private TimerListener timerListener;

    public void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public void bringViewsToFront(View... views) {
        for (View view : views) {
            view.bringToFront();
        }
    }


    /**
     * Pins the view to the parent's top-right corner at the given width and height, with margins
     * of 16dp on the right and 250dp on top. It routes touches to the activity and reapplies the
     * x, y and translation saved by expandView.
     */
    public void layoutSmallWindow(View textureView,int layoutSize, int px) {
        // 使用 RelativeLayout.LayoutParams
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
         layoutSize,px);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeLayoutParams.rightMargin = dpToPx(16);
        relativeLayoutParams.topMargin = dpToPx(250); // 或者根据需要调整顶部边距
        textureView.setPadding(0, 0, 0, 0);
        textureView.setOnTouchListener((View.OnTouchListener) activity);
        textureView.setLayoutParams(relativeLayoutParams);
        textureView.setX(viewX);
        textureView.setY(viewY);
        textureView.setTranslationX(viewTranslationX);
        textureView.setTranslationY(viewTranslationY);
        textureView.getParent().requestLayout();
    }

    /**
     * Converts dp to pixels for the activity's display and truncates the result. For example, at
     * density 2.0, 16dp gives 32px.
     */
    private  int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /**
     * The current position is saved first so layoutSmallWindow can restore the small window where
     * it was. The view then fills the parent (-1 is MATCH_PARENT), loses its touch listener and
     * has its offsets cleared.
     */
    public   void expandView(View textureView) {
        viewX = textureView.getX();
        viewY = textureView.getY();
        viewTranslationX = textureView.getTranslationX();
        viewTranslationY = textureView.getTranslationY();

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        relativeLayoutParams.rightMargin = 0;
        textureView.setPadding(0, 0, 0, 0);
        textureView.setOnTouchListener(null);
        textureView.setLayoutParams(relativeLayoutParams);
        textureView.setLeft(0);
        textureView.setTop(0);
        textureView.setTranslationX(0);
        textureView.setTranslationY(0);

        textureView.getParent().requestLayout();
    }


    /**
     * The view's params must already be RelativeLayout.LayoutParams because of the cast, and they
     * are changed in place. The view becomes full screen width and half screen height, so a
     * 1080x1920 screen gives 1080x960. It is aligned to the top when isAnchorLayout is true,
     * otherwise to the bottom.
     */
    public void layoutHalfScreen(View view, boolean isAnchorLayout) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
     // 使用 RelativeLayout.LayoutParams
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        relativeLayoutParams.height= (ScreenUtils.getScreenHeight() / 2);
        relativeLayoutParams.width= ( ScreenUtils.getScreenWidth());

        // Drops the corner rules left by layoutSmallWindow so they do not clash with the new top
        // or bottom alignment.
        relativeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeLayoutParams.topMargin =0;
        relativeLayoutParams.addRule(isAnchorLayout ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutParams.rightMargin = 0;
        view.setPadding(0, 0, 0, 0);
        view.setOnTouchListener(null);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setLayoutParams(relativeLayoutParams);
        view.getParent().requestLayout();
    }


    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }



    /**
     * A null or empty channel id finishes the activity instead of joining. Otherwise the call is
     * unmuted before joining, and the current user's id is cast to int and passed as the uid.
     */
    public void joinChannel(VideoChatManager videoChatManager,String channelId,boolean isRoomMicOpen) {
        if (!TextUtils.isEmpty(channelId)) {
            LogUtil.log("kevin_call", "join channel:" + channelId);
            videoChatManager.setMuted(false);
            /**Allows a user to join a channel.*/
            videoChatManager.joinChannel((String)null,channelId,"",(int)UserManager.getInstance().getCurrentUser().userId);
            if (UserManager.getInstance().getCurrentUser() != null) {
                String s = String.valueOf(UserManager.getInstance().getCurrentUser().userId);
            }
        } else {
            activity.finish();
        }
    }

    /**
     * Merges the watermark onto the source and then recycles both inputs, so callers must not use
     * them afterwards. The preview size is a quarter of the screen width plus 56dp for width and
     * 90dp for height. On a 1080px-wide screen at density 2 that gives 382x450. The preview is
     * shown on the UI thread and hidden again after five seconds.
     */
    public void showShareThumbnail(Bitmap source, Bitmap watermark, View screenShot) {
        Bitmap sourceBitmap = BitmapUtils.mergeBitmap(source, watermark, true);
        if (source != null && !source.isRecycled()) {
            source.recycle();
        }
        if (watermark != null && !watermark.isRecycled()) {
            watermark.recycle();
        }
        activity.runOnUiThread(() -> {
            ImageView img = screenShot.findViewById(R.id.iv_share);
            img.setImageBitmap(sourceBitmap);
            // A tap shares the merged bitmap, then recycles the bitmap shown in the image view and
            // hides the preview. Sharing has to come first because it needs the bitmap's pixels.
            screenShot.setOnClickListener(v -> {
                shareImage(sourceBitmap);
                Drawable drawable = img.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                screenShot.setVisibility(View.GONE);
            });
            ViewGroup.LayoutParams lp = screenShot.getLayoutParams();
            lp.width = (int) (dpToPx(56) + 0.25f * ScreenUtils.getScreenWidth());
            lp.height = (int) (dpToPx(90) + 0.25f * ScreenUtils.getScreenWidth());
            screenShot.setLayoutParams(lp);
            screenShot.setVisibility(View.VISIBLE);
            screenShot.postDelayed(() -> {
                screenShot.setVisibility(View.GONE);
            }, 5 * 1000);
        });
    }

    private void shareImage(Bitmap bitmap) {
        File shareFile = new File(Environment.getExternalStorageDirectory() + File.separator + "face", "share.png");
        if (!FileUtils.createOrExistsFile(shareFile)) {
            return;
        }
        ImageUtils.save(bitmap, shareFile, Bitmap.CompressFormat.PNG);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        Intent chooserIntent = Intent.createChooser(shareIntent, StringUtils.getString(R.string.video_share));
        activity.startActivity(chooserIntent);
    }

    /**
     * Runs on the scheduler's thread, not the UI thread, five seconds after startTimer.
     */
    public interface TimerListener {
        void run();
    }
}
