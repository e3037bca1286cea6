/*
 * Keeps one pending tick on a main-looper Handler and a count of remaining seconds. start() and
 * tick() repost every 1000 ms until the count reaches zero, and then finish() notifies the view if
 * one is attached.
 */
package vchat.common.presenter;

import android.os.Handler;
import android.os.Looper;

import vchat.common.mvp.ForegroundPresenter;

/**
 * Counts down whole seconds on the main thread and tells the view at zero. Starting again restarts
 * the count; detaching stops it.
 */
public class CountDownPresenter extends ForegroundPresenter<CountDownContract.View> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is held so that removeCallbacks can find the tick that was posted.
     */
    private final Runnable tick = this::tick;
    private int remaining;

    public void start(int seconds) {
        // Removing any pending tick first means a restart never leaves two ticks running. For
        // example, start(5) then start(3) finishes 3 seconds later.
        handler.removeCallbacks(tick);
        remaining = seconds;
        if (remaining <= 0) {
            finish();
        } else {
            handler.postDelayed(tick, 1000);
        }
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        remaining = 0;
    }

    @Override
    public void detach() {
        cancel();
        super.detach();
    }

    private void tick() {
        remaining--;
        if (remaining <= 0) {
            finish();
        } else {
            handler.postDelayed(tick, 1000);
        }
    }

    private void finish() {
        remaining = 0;
        if (view != null) {
            view.pauseLiveVideo();
        }
    }
}
