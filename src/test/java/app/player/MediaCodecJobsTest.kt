package app.player

import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import app.encoder.EncoderStatus
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodec.CodecConfig
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MediaCodecJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dir = context.getExternalFilesDir(null)
    private val rate = 1000
    // Stereo 16-bit PCM two seconds longer than the free limit.
    private val pcm = ByteArray(rate * 4 * (SourceDecoder.FREE_LIMIT_SECONDS + 2)) { (it * 7).toByte() }

    /** Registers [pcm] as a [mime] track behind passthrough codecs, decodes it and returns the WAV. */
    private fun decode(notPurchased: Boolean, mime: String = "audio/mpeg"): ByteArray {
        val uri = Uri.parse("content://media/song")
        val format = if (mime.startsWith("audio/")) MediaFormat.createAudioFormat(mime, rate, 2)
        else MediaFormat.createVideoFormat(mime, 16, 16)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri), format, pcm)
        for (codec in listOf(mime, MediaFormat.MIMETYPE_AUDIO_AAC)) {
            ShadowMediaCodec.addDecoder(codec, CodecConfig(4096, 4096) { i, o -> o.put(i) })
            ShadowMediaCodec.addEncoder(codec, CodecConfig(4096, 4096) { i, o -> o.put(i) })
        }
        val wav = File(dir, "Source.wav")
        var done = false
        SourceDecoder(context, uri, wav.path, notPurchased) { done = true }.start()
        val deadline = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return wav.readBytes()
    }

    private fun assertWav(wav: ByteArray, data: ByteArray) {
        val h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF WAVE fmt  data", listOf(0, 8, 12, 36).joinToString(" ") { String(wav, it, 4) })
        assertEquals(listOf(16, 1, 2, rate, 16, data.size), listOf(h.getInt(16), h.getShort(20).toInt(),
            h.getShort(22).toInt(), h.getInt(24), h.getShort(34).toInt(), h.getInt(40)))
        assertArrayEquals(data, wav.copyOfRange(44, wav.size))
    }

    @Test fun premiumUserGetsWholeTrackAsWav() = assertWav(decode(false), pcm)

    @Test fun freeUserGetsExactlyTheFreeLimit() =
        assertWav(decode(true), pcm.copyOf(rate * 4 * SourceDecoder.FREE_LIMIT_SECONDS))

    @Test(expected = IllegalArgumentException::class)
    fun sourceWithoutAudioTrackThrows() {
        decode(false, "video/avc")
    }

    @Test fun encodesExistingWavIntoTmpM4a() {
        decode(false)
        val status = runBlocking { AudioConverter(context, File(dir, "Source.wav")).encode() }
        assertEquals(EncoderStatus.ENCODERSTATUSSUCCESS, status)
        assertArrayEquals(pcm, File(dir, "tmp.m4a").readBytes())
    }

    @Test fun missingWavIsReported() = assertEquals(EncoderStatus.ENCODERSTATUSORIGINALFILENOTFOUND,
        runBlocking { AudioConverter(context, File(dir, "none.wav")).encode() })
}
