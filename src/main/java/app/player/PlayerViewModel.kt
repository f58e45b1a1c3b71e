/*
 * Holds the player screen's state for a song split into three stems: source at index 0, vocals at
 * 1 and backing at 2, all played through one PlaybackController. At construction it restores any
 * stems and metadata left in the app's external files directory, and a timer pushes the playback
 * position every second. loadSource deletes those files and decodes a new song into Source.wav.
 * When decoding finishes, it loads that file, reads the song's metadata and writes it back to disk
 * for the next start. onSave exports the selected stem, either as a copy of its WAV or by encoding
 * it to M4A in a coroutine. Errors are reported by setting errorMessage and then raising
 * errorVisible.
 */
package app.player

import android.app.Application
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.encoder.EncoderStatus
import com.obvoria.obvoria.R
import androidx.databinding.ObservableBoolean
import java.io.File
import java.nio.MappedByteBuffer
import java.util.Timer
import kotlin.concurrent.timerTask
import kotlinx.coroutines.launch

class PlayerViewModel(application: Application) : ObservableViewModel(application) {

    @JvmField
    val application: Application = application

    /**
     * Created with 3 players; the init block and the loaded-map mappings index 0 to 2, so the
     * count must stay at least 3.
     */
    @JvmField
    val stemManager = PlaybackController(3)
    @JvmField
    var shareUri: Uri? = null
    var pending = false
    lateinit var waveBuffer: MappedByteBuffer
    @JvmField
    var position = 0
    @JvmField
    var skipNextSeek = false
    @JvmField
    val stemStateLive: LiveData<Int> = stemManager.selectedIndex
    private val spinnerVisibility = MutableLiveData(View.GONE)
    @JvmField
    val spinnerVisibilityLive: LiveData<Int> = spinnerVisibility
    val progressVisibility = MutableLiveData(View.GONE)
    @JvmField
    val progressVisibilityLive: LiveData<Int> = progressVisibility
    val separationProgress = MutableLiveData(0)
    @JvmField
    val separationProgressLive: LiveData<Int> = separationProgress
    val separating = MutableLiveData(false)
    @JvmField
    val separatingLive: LiveData<Boolean> = separating
    /**
     * The placeholder text stays until init reads Title.txt or a finished decode sets the real
     * title; the artist field below works the same way with Artist.txt.
     */
    private val titleMutable = MutableLiveData("song title")
    @JvmField
    val titleLive: LiveData<String> = titleMutable

    private val artistMutable = MutableLiveData("artist")
    @JvmField
    val artistLive: LiveData<String> = artistMutable

    /**
     * Holds the raw embedded picture bytes; it is null when Artwork.bin is absent or the decoded
     * song has no embedded picture.
     */
    val artworkMutable = MutableLiveData<ByteArray?>()
    @JvmField
    val artworkLive: LiveData<ByteArray?> = artworkMutable

    /**
     * onSave picks the format from m4aSelected and wavSelected, with WAV checked first, and picks
     * the stem from vocalsSelected alone, taking Backing.wav whenever it is false.
     */
    @JvmField
    val m4aSelected = ObservableBoolean(true)
    @JvmField
    val wavSelected = ObservableBoolean(false)
    @JvmField
    val vocalsSelected = ObservableBoolean(true)
    @JvmField
    val backingSelected = ObservableBoolean(false)

    val errorVisible = MutableLiveData(false)
    val errorVisibleLive: LiveData<Boolean> = errorVisible

    /**
     * Assigned before each showError call, so an observer reacting to errorVisible reads the
     * matching text.
     */
    @JvmField
    var errorMessage = "default error message"

    @JvmField
    var playing = MutableLiveData(false)
    @JvmField
    val playingLive: LiveData<Boolean> = playing

    val statusMutable = MutableLiveData("")
    val statusLive: LiveData<String> = statusMutable

    @JvmField
    val shareReady = MutableLiveData(false)
    val shareReadyLive: LiveData<Boolean> = shareReady

