/*
 * Audio writer contract: set up with a stream and format, encode byte ranges, start and stop.
 */
package app.audio

import java.io.DataOutputStream

interface AudioFileWriter {
    fun prepare( dataOutputStream:DataOutputStream,  sampleRate:Int,  channelCount:Int,fileName:String)
    fun encode( data:ByteArray,  offset:Int,  length:Int):Boolean
    fun start():Boolean
    fun stop():Boolean
}
