/*
 * Tests the main screen's player with Source.wav, Vocals.wav and Backing.wav already present. Each
 * is an 8-sample WAV that the media player shadow reports as lasting 10 seconds. The player
 * property reads the stem manager's current player on every use, so after a switch it refers to
 * the newly selected stem. The tests cover stem switching, play/pause icons, restart and stop,
 * reaching the end, seeking with the time texts, and the timer stopping once the activity closes.
 */
package com.obvoria.obvoria

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import app.databinding.layout.PlayerBinding
import com.obvoria.obvoria.AppHarness.app
import com.obvoria.obvoria.AppHarness.binding
import com.obvoria.obvoria.AppHarness.idle
import com.obvoria.obvoria.AppHarness.start
import com.obvoria.obvoria.AppHarness.waitFor
import com.obvoria.obvoria.AppHarness.wav
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The main screen's player, with the three stems left from an earlier run. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private lateinit var b: PlayerBinding
    /**
     * As a getter it is re-read on each use, so it follows whichever stem is current.
     */
    private val player get() = b.viewModel.stemManager.currentPlayer

    @After
    fun close() = AppHarness.close()

    @Before
    fun startWithStems() {
        AppHarness.reset()
        // The 10-second durations come from AppHarness.wav's default durationMs, not from the
        // eight samples.
        listOf("Source.wav", "Vocals.wav", "Backing.wav").forEach { wav(it, ShortArray(8)) }
        b = binding(start())
    }

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    @Test
    fun selectButtonsSwitchStemsKeepThePositionAndColourTheSelectedOne() {
        // Setting the progress seeks the current player to 3000 ms.
        b.seekBar.progress = 3000
        idle()
        b.backingButton.performClick()
        idle()
        // After backing is selected, the current player is players[2] and still sits at 3000 ms.
        assertEquals(b.viewModel.stemManager.players[2], player)
        assertEquals(3000, player.currentPosition)
        assertEquals(color(R.color.button_text_selected), b.backingButton.currentTextColor)
        assertEquals(color(R.color.button_text), b.sourceButton.currentTextColor)
    }

    @Test
    fun playShowsPauseAndPlaysThenPauses() {
        b.playPauseButton.performClick()
        idle()
        assertTrue(player.isPlaying)
        assertEquals(AppCompatResources.getDrawable(app, R.drawable.ic_baseline_pause_24)!!.constantState,
            b.playPauseButton.drawable.constantState)
        b.playPauseButton.performClick()
        idle()
        assertFalse(player.isPlaying)
    }

    @Test
    fun stopAndBackToStartReturnToTheStart() {
        b.playPauseButton.performClick()
        // Plays two seconds of looper time before restarting.
        idle(2000)
        b.restartButton.performClick()
        idle()
        // Restart goes back near the start and keeps playing, and the 1000 ms bound allows for the
        // idle after the click.
        assertTrue(player.currentPosition < 1000 && player.isPlaying)
        idle(2000)
        b.stopButton.performClick()
        idle()
        assertEquals(0, player.currentPosition)
        assertFalse(player.isPlaying)
    }

    @Test
    fun finishedStemIsStoppedAndShowsPlay() {
        b.playPauseButton.performClick()
        // 11 seconds passes the 10-second duration, so completion has been handled.
        idle(11_000)
        assertFalse(player.isPlaying)
        assertEquals(AppCompatResources.getDrawable(app, R.drawable.ic_baseline_play_arrow_24)!!.constantState,
            b.playPauseButton.drawable.constantState)
    }

    @Test
    fun seekBarSeeksAndTimesAreShown() {
        // 10,000 ms is shown as 0:10.
        assertEquals("0:10", b.durationText.text.toString())
        b.seekBar.progress = 4000
        idle()
        assertEquals(4000, player.currentPosition)
        b.playPauseButton.performClick()
        idle(2000)
        // 4000 ms plus about two seconds of playing gives 0:06, and the wait is needed because the
        // text is updated by a timer.
        waitFor { b.positionText.text.toString() == "0:06" }
    }

    @Test
    fun closingTheAppStopsThePositionTimer() {
        val ticks = AtomicInteger()
        // Counts binding notifications, which the view model's timer raises while it runs.
        b.viewModel.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) { ticks.incrementAndGet() }
        })
        AppHarness.close()
        // The first sleep lets any tick already in flight land before counting, and 1.5 s with no
        // new ticks shows the timer has stopped.
        Thread.sleep(100)
        val atClose = ticks.get()
        Thread.sleep(1500)
        assertEquals(atClose, ticks.get())
    }
}