    /**
     * Lambda reads the field on each call, so it always sees the latest shareUri rather than the
     * value at construction.
     */
    @JvmField
    val shareUriProvider : () -> Uri? = { shareUri }

    val purchasedMutable = MutableLiveData(false)
    val purchasedLive: LiveData<Boolean> = purchasedMutable

    val dialogVisible = MutableLiveData(false)
    val dialogVisibleLive: LiveData<Boolean> = dialogVisible

    /**
     * A single Timer thread; onCleared cancels it so the per-second task stops once the ViewModel
     * is discarded.
     */
    private val timer = Timer()
    val billing = BillingRepository.FACTORY.getInstance(application)

    /**
     * Checks the disk on every call and needs both stem files present, so it reports false right
     * after loadSource deletes them.
     */
    @JvmField
    val hasStemsProvider : () -> Boolean = {
        val vocalsFile = File(getApplication<Application>().getExternalFilesDir(null), "Vocals.wav")
        val backingFile = File(getApplication<Application>().getExternalFilesDir(null), "Backing.wav")
        vocalsFile.exists() && backingFile.exists()
    }

    /**
     * Wraps each selectedIndex value in a new LiveData, so it emits the same ints as
     * stemStateLive.
     */
    var sourceLoadedLive: LiveData<Int> = Transformations.switchMap(stemManager.selectedIndex) { result ->
        MutableLiveData(result)
    }

    /**
     * Indexes into the loaded map, so stemManager.loaded must hold at least three entries or these
     * mappings throw.
     */
    @JvmField
    val isSourceLoaded = Transformations.switchMap(stemManager.loaded) { result ->
        MutableLiveData(result[0])
    }

    @JvmField
    val isVocalLoaded = Transformations.switchMap(stemManager.loaded) { result ->
        MutableLiveData(result[1])
    }

    @JvmField
    val isBackingLoaded = Transformations.switchMap(stemManager.loaded) { result ->
        MutableLiveData(result[2])
    }

    init {
        // Whichever stem player reaches its end, playback is reset the same way through
        // restartPlayback.
        stemManager.players[0].setOnCompletionListener {
            restartPlayback()
        }
        stemManager.players[1].setOnCompletionListener {
            restartPlayback()
        }
        stemManager.players[2].setOnCompletionListener {
            restartPlayback()
        }

        val context =  getApplication<Application>()
        val message = "loadFileAtInit " +
                "${context.getExternalFilesDir(null)}"

        val sourceFile = File(context.getExternalFilesDir(null), "Source.wav")
        val vocalFile = File(context.getExternalFilesDir(null), "Vocals.wav")
        val accompanimentFile = File(context.getExternalFilesDir(null), "Backing.wav")

        // A stem is loaded only if its file survives from an earlier session; a load failure shows
        // an error but later stems still load, and the last failure's text wins.
        if (sourceFile.exists()) {
            val sourceUri = Uri.fromFile(sourceFile)
            if (!stemManager.loadTrack(0, sourceUri,context)) {
                errorMessage =  getApplication<Application>().getString(R.string.sourceNotLoaded)
                showError()
            }
        }

        if (vocalFile.exists()) {
            val vocalUri = Uri.fromFile(vocalFile)
            if (!stemManager.loadTrack(1,vocalUri,context)) {
                errorMessage = getApplication<Application>().getString(R.string.vocalNotLoaded)
                showError()
            }
        }

        if (accompanimentFile.exists()) {
            val accompanimentUri = Uri.fromFile(accompanimentFile)
            if (!stemManager.loadTrack(2, accompanimentUri,context)) {
                errorMessage =  application.getString(R.string.accompanimentNotLoaded)
                showError()
            }
        }
        val titleFile = File(context.getExternalFilesDir(null), "Title.txt")
        val artistFile = File(context.getExternalFilesDir(null), "Artist.txt")
        val artworkFile = File(context.getExternalFilesDir(null), "Artwork.bin")
        // These files are written by the decode callback in loadSource; a missing file leaves the
        // placeholder text.
        if(titleFile.exists()){
            titleMutable.value = titleFile.readText()
        }
        if(artistFile.exists()){
            artistMutable.value = artistFile.readText()
        }
        if(artworkFile.exists()){
            artworkMutable.value = artworkFile.readBytes()
        }
        else{
            artworkMutable.value = null
        }

        // Runs on the timer thread every second starting immediately; it writes position and
        // fires change callbacks off the main thread.
        timer.schedule(timerTask {
            position = stemManager.currentPosition()
            callbacks.notifyCallbacks(this@PlayerViewModel, 1, null)
        }, 0, 1000)
    }


