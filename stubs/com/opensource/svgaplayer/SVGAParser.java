/*
 * Stand-in for the SVGA player library (com.opensource.svgaplayer, not served): "parses" the
 * downloaded bytes of an animation into an entity with a fixed frame count (45 frames at 15 fps,
 * three seconds); empty input is not an animation.
 */
package com.opensource.svgaplayer;

import android.content.Context;

public class SVGAParser {

    public static final int FRAMES = 45;
    public static final int FPS = 15;

    public SVGAParser(Context context) {
    }

    public SVGAVideoEntity parse(byte[] bytes, String cacheKey) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("no SVGA data for " + cacheKey);
        }
        return new SVGAVideoEntity(FRAMES, FPS);
    }
}
