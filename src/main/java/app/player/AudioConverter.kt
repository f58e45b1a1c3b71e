/*
 * Reads a canonical 44-byte WAV header, then feeds the PCM data after it through an AAC-LC encoder
 * in whole-frame chunks. The encoded output is muxed into tmp.m4a under the app's external files
 * dir. encode runs this on the IO dispatcher and turns a missing input file or any exception into
 * an EncoderStatus.
 */
package app.player

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import app.encoder.EncoderStatus
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Encodes a 16-bit PCM WAV to AAC in tmp.m4a under the app's external files dir. */
class AudioConverter(private val context: Context, private val wavFile: File) {

    /**
     * A missing file is reported without opening anything; any exception thrown while converting
     * becomes ENCODERSTATUSENCODERERROR instead of reaching the caller.
     */
    suspend fun encode(): EncoderStatus = withContext(Dispatchers.IO) {
        if (!wavFile.exists()) {
            EncoderStatus.ENCODERSTATUSORIGINALFILENOTFOUND
        } else {
            try {
                convert()
                EncoderStatus.ENCODERSTATUSSUCCESS
            } catch (e: Exception) {
                EncoderStatus.ENCODERSTATUSENCODERERROR
            }
        }
    }

    private fun convert() {
        DataInputStream(FileInputStream(wavFile).buffered()).use { input ->
            val header = ByteArray(44)
            input.readFully(header)
            val wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
            // Offsets 22, 24 and 40 hold the channel count, sample rate and data size in the
            // canonical WAV header, all read little-endian.
            val channels = wav.getShort(22).toInt()
            val sampleRate = wav.getInt(24)
            var remaining = wav.getInt(40)
            // Two bytes per 16-bit sample, so a stereo frame is 4 bytes.
            val frameSize = channels * 2
            val format = MediaFormat.createAudioFormat(MIME, sampleRate, channels)
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
            val codec = MediaCodec.createEncoderByType(MIME)
            val muxer = MediaMuxer(File(context.getExternalFilesDir(null), "tmp.m4a").path,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            try {
                codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                codec.start()
                val info = MediaCodec.BufferInfo()
                var track = -1
                var frames = 0L
                var inputDone = false
                var outputDone = false
                while (!outputDone) {
                    if (!inputDone) {
                        val index = codec.dequeueInputBuffer(TIMEOUT_US)
                        if (index >= 0) {
                            val buffer = codec.getInputBuffer(index)!!
                            // Whole frames only, so the sample count gives the presentation time.
                            val pcm = ByteArray(minOf(remaining, buffer.remaining() / frameSize * frameSize))
                            // readFully fills the chunk exactly; for example, 8191 free bytes and
                            // 4-byte stereo frames give a chunk of 8188 bytes, which is 2047
                            // frames.
                            input.readFully(pcm)
                            buffer.put(pcm)
                            remaining -= pcm.size
                            inputDone = remaining == 0
                            // Timestamp in microseconds from the frames sent so far: at 44100 Hz,
                            // 44100 frames give 1,000,000.
                            codec.queueInputBuffer(index, 0, pcm.size, frames * 1_000_000 / sampleRate,
                                if (inputDone) MediaCodec.BUFFER_FLAG_END_OF_STREAM else 0)
                            frames += pcm.size / frameSize
                        }
                    }
                    val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                    if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Adding the track and starting the muxer wait for the encoder's output
                        // format, which the muxer needs to add the track.
                        track = muxer.addTrack(codec.outputFormat)
                        muxer.start()
                    } else if (index >= 0) {
                        // Codec-config data already travels in the output format given to the muxer.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
                            muxer.writeSampleData(track, codec.getOutputBuffer(index)!!, info)
                        }
                        codec.releaseOutputBuffer(index, false)
                        // Output ends at the buffer flagged END_OF_STREAM, which follows the
                        // flagged last input buffer.
                        outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                    }
                }
                // Stopping the muxer finishes the MP4 file; the finally block then releases both
                // codec and muxer even when a step throws.
                codec.stop()
                muxer.stop()
            } finally {
                codec.release()
                muxer.release()
            }
        }
    }

    private companion object {
        const val MIME = MediaFormat.MIMETYPE_AUDIO_AAC
        const val BIT_RATE = 128_000
        /**
         * Wait for each dequeue call, in microseconds; a call that times out returns a negative
         * index and the loop tries again.
         */
        const val TIMEOUT_US = 10_000L
    }
}
