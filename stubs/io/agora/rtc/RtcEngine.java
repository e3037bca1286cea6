/*
 * Stand-in for the Agora RTC engine (a device SDK that is not rebuilt): a plain in-process engine
 * that records the channel joined and left, the local audio and preview state, and reports to its
 * event handler at once on the caller's thread.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RtcEngine {

    private final IRtcEngineEventHandler handler;
    private String channel;
    private long localUid;
    private boolean localAudio = true;
    private boolean previewing;
    private final List<String> joinedChannels = new ArrayList<>();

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
        localUid = uid;
        joinedChannels.add(channelName);
        handler.onJoinChannelSuccess(channelName, uid, 0);
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) return 0;
        channel = null;
        handler.onLeaveChannel();
        return 0;
    }

    public synchronized int enableLocalAudio(boolean enabled) {
        localAudio = enabled;
        return 0;
    }

    public int setupLocalVideo(View view, long uid) {
        return 0;
    }

    public synchronized int startPreview() {
        previewing = true;
        return 0;
    }

    public synchronized int stopPreview() {
        previewing = false;
        return 0;
    }

    public synchronized String getChannel() {
        return channel;
    }

    public synchronized long getLocalUid() {
        return localUid;
    }

    public synchronized boolean isLocalAudioEnabled() {
        return localAudio;
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }

    /** Every channel joined so far, in order. */
    public synchronized List<String> getJoinedChannels() {
        return new ArrayList<>(joinedChannels);
    }

}
