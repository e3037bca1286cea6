/*
 * Stand-in for the Agora RTC SDK (a device SDK that is not rebuilt): the callbacks of the in-process
 * RtcEngine stand-in. Every method does nothing by default.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public void onJoinChannelSuccess(String channel, long uid, int elapsed) {
    }

    public void onLeaveChannel() {
    }

    public void onUserJoined(long uid, int elapsed) {
    }

    /** reason 0: the user left; 1: the user dropped offline. */
    public void onUserOffline(long uid, int reason) {
    }

    public void onConnectionLost() {
    }

    public void onFirstRemoteAudioFrame(long uid, int elapsed) {
    }
}
