/*
 * Base class for the player's shader passes. It compiles a vertex and fragment shader pair into a
 * GL program, uploads two interleaved quads (normal and vertically mirrored) as vertex buffers,
 * and draws a texture through them. init() creates every GL object and must come before setSize(),
 * draw() and getLocation(); release() deletes them and can be called more than once. draw() binds
 * state, then calls onPreDraw() so subclasses can set their own uniforms, issues the draw, calls
 * onPostDraw() and unbinds. Separately it keeps a list of time sections tagged with filterIndex.
 */
package com.belraren.shortvideosdk.egl.player.filter

import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Log
import com.belraren.shortvideosdk.egl.helper.GlProgramHelper
import com.belraren.shortvideosdk.egl.player.RenderTarget
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.EglContextHolder
import com.belraren.shortvideosdk.utils.FilterIndex
import com.belraren.shortvideosdk.utils.TimeSection
import kotlin.math.absoluteValue

open class RenderFilter {

	companion object {
		val defaultTextureUniform = "uTexture"
		val defaultVertexShader = EglContextHolder.get().loadAsset("shader/vertex_normal.glsl")
		val defaultFragmentShader = EglContextHolder.get().loadAsset("shader/fragment_normal.glsl")
		val defaultTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES


		private const val BYTES_PER_FLOAT = 4
		private const val POSITION_COMPONENT_COUNT = 3
		private const val TEXTURE_COMPONENT_COUNT = 2
		/**
		 * Each vertex holds 3 position floats and 2 texture floats: (3 + 2) * 4 = 20 bytes between
		 * vertices.
		 */
		private const val STRIDE = (
										   POSITION_COMPONENT_COUNT + TEXTURE_COMPONENT_COUNT) * BYTES_PER_FLOAT

		private const val POSITION_OFFSET = 0
		/**
		 * Texture coordinates follow the position: 0 + 3 * 4 = 12 bytes into each vertex.
		 */
		private const val TEXTURE_OFFSET = POSITION_OFFSET + POSITION_COMPONENT_COUNT * BYTES_PER_FLOAT

		@JvmStatic
		fun getPositionOffset(): Int = POSITION_OFFSET

		@JvmStatic
		fun getPositionComponentCount(): Int = POSITION_COMPONENT_COUNT

		@JvmStatic
		fun getTextureOffset(): Int = TEXTURE_OFFSET

		@JvmStatic
		fun getTextureComponentCount(): Int = TEXTURE_COMPONENT_COUNT

		@JvmStatic
		fun getStride(): Int = STRIDE

		/**
		 * Four vertices in triangle-strip order (top-left, top-right, bottom-left, bottom-right),
		 * matching the count of 4 passed to glDrawArrays.
		 */
		private val normalVertexData = floatArrayOf(
				// Position, texCoord
				-1f, 1f, 0f, 0f, 1f,
				1f, 1f, 0f, 1f, 1f,
				-1f, -1f, 0f, 0f, 0f,
				1f, -1f, 0f, 1f, 0f
		)

		// Same quad with the positions mirrored vertically, used while recording
		private val flippedVertexData = floatArrayOf(
				-1f, -1f, 0f, 0f, 1f,
				1f, -1f, 0f, 1f, 1f,
				-1f, 1f, 0f, 0f, 0f,
				1f, 1f, 0f, 1f, 0f)
	}

	private var vertexShaderSource: String
	private var fragmentShaderSource: String

	/**
	 * Start of the current section; recordTimeSection pairs it with the end time it receives.
	 */
	private var startPts:Long = 0

	private var programHandle: Int = 0
	private var vertexShaderHandle: Int = 0
	private var fragmentShaderHandle: Int = 0

	protected var vertexBuffer: Int = 0
	protected var flippedVertexBuffer: Int = 0

	private var recording:Boolean = false

	protected var width:Int = 0
	protected var height:Int = 0

	private var drawerOrNull: RenderTarget? = null
	/**
	 * Throws NullPointerException until init() has created the RenderTarget.
	 */
	val drawer: RenderTarget
		get() = drawerOrNull!!

	/**
	 * Keyed by attribute or uniform name. It is cleared on release because a location is only
	 * valid for the program it came from.
	 */
	private val attribLocationCache =  HashMap<String,Int>()


	/**
	 * recording decides which of the two vertex buffers draw() binds.
	 */
	constructor(recording: Boolean = false) : this(defaultVertexShader, defaultFragmentShader) {
		this.recording = recording
	}

	/**
	 * Only stores the sources; no GL call is made until init().
	 */
	constructor(vertexShaderSource: String, fragmentShaderSource: String) {
		this.vertexShaderSource = vertexShaderSource
		this.fragmentShaderSource = fragmentShaderSource
	}

