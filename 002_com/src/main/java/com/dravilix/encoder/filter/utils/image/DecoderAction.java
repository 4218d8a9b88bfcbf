/*
 * One callback that reports a boolean parse result together with a frame index.
 */
package com.dravilix.encoder.filter.utils.image;

public interface DecoderAction {
    public void parseOk(boolean parseOk, int frameIndex);
}
