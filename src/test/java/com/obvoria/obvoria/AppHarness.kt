package com.obvoria.obvoria

import android.app.AlertDialog
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.player.BillingRepository
import com.android.billingclient.api.BillingClient
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Drives the app from its start, the way the launcher and the user do. */
object AppHarness {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val dir: File get() = app.getExternalFilesDir(null)!!

    /** Forgets what a process keeps between screens: the billing state and FileProvider's file roots. */
    fun reset() {
        BillingClient.reset()
        // The static instance is cleared so the next test builds a new repository instead of
        // seeing an earlier test's purchase.
        BillingRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Installs an app that handles [action] for audio documents, as a file picker does. */
    fun handler(action: String) = shadowOf(app.packageManager).apply {
        // The DEFAULT and OPENABLE categories and the audio type make the picker and save intents
        // resolve to this activity. Without it they would find no handler.
        val files = ComponentName("files", action)
        addActivityIfNotPresent(files)
        addIntentFilterForActivity(files, IntentFilter(action).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_OPENABLE)
            addDataType("audio/*")
        })
    }

    private var started: ActivityController<MainActivity>? = null

    /**
     * setup runs the activity up to resumed. The idle then lets the work it posted run.
     */
    fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { started = it }.setup().get().also { idle() }

    /**
     * Closes the app that [start] opened, at each test's end. Left open, its view model's timer
     * goes on posting binding frames from its own thread, and one that lands while Robolectric
     * resets the main looper leaves the next test's Choreographer waiting for a frame that never comes.
     */
    fun close() {
        started?.close()
        started = null
    }

    /**
     * idleFor also moves the clock forward by ms, so callbacks that fall due within that time run.
     */
    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the main looper until [done] holds, while background work goes on. */
    fun waitFor(seconds: Int = 60, done: () -> Boolean) {
        // The deadline is in wall-clock time because the background work runs in real time, not on
        // the looper's clock.
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            idle(10)
            Thread.sleep(10)
        }
        // A last idle runs whatever was posted together with the change that ended the wait.
        idle()
    }

    fun screen(activity: MainActivity): Fragment =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

    /** The binding of the screen shown now. */
    fun <T : ViewDataBinding> binding(activity: MainActivity): T = DataBindingUtil.getBinding(screen(activity).requireView())!!

    /** Writes a 16-bit PCM WAV that the player knows to last [durationMs]. */
    fun wav(name: String, samples: ShortArray, channels: Int = 2, durationMs: Int = 10_000): File {
        val file = File(dir, name)
        val data = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        samples.forEach { data.putShort(it) }
        // The format is fixed at 44100 Hz, 16 bits. For stereo the byte rate is 44100 * 2 * 2 =
        // 176400 and the block align is 4. The RIFF size is 36 plus the data bytes.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data.capacity()).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(channels.toShort()).putInt(44100).putInt(44100 * channels * 2)
            .putShort((channels * 2).toShort()).putShort(16).put("data".toByteArray()).putInt(data.capacity())
        file.writeBytes(header.array() + data.array())
        // The shadow player reports the registered duration, not one taken from the samples, so
        // eight samples still play for 10 s.
        playable(file, durationMs)
        return file
    }

    /** The message of the error dialog that [fm] shows, if any. */
    fun error(fm: FragmentManager): String? =
        ((fm.findFragmentByTag("Error") as DialogFragment?)?.dialog as AlertDialog?)?.let { shadowOf(it).message.toString() }

    fun playable(file: File, durationMs: Int = 10_000) = ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource(app, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(durationMs, 0))
}
