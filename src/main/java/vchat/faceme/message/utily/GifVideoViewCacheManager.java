package vchat.faceme.message.utily;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import vchat.faceme.message.widget.GifVideoView;

/**
 * Keeps the GIF video views of the message list (weakly), so that only one of them plays at a
 * time.
 */
public class GifVideoViewCacheManager {

    private static final Set<GifVideoView> VIEWS = Collections.newSetFromMap(new WeakHashMap<>());

    /** Remembers the view; registering it again changes nothing. */
    public static void register(GifVideoView view) {
        if (view != null) {
            VIEWS.add(view);
        }
    }

    /** Told by a view that starts playing: every other registered view stops. */
    public static void onPlay(GifVideoView playing) {
        for (GifVideoView view : VIEWS) {
            if (view != playing) {
                view.stop();
            }
        }
    }
}
