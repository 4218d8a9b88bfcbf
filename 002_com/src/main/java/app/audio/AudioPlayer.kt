/*
 * Audio player contract exposing volume, pitch, balance and speed settings, raw byte write and
 * read, position, mute and close, plus read-only format and playing state.
 */
package app.audio

import com.belraren.shortvideosdk.entity.LangSpeed

interface AudioPlayer {
    var volume:Float
    var pitch:Float
    var balance:Float
    fun setChannels(count:Int)
    fun flush()
    fun write(data:ByteArray, size:Int):Boolean
    fun read(data:ByteArray, size:Int):Int
    fun setPosition(sampleRate:Int)
    var speed:Float
    var speeds: ArrayList<LangSpeed>?
    val isPlaying:Boolean
    val bitDepth:Int
    val channelCount:Int
    val sampleRate:Int
    fun close()
    fun setMuted(isMute:Boolean)
}
