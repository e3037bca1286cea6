/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers: told the
 * size of the image a FaceImageView loaded, or why it failed.
 */
package com.kevin.core.imageloader;

public interface OnImageLoadedListener {

    void onLoaded(int width, int height);

    void onFailed(Throwable e);
}
