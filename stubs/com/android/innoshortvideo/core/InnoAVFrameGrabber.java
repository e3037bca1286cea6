/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * Reads nothing from a clip: any readable, non-empty file counts as a 540x960 video whose frames
 * are solid bitmaps of the asked size.
 */
package com.android.innoshortvideo.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.innoshortvideo.core.InnoAVInterface.IMediaBaseProcessSession;

import java.io.File;

class InnoAVFrameGrabber implements IMediaBaseProcessSession {

    private File file;

    @Override
    public boolean setDataSource(String path) {
        file = path == null ? null : new File(path);
        return file != null && file.canRead() && file.length() > 0;
    }

    @Override
    public int getVideoWidth() {
        return file != null && file.length() > 0 ? InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE.width : 0;
    }

    @Override
    public int getVideoHeight() {
        return file != null && file.length() > 0 ? InnoMediaTypeDef.EncodePresetLevel.PRESET_540P_FILE.height : 0;
    }

    @Override
    public Bitmap getFrameAtTime(long timeUs, int width, int height, int option) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(0x33, 0x66, 0x99));
        return frame;
    }

    @Override
    public void release() {
        file = null;
    }
}
