/*
 * Draws one texture onto a full-screen quad with the camera shaders, binding it to the texture
 * target given at construction (for camera frames this can be GL_TEXTURE_EXTERNAL_OES). It reuses
 * the program, vertex buffers and location cache that RenderFilter.init() creates, so init() must
 * run on the GL thread before draw(). Unlike RenderFilter.draw, it feeds two matrices and a crop
 * ratio. It also picks the flipped quad per call instead of from the recording flag, and it does
 * not call onPreDraw or onPostDraw.
 */
package com.belraren.shortvideosdk.egl.player.filter

import android.opengl.GLES20
import com.belraren.shortvideosdk.entity.EglContextHolder

class CameraPreviewFilter(private val textureTarget: Int)
    : RenderFilter(previewVertexShader, cameraFragmentShader) {

    /**
     * Both matrix arrays are read as 4x4 from offset 0, so each needs at least 16 floats.
     */
    fun draw(textureId: Int, mvpMatrix: FloatArray, stMatrix: FloatArray,cropRatio: Float,flipped: Boolean=false) {
        useProgram()
        GLES20.glUniformMatrix4fv(getLocation("uMVPMatrix"), 1, false, mvpMatrix,0)
        GLES20.glUniformMatrix4fv(getLocation("uSTMatrix"), 1, false, stMatrix,0)
        GLES20.glUniform1f(getLocation("uCRatio"),cropRatio)

        if(flipped){
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, flippedVertexBuffer)
        }else {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer)
        }

        GLES20.glEnableVertexAttribArray(getLocation("aPosition"))
        GLES20.glVertexAttribPointer(getLocation("aPosition"), RenderFilter.getPositionComponentCount(), GLES20.GL_FLOAT, false,
                RenderFilter.getStride(), RenderFilter.getPositionOffset())
        GLES20.glEnableVertexAttribArray(getLocation("aTextureCoord"))
        GLES20.glVertexAttribPointer(getLocation("aTextureCoord"), RenderFilter.getTextureComponentCount(), GLES20.GL_FLOAT, false,
                RenderFilter.getStride(), RenderFilter.getTextureOffset())

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
		GLES20.glBindTexture(textureTarget, textureId)
        GLES20.glUniform1i(getLocation(RenderFilter.defaultTextureUniform), 0)
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        GLES20.glDisableVertexAttribArray(getLocation("aPosition"))
        GLES20.glDisableVertexAttribArray(getLocation("aTextureCoord"))
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
		GLES20.glBindTexture(textureTarget, 0)
    }

    companion object {
        /**
         * Both sources load when the companion is first touched, so EglContextHolder must be ready
         * before this class is used.
         */
        private val previewVertexShader = EglContextHolder.get().loadAsset("shader/vertex_player_preview.glsl")
        private val cameraFragmentShader = EglContextHolder.get().loadAsset("shader/fragment_camera.glsl")
    }

}
