/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A save's status: 4000 progress, 4001 done, -4001 failed.
 */
package com.android.innoshortvideo.core.InnoAVInterface;

public interface IInnoAVSessionListener {
    void onSessionStatus(int status, long value1, long value2);
}
