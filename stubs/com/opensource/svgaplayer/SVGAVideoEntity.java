/*
 * Stand-in for the SVGA player library (com.opensource.svgaplayer, not served): a parsed animation
 * reduced to its frame count and frame rate, which give its duration.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final int frames;
    private final int fps;

    public SVGAVideoEntity(int frames, int fps) {
        this.frames = frames;
        this.fps = fps;
    }

    /** Milliseconds one play takes. */
    public long getDuration() {
        return frames * 1000L / fps;
    }
}