	var filterIndex: FilterIndex = FilterIndex.NONE
		set(value) {
			field = value
		}
	val timeSections = ArrayList<TimeSection>()

	/**
	 * Does nothing when the list is empty.
	 */
	fun removeLastTimeSection(){
		if(timeSections.size>0){
			timeSections.removeAt(timeSections.size-1)
		}
	}

	/**
	 * Calling release() first lets init() be repeated without leaking the old program and buffers.
	 * On the first call every handle is 0, which the glDelete calls ignore.
	 */
	open fun init() {
		release()
		vertexShaderHandle = GlProgramHelper.makeGlHandle(vertexShaderSource, GLES20.GL_VERTEX_SHADER)
		fragmentShaderHandle = GlProgramHelper.makeGlHandle(fragmentShaderSource, GLES20.GL_FRAGMENT_SHADER)
		programHandle = GlProgramHelper.makeProgram(vertexShaderHandle, fragmentShaderHandle)

		// Both buffers are created: draw() picks one by the recording flag, and a subclass may bind
		// the other (CameraPreviewFilter's flipped draw).
		flippedVertexBuffer = GlProgramHelper.createVertexBuffer(flippedVertexData)
		vertexBuffer = GlProgramHelper.createVertexBuffer(normalVertexData)

		drawerOrNull = RenderTarget()

		isInitialized = true
	}

	open fun onPreDraw(){}

	open fun onPostDraw(){}

	protected fun useProgram() {
		GLES20.glUseProgram(programHandle)
	}

	/**
	 * Needs init() to have run, since it reads drawer.
	 */
	fun setSize(width: Int, height: Int) {
		this.width = width
		this.height = height
		drawer.setSize(width, height)
	}

	fun setStartPts(time:Long){
		this.startPts = time
	}

	/**
	 * Binds the texture as GL_TEXTURE_2D on unit 0 and points the uTexture sampler there.
	 */
	fun draw(textureId: Int, targetDrawer: RenderTarget?) {
		useProgram()

		if(this.recording){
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
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(getLocation("uTexture"), 0)

		// Runs after useProgram(), so glUniform calls in subclasses land on this filter's program.
		onPreDraw()

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

		onPostDraw()

		GLES20.glDisableVertexAttribArray(getLocation("aPosition"))
        GLES20.glDisableVertexAttribArray(getLocation("aTextureCoord"))
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
	}


	/**
	 * The gap is taken with absoluteValue, so an end before the start is measured the same way.
	 * startPts 1000 with endTime 1400 gives 400 and is dropped; with 1600 it gives 600 and adds a
	 * section holding the current filterIndex value and the wall-clock time.
	 */
	fun recordTimeSection(endTime:Long){
		val messages = arrayOf<Any?>("RenderSectionPts: $startPts---$endTime")
		if (DebugLog.isEnabled()) {
			if (messages.isEmpty()) {
				Log.i(RenderFilter::class.simpleName, "null")
			} else {
				val message = if (messages.size == 1) messages[0].toString() else messages.contentToString()
				Log.i(RenderFilter::class.simpleName, message)
			}
		}
		// Sections shorter than 500 are not recorded
		if((startPts - endTime).absoluteValue < 500){
			return
		}
		timeSections.add(TimeSection(startPts,endTime,filterIndex.value,System.currentTimeMillis()))
	}

	/**
	 * Resets every handle to 0, so a second call only passes 0s to GL.
	 */
	fun release() {
		GLES20.glDeleteProgram(programHandle)
		programHandle = 0
		GLES20.glDeleteShader(vertexShaderHandle)
		vertexShaderHandle = 0
		GLES20.glDeleteShader(fragmentShaderHandle)
		fragmentShaderHandle = 0

        // Deletes both buffers that init() created.
        GLES20.glDeleteBuffers(2, intArrayOf(flippedVertexBuffer, vertexBuffer), 0)
        flippedVertexBuffer = 0
        vertexBuffer = 0
		drawerOrNull?.release()
		attribLocationCache.clear()
		isInitialized = false
	}

	var isInitialized: Boolean = false
		private set


	/**
	 * Looks the name up as an attribute first, then as a uniform, and caches the first location
	 * found. A name the linked program lacks, including a uniform the GLSL compiler dropped as
	 * unused, throws IllegalStateException.
	 */
	protected fun getLocation(name: String): Int {
		val location = attribLocationCache[name]
		if (location != null) {
			return location
		}
		var location2 = GLES20.glGetAttribLocation(programHandle, name)
		if (location2 == -1) {
			location2 = GLES20.glGetUniformLocation(programHandle, name)
		}
		if (location2 == -1) {
			throw IllegalStateException("Could not get attrib or uniform location for $name")
		} else {
			attribLocationCache[name] = location2
			return location2
		}
	}


}
