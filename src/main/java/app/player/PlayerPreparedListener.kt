/*
 * Seeks a newly prepared player to its start, then detaches itself.
 */
package app.player

import android.media.MediaPlayer

object PlayerPreparedListener : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        val p=mp!!
        p.seekTo(0)
        p.setOnPreparedListener(null)
    }

}
