/*
 * Stand-in for the maker's short-video SDK (com.android.innoshortvideo, not served), a renderer and a
 * camera device that are not rebuilt: written from the app's callers, with only the members they call.
 * A clip list played in the editor's preview.
 */
package com.android.innoshortvideo.core.InnoAVSource;

import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoMediaTypeDef;

import java.util.List;

public class InnoAVMediaFile {

    private final InnoAVClips output = new InnoAVClips();

    public InnoAVMediaFile(InnoMediaTypeDef.SourceType type) {
    }

    public InnoAVOutput getOutput() {
        return output;
    }

    public void init(List<InnoAVMediaClipInfo> clips) {
        output.set(clips);
    }

    public void start() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }
}
