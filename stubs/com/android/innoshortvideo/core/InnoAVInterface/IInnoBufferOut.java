/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A picture handed out of a session.
 */
package com.android.innoshortvideo.core.InnoAVInterface;

import android.graphics.Bitmap;

public interface IInnoBufferOut {

    interface IImageProcessListener {
        void saveImage(Bitmap bitmap);
    }
}
