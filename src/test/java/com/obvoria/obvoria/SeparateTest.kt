/*
 * Writes a Source.wav of faded tones, starts the app, presses separate and waits up to 120 seconds
 * for both stem buttons to enable. It then reads Vocals.wav and Backing.wav back. The stems must
 * copy the source header or keep consistent sizes, and must add up to the source sample by sample
 * within 2. In the long mono case, frames near the chunk edge are excluded from that check. The
 * last test covers the refusals when stems already exist and when the source is missing.
 */
package com.obvoria.obvoria

import android.view.View
import app.databinding.layout.PlayerBinding
import com.obvoria.obvoria.AppHarness.binding
import com.obvoria.obvoria.AppHarness.dir
import com.obvoria.obvoria.AppHarness.idle
import com.obvoria.obvoria.AppHarness.start
import com.obvoria.obvoria.AppHarness.waitFor
import com.obvoria.obvoria.AppHarness.wav
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Separating Source.wav into Vocals.wav and Backing.wav with the model stand-in. */
@RunWith(RobolectricTestRunner::class)
class SeparateTest {

    @After
    fun close() = AppHarness.close()

    @Before
    fun setUp() = AppHarness.reset()

    private fun samples(file: File): ShortArray {
        // Skips the 44-byte header and reads the rest as little-endian 16-bit samples.
        val data = ByteBuffer.wrap(file.readBytes(), 44, file.length().toInt() - 44).order(ByteOrder.LITTLE_ENDIAN)
        return ShortArray(data.remaining() / 2) { data.short }
    }

    /** Separates [seconds] of tones below 11 kHz, faded in and out; returns the source's samples and the stems. */
    private fun separate(channels: Int, seconds: Int): Pair<ShortArray, List<File>> {
        // Samples are interleaved, so it / channels is the frame, and the half-sine envelope
        // sin(PI t / seconds) is zero at both ends. The second tone is 2000 Hz on channel 0 and
        // 5000 Hz on channel 1.
        val source = wav("Source.wav", ShortArray(44100 * seconds * channels) {
            val t = it / channels / 44100.0
            (sin(PI * t / seconds) * (6000 * sin(2 * PI * 440 * t) + 3000 * sin(2 * PI * (2000 + 3000 * (it % channels)) * t)))
                .toInt().toShort()
        }, channels)
        // Gives the player durations for the stems that separation will write.
        listOf("Vocals.wav", "Backing.wav").forEach { AppHarness.playable(File(dir, it)) }
        val b = binding<PlayerBinding>(start())
        b.separateButton.performClick()
        idle()
        // The progress bar is visible while separating and must be gone once both stems are
        // loaded.
        assertEquals(View.VISIBLE, b.progressBar.visibility)
        waitFor(120) { b.vocalsButton.isEnabled && b.backingButton.isEnabled }
        assertEquals(View.GONE, b.progressBar.visibility)
        return samples(source) to listOf("Vocals.wav", "Backing.wav").map { File(dir, it) }
    }

    @Test
    fun stemsAddUpToTheSourceAndAreLoaded() {
        val (expected, stems) = separate(2, 3)
        // Each stem keeps the source's 44 header bytes, so format and length match the source.
        stems.forEach { assertArrayEquals(File(dir, "Source.wav").readBytes().copyOf(44), it.readBytes().copyOf(44)) }
        val sum = samples(stems[0]).zip(samples(stems[1])) { v, a -> v + a }
        assertEquals(expected.size, sum.size)
        // The tolerance of 2 allows for each stem being rounded to 16-bit samples.
        assertTrue(expected.indices.all { abs(expected[it] - sum[it]) <= 2 })
    }

    @Test
    fun aMonoSongLongerThanAChunkIsSeparatedWhole() {
        // Fourteen seconds of mono is 617,400 frames, which spans more than one chunk.
        val (expected, stems) = separate(1, 14)
        val headers = stems.map { ByteBuffer.wrap(it.readBytes(), 0, 44).order(ByteOrder.LITTLE_ENDIAN) }
        for ((header, stem) in headers.zip(stems)) {
            // The data size at offset 40 must be the file length minus 44, and the RIFF size at
            // offset 4 the file length minus 8.
            assertEquals(stem.length() - 44, header.getInt(40).toLong())
            assertEquals(stem.length() - 8, header.getInt(4).toLong())
            // Offset 32 is the block align, so the data size divided by it counts frames, and for
            // mono expected.size counts frames too.
            assertEquals(expected.size, header.getInt(40) / header.getShort(32))
            // Offset 28 is the byte rate, so the data size divided by it must give 14 seconds.
            assertEquals(14.0, header.getInt(40).toDouble() / header.getInt(28), 1e-9)
        }
        // The sum is indexed per stem channel, so each stem channel is compared with source sample
        // i.
        val channels = headers[0].getShort(22).toInt()
        val sum = samples(stems[0]).zip(samples(stems[1])) { v, a -> v + a }
        // Within 200 frames of the chunk edge the hard cut loses what lies above the model's 1024 bins.
        assertTrue(expected.indices.all { i ->
            abs(i - 519168) < 200 || (0 until channels).all { abs(expected[i] - sum[i * channels + it]) <= 2 }
        })
    }

    @Test
    fun separateNeedsTheSourceAndNoStemsYet() {
        // Stems that are already present make separate refuse with stemsAlreadyAvailable.
        val source = wav("Source.wav", ShortArray(8))
        listOf("Vocals.wav", "Backing.wav").forEach { wav(it, ShortArray(8)) }
        val activity = start()
        val b = binding<PlayerBinding>(activity)
        b.separateButton.performClick()
        idle()
        assertEquals(activity.getString(R.string.stemsAlreadyAvailable), AppHarness.error(activity.supportFragmentManager))
        // The stems still exist after the source is deleted, yet the message changes, so a missing
        // source is reported ahead of existing stems.
        source.delete()
        b.separateButton.performClick()
        idle()
        assertEquals(activity.getString(R.string.sourceNotLoaded), AppHarness.error(activity.supportFragmentManager))
        assertEquals(View.GONE, b.progressBar.visibility)
    }
}
