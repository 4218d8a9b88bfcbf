/*
 * Encodes raw audio byte chunks to AAC LC with a MediaCodec encoder and writes each encoded frame
 * to the supplied stream, prefixed by a 7-byte ADTS header. start builds and configures the codec
 * from the constructor's sample rate and channel count. encode feeds one chunk and drains whatever
 * output is ready, and stop releases the codec. encode returns false until start succeeds, and
 * after stop a later start creates a fresh codec.
 */
package app.audio.aac

import android.media.MediaCodec
import android.media.MediaCodec.BufferInfo
import android.media.MediaCodecInfo
import android.media.MediaFormat
import app.audio.AudioFileWriter
import java.io.DataOutputStream
import java.io.IOException
import java.nio.ByteBuffer

class AacEncoder (dataOutputStream:DataOutputStream,sampleRate:Int,channelCount:Int,filePath:String): AudioFileWriter {
    private var sampleRate: Int = sampleRate
    private var channelCount: Int = channelCount
    private var filePath:String = filePath
    private var codec: MediaCodec? = null
    private var inputBuffer: ByteBuffer? = null
    private var outputBuffer: ByteBuffer? = null
    private var inputIndex = 0
    private var outputIndex = 0
    private var bufferInfo:BufferInfo? = null
    private var outputStream: DataOutputStream = dataOutputStream
    /**
     * Feeds one chunk, then drains every output frame already available; output for this chunk may
     * only appear on a later call, since draining does not wait. Returns false when no codec is
     * running or a stream write fails.
     */
    override fun encode(data: ByteArray, offset: Int, length: Int):Boolean {
        val codec = codec
        if(codec==null)
            return false
        // A timeout of -1 waits without limit for a free input buffer.
        inputIndex = codec.dequeueInputBuffer(-1)
        if (inputIndex >= 0) {
            inputBuffer = codec.inputBuffers[inputIndex]
            inputBuffer!!.clear()
            // length bytes must fit the input buffer's capacity, or put throws.
            inputBuffer!!.put(data, offset, length)
            // Every chunk is queued at offset 0 with presentation time 0 and no flags.
            codec.queueInputBuffer(
                inputIndex,
                0,
                length,
                0,
                0
            )
        }
        // Timeout 0 polls without waiting; any negative result, such as no output ready or a
        // format change, ends the loop.
        outputIndex = codec.dequeueOutputBuffer(bufferInfo!!, 0)
        while (outputIndex >= 0) {
            var outputBufferSize = bufferInfo!!.size
            var outDataSize = outputBufferSize + 7 //添加 ADTS 头部的字节大小
            val outData = ByteArray(outDataSize)
            outputBuffer = codec.outputBuffers[outputIndex]
            outputBuffer!!.position(bufferInfo!!.offset)
            outputBuffer!!.limit(bufferInfo!!.offset + bufferInfo!!.size)
            // The header encodes outDataSize, the frame length including its own 7 bytes, e.g. 371
            // for a 364-byte AAC payload.
            writeAdtsHeader(outData, outDataSize, sampleRate, channelCount)
            // Copies the payload in after the header, starting at index 7.
            outputBuffer!![outData, 7, outputBufferSize]
            try {
                // A failed write is printed and encode returns false.
                if ((bufferInfo!!.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
                    outputStream.write(outData)
            } catch (e: IOException) {
                e.printStackTrace()
                // The buffer is still returned to the codec before failing, so the codec does not
                // lose it.
                codec.releaseOutputBuffer(outputIndex, false)
                return false
            }
            codec.releaseOutputBuffer(outputIndex, false)
            outputIndex = codec.dequeueOutputBuffer(bufferInfo!!, 0)
        }
        return true
    }

    override fun prepare(dataOutputStream: DataOutputStream, sampleRate: Int, channelCount: Int, fileName: String) {

    }
    //启动编码器的方法
    override fun start():Boolean  {
        // Calling start again while a codec exists is a no-op that reports success.
        if (codec != null)
            return true
        try {
            codec = MediaCodec.createEncoderByType("audio/mp4a-latm")
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        val outputFormat = MediaFormat()
        outputFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm")
        outputFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount)
        outputFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate)
        // Fixed 128000 bit/s and the AAC LC profile, matching the profile value written into each
        // ADTS header.
        outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000)
        outputFormat.setInteger(
            MediaFormat.KEY_AAC_PROFILE,
            MediaCodecInfo.CodecProfileLevel.AACObjectLC
        ) //AAC LC
        // Caps the input size the codec expects per queued chunk; encode relies on each chunk
        // fitting the input buffer.
        outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 10240)
        // bufferInfo must exist before encode runs, because encode dereferences it with !!.
        bufferInfo = BufferInfo()
        codec!!.configure(
            outputFormat,
            null,
            null,
            MediaCodec.CONFIGURE_FLAG_ENCODE
        )
        codec!!.start()
        return true
    }

    //停止编码器的方法
    override fun stop():Boolean {
        val codec = codec
        if (codec != null) {
            codec.stop()
            codec.release()
            // Clearing codec makes encode return false and lets start build a new codec.
            this.codec = null
        }
        return true
    }
    //添加 ADTS 头部
    private fun writeAdtsHeader(
        packet: ByteArray,
        packetLen: Int,
        sampleRate: Int,
        channelCount: Int
    ) {
        // Maps the sample rate to its ADTS frequency index; rates not listed below keep index 4,
        // so an unlisted rate is written as 44.1 kHz.
        var sampleRateIndex = 4 //44.1KHz
        when (sampleRate) {
            12000 -> sampleRateIndex = 9
            8000 -> sampleRateIndex = 11
            11025 -> sampleRateIndex = 10
            16000 -> sampleRateIndex = 8
            22050 -> sampleRateIndex = 7
            24000 -> sampleRateIndex = 6
            32000 -> sampleRateIndex = 5
            48000 -> sampleRateIndex = 3
            64000 -> sampleRateIndex = 2
            88200 -> sampleRateIndex = 1
            96000 -> sampleRateIndex = 0
        }
        val profile = 2 // AAC LC LC：代表的是低复杂度编码，High Efficiency AAC 是以较高的码率的提高音质损失的一种高效的编码方式
        packet[0] = 0xFF.toByte()
        //syncword:0xfff                            高位
        packet[1] = 0xF9.toByte()
        //syncword:0xfff                            低位
        packet[2] = (((profile - 1) shl 6) + (sampleRateIndex shl 2) + (channelCount shr 2)).toByte()
        // The 13-bit frame length is split: top 2 bits here, next 8 in byte 4, low 3 in byte 5.
        // Kotlin infix operators apply left to right, so for 371 byte 3 is 128+0, byte 4 is (371
        // and 0x7FF) shr 3 = 46, and byte 5 is (3 shl 5)+0x1F = 127.
        packet[3] = (((channelCount and 3) shl 6) + (packetLen shr 11)).toByte()
        packet[4] = (packetLen and 0x7FF shr 3).toByte()
        packet[5] = ((packetLen and 7 shl 5) + 0x1F).toByte()
        packet[6] = 0xFC.toByte()
    }
}
