/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * Reads a clip's size and frames.
 */
package com.android.innoshortvideo.core.InnoAVInterface;

import android.graphics.Bitmap;

public interface IMediaBaseProcessSession {

    boolean setDataSource(String path);

    int getVideoWidth();

    int getVideoHeight();

    Bitmap getFrameAtTime(long timeUs, int width, int height, int option);

    void release();
}
