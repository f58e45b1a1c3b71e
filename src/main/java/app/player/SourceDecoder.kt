package app.player

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodes the first audio track of [uri] to a 16-bit PCM WAV at [outputPath] and then runs
 * [onDone] on the main thread. With [notPurchased] only the first [FREE_LIMIT_SECONDS] are kept.
 */
class SourceDecoder(
    private val context: Context,
    private val uri: Uri,
    private val outputPath: String,
    private val notPurchased: Boolean,
    private val onDone: () -> Unit
) {

    /**
     * Opens the source on the calling thread, so a file that cannot be read or has no audio track
     * throws IllegalArgumentException here; decoding itself runs on a background thread.
     */
    fun start() {
        val extractor = MediaExtractor()
        try {
            // Only IOException is rewrapped. The extractor is released first, so it does not keep
            // the source open.
            extractor.setDataSource(context, uri, null)
        } catch (e: IOException) {
            extractor.release()
            throw IllegalArgumentException("The file cannot be opened.")
        }
        // Only the first track whose MIME type starts with audio/ is decoded; the others are
        // ignored.
        val track = (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
        }
        if (track == null) {
            extractor.release()
            throw IllegalArgumentException("The file has no audio track.")
        }
        extractor.selectTrack(track)
        // The thread takes over the extractor and releases it once decoding ends.
        Thread {
            decode(extractor, extractor.getTrackFormat(track))
            // Runs only after decode returns. If decode throws, the thread ends and onDone is not
            // called.
            Handler(Looper.getMainLooper()).post { onDone() }
        }.start()
    }

    private fun decode(extractor: MediaExtractor, format: MediaFormat) {
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        codec.configure(format, null, null, 0)
        codec.start()
        // The track format holds until the decoder reports its own output format.
        var channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        var sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        var outputDone = false
        var written = 0L
        val out = RandomAccessFile(outputPath, "rw")
        // Truncates any earlier file, then skips the 44 header bytes; they are written last, once
        // the data size is known.
        out.setLength(0)
        out.seek(HEADER_SIZE.toLong())
        while (!outputDone) {
            if (!inputDone) {
                val index = codec.dequeueInputBuffer(TIMEOUT_US)
                if (index >= 0) {
                    val size = extractor.readSampleData(codec.getInputBuffer(index)!!, 0)
                    if (size < 0) {
                        // An empty end-of-stream buffer tells the decoder that no more input
                        // follows, so it flushes what it holds.
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                        extractor.advance()
                    }
                }
            }
            val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The header uses whatever values are in force when decoding ends.
                channels = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                sampleRate = codec.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            } else if (index >= 0) {
                // Free users stop at a whole number of frames exactly FREE_LIMIT_SECONDS long.
                val limit = if (notPurchased) FREE_LIMIT_SECONDS.toLong() * sampleRate * channels * 2 else Long.MAX_VALUE
                // Takes whole buffers until the limit is near, then only the bytes still allowed.
                // The result never exceeds info.size, so toInt keeps it exact.
                val pcm = ByteArray(minOf(info.size.toLong(), limit - written).toInt())
                codec.getOutputBuffer(index)!!.get(pcm)
                out.write(pcm)
                written += pcm.size
                codec.releaseOutputBuffer(index, false)
                // Reaching the limit ends the loop without waiting for end of stream.
                outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0 || written == limit
            }
        }
        codec.stop()
        codec.release()
        extractor.release()
        out.seek(0)
        // The header is written after the data, with the final channel count, sample rate and byte
        // count.
        out.write(header(channels, sampleRate, written.toInt()))
        out.close()
    }

    /** Canonical 44-byte PCM WAV header for 16-bit samples. */
    private fun header(channels: Int, sampleRate: Int, dataSize: Int): ByteArray =
        ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
            .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((channels * 2).toShort())
            .putShort(16).put("data".toByteArray()).putInt(dataSize)
            .array()

    companion object {
        /** Seconds of the song a user without the premium purchase gets. */
        const val FREE_LIMIT_SECONDS = 60
        private const val HEADER_SIZE = 44
        // Each dequeue waits up to 10 ms before the loop turns to the other side.
        private const val TIMEOUT_US = 10_000L
    }
}
