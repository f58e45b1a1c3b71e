/*
 * Splits Source.wav in the app's external files directory into Vocals.wav and Backing.wav using a
 * TFLite model, then loads them as tracks 1 and 2 of the view model's stemManager. It raises the
 * progress UI and separating flag, writes a rewritten WAV header to both outputs and maps the
 * source's sample data into viewModel.waveBuffer. Every spectrogram and sample buffer, the shared
 * counters and both output channels go to GetStemsCoroutine, which runs on Dispatchers.Default
 * while extract waits. Afterwards the streams are closed, the UI is lowered and a failed load of
 * either stem is reported.
 */
package app.player

import android.app.Application
import android.net.Uri
import android.util.Log
import android.view.View
import com.obvoria.obvoria.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.tensorflow.lite.support.common.FileUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import org.apache.commons.math3.complex.ComplexField
import org.apache.commons.math3.linear.Array2DRowFieldMatrix
import org.apache.commons.math3.linear.Array2DRowRealMatrix

// Launched from Java as a coroutine block; the continuation argument is not needed.
class SeparateStemsCoroutine(val viewModel: PlayerViewModel, completion: Continuation<Unit>?) :
    suspend CoroutineScope.() -> Unit {

    /**
     * Invoking the block just runs extract with its receiving scope.
     */
    override suspend fun invoke(scope: CoroutineScope) = extract(scope)

    suspend fun extract(scope: CoroutineScope) {
        val app = viewModel.getApplication<Application>()
        // The progress UI is raised before any file work and lowered only after withContext
        // returns, so it covers the whole separation.
        viewModel.progressVisibility.value = View.VISIBLE
        viewModel.setSpinnerVisible(true)
        val msg = app.getString(R.string.separating)
        viewModel.showStatus(msg)
        viewModel.separating.postValue(true)
        // FileOutputStream truncates, so any earlier stem files are overwritten.
        val fvocal = FileOutputStream(File(app.getExternalFilesDir(null), "Vocals.wav"))
        val vocalsChannel = fvocal.channel
        val newFilePath = File(app.getExternalFilesDir(null), "Backing.wav")
        val destination = FileOutputStream(newFilePath)
        val sourceFile = File(app.getExternalFilesDir(null), "Source.wav")
        // the 44-byte WAV header of the source is copied to both outputs, made to describe the
        // 16-bit stereo frames that are written whatever the source's channel count
        val headerSrc = ByteArray(44)
        val fSource = FileInputStream(sourceFile)
        fSource.read(headerSrc, 0, 44)
        // Edits go to a copy, so headerSrc keeps the source's own fields, which dataSize,
        // numChannels and bitsPerSample are read from below.
        val headerStems = ByteBuffer.wrap(headerSrc.copyOf()).order(ByteOrder.LITTLE_ENDIAN)
        // Dividing data size by block align gives the frame count, and four bytes are kept per
        // stereo 16-bit frame. For example, a mono 16-bit source with 1,000,000 data bytes and
        // block align 2 has 500,000 frames, giving 2,000,000 stem bytes.
        val stemBytes = headerStems.getInt(40) / headerStems.getShort(32) * 4
        // The absolute puts leave the position at 0. They set the RIFF size to 36 plus the data,
        // the channels to 2, the byte rate to the sample rate times 4, the block align to 4 and
        // the data size to stemBytes.
        headerStems.putInt(4, 36 + stemBytes).putShort(22, 2).putInt(28, headerStems.getInt(24) * 4)
            .putShort(32, 4).putInt(40, stemBytes)
        // Each write gets its own duplicate, so the first write doesn't consume the buffer before
        // the second.
        vocalsChannel.write(headerStems.duplicate())
        destination.channel.write(headerStems.duplicate())
        val dataSize = ByteBuffer.wrap(headerSrc.sliceArray(40..43)).order(ByteOrder.LITTLE_ENDIAN)
            .int

        val numChannels = ByteBuffer.wrap(headerSrc.sliceArray(22..23)).order(ByteOrder.LITTLE_ENDIAN)
            .short

        val bitsPerSample =
            ByteBuffer.wrap(headerSrc.sliceArray(34..35)).order(ByteOrder.LITTLE_ENDIAN)
                .short
        val wavChannel = fSource.channel
        // Gives frames per channel; for example, 1,000,000 bytes × 8 / 16 bits / 2 channels =
        // 250,000.
        val countInput =
            dataSize * 8 / bitsPerSample / numChannels
        // 16875520/16/2 = 527,360 entries per channel array, what the 512 STFT frames of n_fft
        // 4096 and hop 1024 cover, whatever the channel count.
        val windowInput = 16875520 / bitsPerSample / 2
        // Only the sample data after the 44-byte header is mapped, read-only; the mapping stays
        // usable after fSource is closed.
        viewModel.waveBuffer = wavChannel.map(
            FileChannel.MapMode.READ_ONLY,
            44L,
            dataSize.toLong()
        )
        val stft = Stft()
        // The IntRef boxes let GetStemsCoroutine share mutable counters with this method:
        // remaining starts at the per-channel frame count, and the others start at 0.
        val remaining = Ref.IntRef()
        remaining.element = countInput
        val chunkIndex = Ref.IntRef()
        chunkIndex.element = 0
        // One complex matrix per channel for mix, vocals and backing; all are allocated once here
        // and passed in.
        val leftVocals = Array2DRowFieldMatrix(
            ComplexField.getInstance(),
            512,
            2047
        )
        val rightVocals = Array2DRowFieldMatrix(
            ComplexField.getInstance(),
            512,
            2047
        )
        val leftBacking = Array2DRowFieldMatrix(
            ComplexField.getInstance(),
            512,
            2047
        )
        val rightBacking = Array2DRowFieldMatrix(
            ComplexField.getInstance(),
            512,
            2047
        )
        val leftMix =
            Array2DRowFieldMatrix(
                ComplexField.getInstance(),
                512,
                2047
            )
        val rightMix = Array2DRowFieldMatrix(
            ComplexField.getInstance(),
            512,
            2047
        )
        val vocalsLeft = DoubleArray(windowInput)
        val vocalsRight = DoubleArray(windowInput)
        val backingLeft = DoubleArray(windowInput)
        val backingRight = DoubleArray(windowInput)
        val vocalsFloats = FloatArray(1048576)
        val backingFloats = FloatArray(1048576)
        val leftMagnitude = Array2DRowRealMatrix(512, 1024)
        val rightMagnitude = Array2DRowRealMatrix(512, 1024)
        val progress = Ref.IntRef()
        progress.element = 0
        val writtenSamples = Ref.IntRef()
        writtenSamples.element = 0
        val startTime = System.currentTimeMillis()
        // The model is memory-mapped from the app's assets.
        val modelBuf: MappedByteBuffer =
            FileUtil.loadMappedFile(app, "spleeter2stems.tflite")
        // Suspends until GetStemsCoroutine finishes on the Default dispatcher, so everything below
        // runs only after all stem writing.
        withContext(
            Dispatchers.Default,
            GetStemsCoroutine(
                viewModel,
                modelBuf,

                remaining,
                countInput,
                windowInput,
                chunkIndex,
                numChannels.toInt(),

                progress,
                stft,
                leftMix,
                leftMagnitude,
                rightMix,
                rightMagnitude,
                vocalsFloats,
                backingFloats,
                leftVocals,
                leftBacking,
                rightVocals,
                rightBacking,
                vocalsLeft,
                vocalsRight,
                backingLeft,
                backingRight,
                vocalsChannel,
                destination.channel,
                writtenSamples,
                startTime
            )
        )
        // The outputs are closed before the players open the stem files.
        fSource.close()
        fvocal.close()
        destination.close()
        viewModel.separating.postValue(false)
        viewModel.progressVisibility.value = View.GONE
        viewModel.setSpinnerVisible(false)
        val f1 = File(app.getExternalFilesDir(null), "Vocals.wav")
        val f2 = File(app.getExternalFilesDir(null), "Backing.wav")
        val playback=viewModel.stemManager

        // Each load is checked on its own, so both error messages can appear; a failed track keeps
        // its previous loaded flag.
        if(!playback.loadTrack(1, Uri.fromFile(f1),app))
        {
            val m=app.getString(R.string.vocalNotLoaded)
            viewModel.errorMessage = m
            viewModel.showError()
        }
        if(!playback.loadTrack(2, Uri.fromFile(f2),app))
        {
            val m=app.getString(R.string.accompanimentNotLoaded)
            viewModel.errorMessage = m
            viewModel.showError()
        }
        Log.d("extract", "after extract   isVocalLoaded ${viewModel.isVocalLoaded.value}")

    }


}
