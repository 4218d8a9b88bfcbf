package org.tensorflow.lite;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;

/**
 * Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite, vendor build with
 * Options.setInputShape): the native interpreter can't run on this JVM. It keeps the model
 * buffer and answers each run with an output of the caller's output shape, filled with zeros.
 */
public final class Interpreter implements AutoCloseable {

    /** Stand-in for Interpreter.Options: keeps the values, which change nothing here. */
    public static class Options {
        int numThreads = -1;
        boolean useNNAPI;
        int[] inputShape;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Options setUseNNAPI(boolean useNNAPI) {
            this.useNNAPI = useNNAPI;
            return this;
        }

        public Options setInputShape(int width, int height, int channels) {
            this.inputShape = new int[]{1, height, width, channels};
            return this;
        }
    }

    private ByteBuffer model;
    private final Options options;

    public Interpreter(ByteBuffer model) {
        this(model, new Options());
    }

    public Interpreter(ByteBuffer model, Options options) {
        if (model == null) {
            throw new IllegalArgumentException("Model ByteBuffer should be non-null.");
        }
        this.model = model;
        this.options = options == null ? new Options() : options;
    }

    /** Fills output (an array or a buffer of the model's output shape) with zeros. */
    public void run(Object input, Object output) {
        if (model == null) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        if (input == null || output == null) {
            throw new IllegalArgumentException("Input and output must be non-null.");
        }
        clear(output);
    }

    public Long getLastNativeInferenceDurationNanoseconds() {
        return model == null ? null : 0L;
    }

    @Override
    public void close() {
        model = null;
    }

    private static void clear(Object output) {
        if (output instanceof ByteBuffer) {
            ByteBuffer buffer = (ByteBuffer) output;
            buffer.clear();
            while (buffer.hasRemaining()) {
                buffer.put((byte) 0);
            }
            buffer.rewind();
        } else if (output.getClass().isArray()) {
            int length = Array.getLength(output);
            for (int i = 0; i < length; i++) {
                Object item = Array.get(output, i);
                if (item != null && item.getClass().isArray()) {
                    clear(item);
                } else if (item instanceof Number) {
                    Array.set(output, i, zeroOf(output.getClass().getComponentType()));
                }
            }
        }
    }

    private static Object zeroOf(Class<?> type) {
        if (type == float.class) return 0f;
        if (type == byte.class) return (byte) 0;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        return (short) 0;
    }
}
