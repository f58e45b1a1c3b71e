/*
 * Feeds a stereo MPEG track and a decoder that copies input to output into Robolectric's media
 * shadows, then runs SourceDecoder on that track into Source.wav. The main looper is pumped until
 * the completion callback fires. The test then checks the 44-byte WAV header field by field. It
 * also checks that every PCM byte, including the two seconds past the free limit, comes through
 * unchanged.
 */
package app.player

import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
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

/** The decoder's WAV for a premium user: the free limit does not apply. */
@RunWith(RobolectricTestRunner::class)
class SourceDecoderTest {

    @Test
    fun premiumUserGetsTheWholeTrackAsWav() {
        val context = RuntimeEnvironment.getApplication()
        val rate = 1000
        // Stereo 16-bit PCM two seconds longer than the free limit.
        val pcm = ByteArray(rate * 4 * (SourceDecoder.FREE_LIMIT_SECONDS + 2)) { (it * 7).toByte() }
        val uri = Uri.parse("content://media/song")
        // The extractor serves pcm as this URI's sample data, so the decoder's input is known byte
        // for byte.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri), MediaFormat.createAudioFormat("audio/mpeg", rate, 2), pcm)
        // Each input buffer is copied straight to the output, so the decoded PCM must equal pcm.
        ShadowMediaCodec.addDecoder("audio/mpeg", CodecConfig(4096, 4096) { i, o -> o.put(i) })
        val file = File(context.getExternalFilesDir(null), "Source.wav")
        var done = false
        SourceDecoder(context, uri, file.path, false) { done = true }.start()
        // Idling the main looper lets a callback posted there run, so done can become true, and
        // the sleep gives the decoder's own thread time to progress.
        while (!done) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        val wav = file.readBytes()
        val h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
        // Reads the four-byte tags at offsets 0, 8, 12 and 36 of the canonical 44-byte header.
        assertEquals("RIFF WAVE fmt  data", listOf(0, 8, 12, 36).joinToString(" ") { String(wav, it, 4) })
        // Expects fmt size 16, format 1 (PCM), 2 channels, rate 1000, 16 bits, and a data size of
        // pcm.size, which is 1000 * 4 * (FREE_LIMIT_SECONDS + 2) bytes.
        assertEquals(listOf(16, 1, 2, rate, 16, pcm.size), listOf(h.getInt(16), h.getShort(20).toInt(),
            h.getShort(22).toInt(), h.getInt(24), h.getShort(34).toInt(), h.getInt(40)))
        // Everything after the header must be the input, so nothing was cut at the free limit.
        assertArrayEquals(pcm, wav.copyOfRange(44, wav.size))
    }
}
