/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A session renders nothing: it keeps its source, preview and filters. A save writes a real file at
 * the asked path made from its source (a camera recording is written when it is stopped); every
 * status reaches the listener on the main thread: 4000 (progress: ms recorded, or 100 for an
 * export), then 4001 (done), or -4001 when the source is missing or unreadable.
 */
package com.android.innoshortvideo.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.innoshortvideo.core.InnoAVFilter.InnoEngineFilter;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoAVSessionListener;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoBufferOut;
import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVSource.InnoAVOutput;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVExportConfig;
import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InnoAVSession implements IInnoCommonSession {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long TICK_MS = 100;

    private final InnoMediaTypeDef.SessionType type;
    private final List<InnoEngineFilter> filters = new ArrayList<>();
    private InnoAVOutput source;
    private InnoMediaVideoView preview;
    /** The camera recording under way: its config, listener, start time and progress ticker. */
    private InnoAVExportConfig recordConfig;
    private IInnoAVSessionListener recordListener;
    private long recordStart;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recordListener != null) {
                recordListener.onSessionStatus(4000, SystemClock.uptimeMillis() - recordStart, 0);
                MAIN.postDelayed(this, TICK_MS);
            }
        }
    };

    InnoAVSession(InnoMediaTypeDef.SessionType type) {
        this.type = type;
    }

    /** The filters added and not removed, in the order added. */
    public synchronized List<InnoEngineFilter> getFilters() {
        return new ArrayList<>(filters);
    }

    public InnoMediaVideoView getPreview() {
        return preview;
    }

    @Override
    public void setDataSource(InnoAVOutput source) {
        this.source = source;
    }

    @Override
    public void setDataPreview(InnoMediaVideoView view) {
        preview = view;
    }

    @Override
    public synchronized void addFilter(InnoEngineFilter filter) {
        filters.add(filter);
    }

    @Override
    public synchronized void removeFilter(InnoEngineFilter filter) {
        filters.remove(filter);
    }

    @Override
    public void startToSave(InnoAVExportConfig config, IInnoAVSessionListener listener) {
        if (source == null) {
            MAIN.post(() -> listener.onSessionStatus(-4001, 0, 0));
        } else if (type == InnoMediaTypeDef.SessionType.CAMERA_RECORD) {
            stopSave();
            recordConfig = config;
            recordListener = listener;
            recordStart = SystemClock.uptimeMillis();
            MAIN.postDelayed(tick, TICK_MS);
        } else {
            InnoAVOutput input = source;
            new Thread(() -> {
                boolean written = write(input, config);
                MAIN.post(() -> {
                    if (written) {
                        listener.onSessionStatus(4000, 100, 0);
                        listener.onSessionStatus(4001, 100, 0);
                    } else {
                        listener.onSessionStatus(-4001, 0, 0);
                    }
                });
            }, "inno-export").start();
        }
    }

    /** Ends a camera recording: its file is written now, and 4001 (or -4001) follows. */
    @Override
    public void stopSave() {
        IInnoAVSessionListener listener = recordListener;
        if (listener == null) {
            return;
        }
        recordListener = null;
        MAIN.removeCallbacks(tick);
        int status = write(source, recordConfig) ? 4001 : -4001;
        long recorded = SystemClock.uptimeMillis() - recordStart;
        MAIN.post(() -> listener.onSessionStatus(status, recorded, 0));
    }

    private static boolean write(InnoAVOutput input, InnoAVExportConfig config) {
        try {
            File out = new File(config.getOutPath());
            File dir = out.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            input.writeTo(out, config);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** The camera's current frame. */
    @Override
    public void takePhoto(IInnoBufferOut.IImageProcessListener listener) {
        InnoAVOutput input = source;
        MAIN.post(() -> listener.saveImage(input.picture()));
    }

    /** The source's picture as the preview shows it. */
    @Override
    public void savePicture(IInnoBufferOut.IImageProcessListener listener) {
        takePhoto(listener);
    }

    @Override
    public void destroy() {
        recordListener = null;
        MAIN.removeCallbacks(tick);
        synchronized (InnoAVKitCore.SESSIONS) {
            InnoAVKitCore.SESSIONS.remove(this);
        }
    }
}
