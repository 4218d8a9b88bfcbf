// Stand-in: the model codec is not available here; it decodes nothing.
package com.jalmevia.LangAIKit.codec;

import java.io.IOException;

/** Stand-in for the hidden model codec step: always refuses, so the model load fails as a missing asset would. */
public final class ModelTransform {
    private ModelTransform() {}

    public static byte[] transform(byte[] bytes) throws IOException {
        throw new IOException("model codec not available");
    }
}
