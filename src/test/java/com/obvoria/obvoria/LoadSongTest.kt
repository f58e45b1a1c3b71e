/*
 * Drives the load button through the file picker to a decoded Source.wav. An app for
 * ACTION_OPEN_DOCUMENT is installed before start so the load request resolves, and pick answers
 * that request with a result code and URI. The first test registers an MPEG track, a pass-through
 * decoder, a title tag and a duration for Source.wav, then waits for the source button to enable.
 * The other tests cover a cancelled picker and a URI for which no track is registered.
 */
package com.obvoria.obvoria

import android.app.Activity
import android.content.Intent
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.databinding.layout.PlayerBinding
import app.player.SourceDecoder
import com.obvoria.obvoria.AppHarness.app
import com.obvoria.obvoria.AppHarness.binding
import com.obvoria.obvoria.AppHarness.dir
import com.obvoria.obvoria.AppHarness.idle
import com.obvoria.obvoria.AppHarness.waitFor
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
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Loading a song from the picker into Source.wav; the media classes are the shadows' device. */
@RunWith(RobolectricTestRunner::class)
class LoadSongTest {

    private val song = Uri.parse("content://media/song")
    private val rate = 1000
    /**
     * At 1000 Hz stereo 16-bit a second is 4000 bytes, and two seconds past the free limit make
     * any truncation visible.
     */
    private val pcm = ByteArray(rate * 4 * (SourceDecoder.FREE_LIMIT_SECONDS + 2)) { (it * 7).toByte() }
    private lateinit var activity: MainActivity
    private lateinit var b: PlayerBinding

    @After
    fun close() = AppHarness.close()

    @Before
    fun start() {
        // Reset precedes the start so that billing and FileProvider state from an earlier test
        // cannot carry over.
        AppHarness.reset()
        AppHarness.handler(Intent.ACTION_OPEN_DOCUMENT)
        activity = AppHarness.start()
        b = binding(activity)
    }

    private fun pick(resultCode: Int, uri: Uri) {
        b.loadButton.performClick()
        // This is the load button's document request, and answering it hands the pick to the app.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, resultCode, Intent().setData(uri))
        idle()
    }

    @Test
    fun pickedSongIsDecodedLoadedAndDescribed() {
        val source = DataSource.toDataSource(app, song)
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mpeg", rate, 2), pcm)
        ShadowMediaCodec.addDecoder("audio/mpeg", ShadowMediaCodec.CodecConfig(4096, 4096) { i, o -> o.put(i) })
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song")
        // Gives the player a known duration for the file that the decoder is about to write, so it
        // can be loaded.
        AppHarness.playable(File(dir, "Source.wav"))
        pick(Activity.RESULT_OK, song)
        // The source button enabling marks that decoding and loading have finished.
        waitFor { b.sourceButton.isEnabled }
        // A user without the premium purchase gets the free part of the song.
        val wav = File(dir, "Source.wav").readBytes()
        // Only rate * 4 * FREE_LIMIT_SECONDS bytes are expected, and the two extra seconds are
        // dropped.
        assertArrayEquals(pcm.copyOf(rate * 4 * SourceDecoder.FREE_LIMIT_SECONDS), wav.copyOfRange(44, wav.size))
        // No artist tag is registered, so the artist text shows N.A.
        assertEquals(listOf("Song", "N.A."), listOf(b.titleText.text.toString(), b.artistText.text.toString()))
        // The title is also written to Title.txt.
        assertEquals("Song", File(dir, "Title.txt").readText())
        assertEquals(0, b.viewModel.stemStateLive.value)
    }

    @Test
    fun cancelledPickerChangesNothing() {
        pick(Activity.RESULT_CANCELED, song)
        // A cancelled result leaves no Source.wav and shows no error dialog.
        assertFalse(File(dir, "Source.wav").exists())
        assertEquals(null, AppHarness.error(activity.supportFragmentManager))
    }

    @Test
    fun undecodableSongShowsAnError() {
        // No track is registered for this URI, so loading fails with the no-audio-track message.
        pick(Activity.RESULT_OK, Uri.parse("content://media/unknown"))
        assertEquals("The file has no audio track.", AppHarness.error(activity.supportFragmentManager))
    }
}
