/*
 * Drives the export screen, reached from the player's export button, with Vocals.wav and
 * Backing.wav written first as 64-sample WAVs. An AAC encoder that passes samples through is
 * registered, and an app handling ACTION_CREATE_DOCUMENT is installed so the save dialog has a
 * target. Sharing is observed through the started chooser and the stream it carries. Saving is
 * observed by answering the document request with a URI whose output is captured in memory. By
 * default the tests expect M4A and vocals, while the toggles switch to WAV and to backing.
 */
package com.obvoria.obvoria

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.databinding.layout.ExportFragmentBinding
import app.databinding.layout.PlayerBinding
import com.obvoria.obvoria.AppHarness.app
import com.obvoria.obvoria.AppHarness.binding
import com.obvoria.obvoria.AppHarness.dir
import com.obvoria.obvoria.AppHarness.idle
import com.obvoria.obvoria.AppHarness.waitFor
import com.obvoria.obvoria.AppHarness.wav
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaCodec

/** The export screen: sharing and saving a stem as WAV or M4A; the encoder is the shadows' device. */
@RunWith(RobolectricTestRunner::class)
class ExportTest {

    private lateinit var activity: MainActivity
    private lateinit var b: ExportFragmentBinding
    /**
     * Rising and falling ramps make the two stems' bytes distinct, so a wrong stem cannot match.
     */
    private val vocals = ShortArray(64) { (it * 100).toShort() }
    private val backing = ShortArray(64) { (-it * 100).toShort() }

    @After
    fun close() = AppHarness.close()

    @Before
    fun setUp() {
        AppHarness.reset()
        // Because the encoder copies input to output, the encoded result is the raw sample bytes
        // that the tests compare against.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(4096, 4096) { i, o -> o.put(i) })
        // Gives the save button's document request an activity to resolve to.
        AppHarness.handler(Intent.ACTION_CREATE_DOCUMENT)
    }

    /**
     * withStems = false writes no stem files, for the error path.
     */
    private fun openExport(withStems: Boolean = true) {
        if (withStems) {
            wav("Vocals.wav", vocals)
            wav("Backing.wav", backing)
        }
        activity = AppHarness.start()
        binding<PlayerBinding>(activity).exportButton.performClick()
        idle()
        b = binding(activity)
    }

    /** Waits for the share chooser and returns the bytes it offers. */
    private fun shared(): ByteArray {
        var chooser: Intent? = null
        // Sharing finishes in the background, so the looper is pumped until the chooser intent is
        // started.
        waitFor { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return app.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM)!!)!!.use { it.readBytes() }
    }

    /** Saves to a document chosen in the save dialog and returns what was written. */
    private fun saved(): ByteArray {
        val target = Uri.parse("content://documents/stem")
        val out = ByteArrayOutputStream()
        // Anything written to target lands in out, where the test can read it.
        shadowOf(app.contentResolver).registerOutputStream(target, out)
        b.saveButton.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // Answers the save dialog as if the user had picked target.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(target))
        // Waits until the first bytes reach out.
        waitFor { out.size() > 0 }
        return out.toByteArray()
    }

    @Test
    fun shareAsWavOffersTheChosenStem() {
        openExport()
        b.wavToggle.performClick()
        b.accompanimentToggle.performClick()
        b.shareButton.performClick()
        // The whole file, header included, is compared, so WAV sharing must pass the stem through
        // unchanged.
        assertArrayEquals(File(dir, "Backing.wav").readBytes(), shared())
    }

    @Test
    fun shareAsM4aEncodesTheStem() {
        openExport()
        b.shareButton.performClick()
        // The shadow encoder passes the samples through, and the muxer writes them out.
        assertArrayEquals(File(dir, "Vocals.wav").readBytes().copyOfRange(44, 172), shared())
        // M4A sharing leaves its encoded file next to the stems.
        assert(File(dir, "Vocals.m4a").exists())
    }

    @Test
    fun saveAsWavWritesTheStem() {
        openExport()
        b.wavToggle.performClick()
        assertArrayEquals(File(dir, "Vocals.wav").readBytes(), saved())
    }

    @Test
    fun saveAsM4aWritesTheEncodedStemAndRemovesTheTemporaryFile() {
        openExport()
        b.accompanimentToggle.performClick()
        // Bytes 44 to 172 are the 64 samples * 2 bytes = 128 data bytes after the header.
        assertArrayEquals(File(dir, "Backing.wav").readBytes().copyOfRange(44, 172), saved())
        idle()
        // After saving, no tmp.m4a may be left in the files directory.
        assertFalse(File(dir, "tmp.m4a").exists())
    }

    @Test
    fun withoutStemsShareAndSaveShowAnError() {
        openExport(withStems = false)
        val message = activity.getString(R.string.notExtractedFileFound)
        // Between the buttons the error dialog is removed, because both show the same message and
        // the second wait would otherwise match the first dialog.
        for (button in listOf(b.saveButton, b.shareButton)) {
            button.performClick()
            waitFor { AppHarness.error(activity.supportFragmentManager) == message }
            activity.supportFragmentManager.findFragmentByTag("Error")!!.let {
                activity.supportFragmentManager.beginTransaction().remove(it).commitNow()
            }
        }
    }
}
