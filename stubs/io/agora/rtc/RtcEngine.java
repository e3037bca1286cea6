/*
 * Stand-in for the Agora RTC engine (a device SDK that is not rebuilt): a plain in-process engine
 * that records the channel joined and left, and reports to its
 * event handler at once on the caller's thread.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

public class RtcEngine {

    private final IRtcEngineEventHandler handler;
    private String channel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Joins (leaving any earlier channel first); 0 on success, -2 for a missing channel name. */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, long uid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        if (channel != null) leaveChannel();
        channel = channelName;
        handler.onJoinChannelSuccess(channelName, uid, 0);
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) return 0;
        channel = null;
        handler.onLeaveChannel();
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    public int setupLocalVideo(View view, long uid) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public synchronized String getChannel() {
        return channel;
    }

}
