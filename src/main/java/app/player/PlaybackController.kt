/*
 * Owns a fixed number of MediaPlayers, one per track, and keeps one of them as the current player.
 * Switching tracks carries the playback position over and keeps playing if playback was running.
 * LiveData exposes the loaded flags per index, the last loaded duration and the selected index.
 * loadTrack must succeed for an index before its player is used, because position, restart and
 * reset all read its loaded flag.
 */
package app.player

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class PlaybackController internal constructor(val playerCount: Int) {
    val players =
        MutableList(playerCount) {
            MediaPlayer()
        }

    val durationData = MutableLiveData(0)
    val duration: LiveData<Int> get() = durationData

    val selectedIndexData = MutableLiveData(0)
    val selectedIndex: LiveData<Int> get() = selectedIndexData

    @JvmField
    var savedPosition = 0
    @JvmField
    var currentPlayer: MediaPlayer


    init {
        currentPlayer = players[0]
    }


    /**
     * Linear scan by equality, so the last match wins; it returns 0 if currentPlayer is in no
     * slot.
     */
    fun currentIndex(): Int {
        var index = 0
        repeat(playerCount)
        {
            if (currentPlayer == players[it]) {
                index = it
            }
        }
        return index
    }

    /**
     * Precondition: the loaded map must hold an entry for the current index, because !! throws
     * otherwise, and only key 0 exists until loadTrack adds more.
     */
    fun currentPosition(): Int {
        return if (loaded.value!![currentIndex()]!!
        ) currentPlayer.currentPosition else 0
    }

    fun restartCurrent() {
        if (loaded.value!![currentIndex()]!!
        ) currentPlayer.seekTo(0)
    }

    /**
     * The position is saved even when the target is already current; in that case selectedIndex is
     * left unchanged.
     */
    fun switchPlayer(i: Int) {
        savedPosition = currentPosition()
        if (currentPlayer == players[i]) return
        // A playing player is stopped and re-prepared so it can be restarted later. The new player
        // then resumes at the saved position and starts; a paused switch only seeks.
        if (currentPlayer.isPlaying) {
            resetCurrent()
            currentPlayer = players[i]
            currentPlayer.seekTo(savedPosition)
            currentPlayer.start()
        } else {
            currentPlayer = players[i]
            currentPlayer.seekTo(savedPosition)
        }
        selectedIndexData.value = i
    }

    /**
     * MediaPlayer needs prepare() after stop() before it can seek or start again.
     */
    fun resetCurrent() {
        if (loaded.value!![currentIndex()]!!
        ) {
            currentPlayer.stop()
            currentPlayer.prepare()
        }
    }

    private val loadedData = MutableLiveData(mutableMapOf(Pair(0, false)))
    val loaded : MutableLiveData<MutableMap<Int, Boolean>>
        get() = loadedData

    /**
     * Reset, set source and synchronous prepare run in that order. Any exception returns false and
     * leaves the loaded flag unchanged. duration reflects whichever track loaded last.
     */
    fun loadTrack(i: Int, uri: Uri, context: Context): Boolean {
        try {
            players[i].reset()
            players[i].setDataSource(context, uri)
            players[i].prepare()
            durationData.value = players[i].duration
            loadedData.value?.set(i, true)
            loadedData.value =loadedData.value //necessary to notify observers
            Log.d("isLoaded","player number $i isLoaded ${loadedData.value?.get(i)}")
            return true
        } catch (e: Exception) {
            return false
        }
    }

}
