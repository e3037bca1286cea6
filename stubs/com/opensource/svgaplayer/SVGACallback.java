/*
 * Stand-in for the SVGA player library (com.opensource.svgaplayer, not served): told when a play
 * ends.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onFinished();
}
