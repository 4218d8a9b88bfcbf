package com.belraren.shortvideosdk.texture.impl.filter;

import android.opengl.GLES20;

/**
 * A filter that reads more than one texture: getSamplers() names each extra texture and the
 * sampler uniform it feeds; active() binds them to the texture units after unit 0.
 */
public abstract class BaseMultipleSamplerFilter extends BaseFilter {

    public BaseMultipleSamplerFilter(int width, int height, int[] textureId) {
        super(width, height, textureId);
    }

    public Sampler[] getSamplers() {
        return null;
    }

    @Override
    protected void active(int textureLocation, int texture, boolean useSelfFrameBuffer) {
        super.active(textureLocation, texture, useSelfFrameBuffer);
        Sampler[] samplers = getSamplers();
        if (samplers == null) {
            return;
        }
        for (int i = 0; i < samplers.length; i++) {
            samplers[i].bind(getProgram(), GLES20.GL_TEXTURE1 + i, i + 1);
        }
    }

    /** One extra input of the shader. */
    public abstract static class Sampler {
        protected final String name;

        protected Sampler(String name) {
            this.name = name;
        }

        abstract void bind(int program, int unit, int index);
    }

    /** A 2D texture; its id is read from the array when it is bound, so it may be set later. */
    public static class Texture extends Sampler {
        private final int[] textureId;

        public Texture(int[] textureId, String name) {
            super(name);
            this.textureId = textureId;
        }

        @Override
        void bind(int program, int unit, int index) {
            GLES20.glActiveTexture(unit);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), index);
        }
    }
}
