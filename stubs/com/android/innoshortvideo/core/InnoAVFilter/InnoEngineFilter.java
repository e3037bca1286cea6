/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A filter a session applies.
 */
package com.android.innoshortvideo.core.InnoAVFilter;

public abstract class InnoEngineFilter {

    /** Frees what the filter holds; nothing is held here. */
    public void release() {
    }
}