    override fun onCleared() {
        timer.cancel()
    }

    /**
     * Replaces the current song: stops and resets every player, deletes all cached files, then
     * hands uri to a SourceDecoder that writes Source.wav and runs the callback once done.
     */
    fun loadSource(uri: Uri) {
        playing.setValue(false)

        // put changes the map in place, which LiveData does not notice, so assigning the same map
        // again makes it dispatch to isSourceLoaded and the other mappings; with no map, put is
        // skipped.
        for (i in 0 until stemManager.playerCount) {
            stemManager.players[i].reset()
            stemManager.loaded.value?.put(i, false)
            stemManager.loaded.value = stemManager.loaded.value
        }
        var message = "just after reset  isVocalLoaded ${isVocalLoaded.value}"
        val context = getApplication<Application>()
        val sourceFile = File(context.getExternalFilesDir(null), "Source.wav")
        val vocalFile = File(context.getExternalFilesDir(null), "Vocals.wav")
        val accompanimentFile = File(context.getExternalFilesDir(null), "Backing.wav")
        val titleFile = File(context.getExternalFilesDir(null), "Title.txt")
        val artistFile = File(context.getExternalFilesDir(null), "Artist.txt")
        val artworkFile = File(context.getExternalFilesDir(null), "Artwork.bin")
        val encodedVocalFile = File(context.getExternalFilesDir(null), "Vocals.m4a")
        val encodedBackingFile = File(context.getExternalFilesDir(null), "Backing.m4a")

        // Clearing stems, metadata and encoded copies stops a previous song's files from being
        // restored by init or reported by hasStemsProvider while the new song decodes.
        for (file in listOf(
            sourceFile,
            vocalFile,
            accompanimentFile,
            titleFile,
            artistFile,
            artworkFile,
            encodedVocalFile,
            encodedBackingFile
        )
        ) {
            if (file.exists()) {
                file.delete()
            }
        }

        val outputFilePath = File(context.getExternalFilesDir(null), "Source.wav")
        message = "output file path $outputFilePath"
        try {
            val output = outputFilePath.path
            message = "purchased  "+billing.premiumLive.value.toString()

            // The last argument is true when premium is false or still unknown, because a null
            // premiumLive value falls back to false.
            val request = SourceDecoder(context, uri, output, !(billing.premiumLive.value ?: false)) {
                // Runs when decoding finishes: loads the new Source.wav into player 0 and selects
                // it before hiding the spinner.
                val sourceUri = Uri.fromFile(outputFilePath)
                if (!stemManager.loadTrack(0, sourceUri,context)) {
                    errorMessage =
                        getApplication<Application>().getString(R.string.sourceNotLoaded)
                    showError()
                }
                stemManager.switchPlayer(0)
                setSpinnerVisible(false)

                // Metadata is read from the original uri, not from Source.wav; a missing title or
                // artist becomes N.A. and a missing picture leaves artwork null.
                val metaDataRetriever = MediaMetadataRetriever()
                metaDataRetriever.setDataSource(context, uri)
                titleMutable.value =
                    metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE) ?: "N.A."
                artistMutable.value =
                    metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) ?: "N.A."
                artworkMutable.value = metaDataRetriever.embeddedPicture
                metaDataRetriever.release()
                // Saving the values lets init restore them later; with null artwork no Artwork.bin
                // is written, so init sets artwork to null.
                titleLive.value?.let { title -> titleFile.writeText(title) }
                artistLive.value?.let { title -> artistFile.writeText(title) }
                artworkLive.value?.let { title -> artworkFile.writeBytes(title) }
                message =
                    "after source loaded  isVocalLoaded ${isVocalLoaded.value.toString()}"
            }
            // The spinner is shown before start, so the callback's hide comes after it.
            setSpinnerVisible(true)
            request.start()
            showStatus(context.getString(R.string.decoding))
        } catch (e: java.lang.IllegalArgumentException) {
            errorMessage = e.message.toString()
            message = "errorState before setErrorState is ${errorVisible.value.toString()}"
            showError()
        }
    }

    fun restartPlayback() {
        // Throws if the current stem has no entry in stemManager.loaded; callers depend on that map
        // being filled for all stems.
        val isLoaded = stemManager.loaded.value!![stemManager.currentIndex()]!!
        if (isLoaded) {
            // The empty listener replaces any earlier prepared listener, so re-preparing runs no
            // earlier action; stop followed by prepareAsync returns the player to a state where it
            // can start again.
            stemManager.currentPlayer.setOnPreparedListener { }
            stemManager.currentPlayer.stop()
            stemManager.currentPlayer.prepareAsync()
        }
        // playing is cleared even when the current stem is not loaded.
        playing.value = false
    }

    fun showStatus(message: String){
       statusMutable.setValue(message)
    }

    fun showError(){
        errorVisible.setValue(true)
    }


    fun setSpinnerVisible(
        visible: Boolean,
    ) {
        spinnerVisibility.value = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Exports the chosen stem to uri, either as the WAV file itself or encoded to M4A; with
     * neither format selected, only the saving status is shown.
     */
    fun onSave(uri: Uri){
        val context = getApplication<Application>()
        val selectedStemPath = context.getExternalFilesDir(null)
        val fileName = if(vocalsSelected.get())  "Vocals.wav" else "Backing.wav"
        val stemFile = File(selectedStemPath, fileName)
        showStatus(context.getString(R.string.saving))
        if(wavSelected.get()){
            if(stemFile.exists()){
                PlayerUtils.copyToUri(context, uri, stemFile.path)
                showStatus(context.getString(R.string.saveSuccess))
            }
            else{
                errorMessage = context.getString(R.string.notExtractedFileFound)
                showError()
            }
        }
        else if(m4aSelected.get()){
            try{
                // The try covers building the converter and launching the coroutine; an exception
                // thrown inside the coroutine is not caught here.
                val converter = AudioConverter(context, stemFile)
                val tmpFilePath = File(context.getExternalFilesDir(null), "tmp.m4a").path
                // viewModelScope cancels this work when the ViewModel is cleared; the spinner
                // covers only the encode step.
                viewModelScope.launch{
                    setSpinnerVisible(true)
                    val result = converter.encode()
                    setSpinnerVisible(false)
                    when (result) {
                        EncoderStatus.ENCODERSTATUSORIGINALFILENOTFOUND ->{
                            errorMessage = context.getString(R.string.notExtractedFileFound)
                            showError()
                        }

                        EncoderStatus.ENCODERSTATUSENCODERERROR -> {
                            errorMessage = context.getString(R.string.encodeM4AFail)
                            showError()
                        }

                        // On success the output is copied from tmp.m4a, the path where this branch
                        // expects the encoded file.
                        EncoderStatus.ENCODERSTATUSSUCCESS -> {
                            PlayerUtils.copyToUri(context, uri,tmpFilePath)
                            showStatus(context.getString(R.string.saveSuccess))

                        }
                    }
                    // The temporary file is removed after every outcome, failures included.
                    if(File(tmpFilePath).exists()){
                        File(tmpFilePath).delete()
                    }
                }
            }
            catch (e: java.lang.IllegalArgumentException) {
                errorMessage = e.message.toString()
                showError()
            }
        }

    }

    /**
     * Switches playback to stem index arg, with 0 for source, 1 for vocals and 2 for backing,
     * matching the loads in init.
     */
    fun selectStem(arg: Int){
        arg.toString()
        stemManager.switchPlayer(arg)
    }
}
