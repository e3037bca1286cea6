/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * Sessions are made here; the live ones can be listed (a test reads their filters and outputs).
 */
package com.android.innoshortvideo.core;

import android.content.Context;

import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVInterface.IMediaBaseProcessSession;

import java.util.ArrayList;
import java.util.List;

public class InnoAVKitCore {

    static final List<InnoAVSession> SESSIONS = new ArrayList<>();

    public static IInnoCommonSession createAVSession(Context context, InnoMediaTypeDef.SessionType type) {
        InnoAVSession session = new InnoAVSession(type);
        synchronized (SESSIONS) {
            SESSIONS.add(session);
        }
        return session;
    }

    public static IMediaBaseProcessSession createAVBaseProcessSession() {
        return new InnoAVFrameGrabber();
    }

    /** The SDK's version, which the server matches its templates against. */
    public static String getVersion() {
        return "1.0";
    }

    /** The sessions made and not yet destroyed, oldest first. */
    public static List<InnoAVSession> getSessions() {
        synchronized (SESSIONS) {
            return new ArrayList<>(SESSIONS);
        }
    }
}
