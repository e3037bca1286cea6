/*
 * Stand-in for the SVGA player library (com.opensource.svgaplayer, not served): a parsed animation
 * reduced to its frame count and frame rate, which give its duration.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final int frames;
    private final int fps;
    private final int size;

    public SVGAVideoEntity(int frames, int fps, int size) {
        this.frames = frames;
        this.fps = fps;
        this.size = size;
    }

    public int getFrames() {
        return frames;
    }

    public int getFPS() {
        return fps;
    }

    /** The number of bytes the animation was parsed from. */
    public int getSize() {
        return size;
    }

    /** Milliseconds one play takes. */
    public long getDuration() {
        return frames * 1000L / fps;
    }
}
