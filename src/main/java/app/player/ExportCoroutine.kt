/*
 * Runs an audio export as a coroutine body: it shows the spinner, waits for the encoder, hides the
 * spinner, then turns the encoder status into either an error message or a shareable file. On
 * success, the temporary output in the app's external files directory is renamed after the
 * selected stem and published as a FileProvider content URI.
 */
package app.player

import android.app.Application
import androidx.core.content.FileProvider
import app.encoder.EncoderStatus
import com.obvoria.obvoria.R
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// Launched from Java as a coroutine block; the continuation argument is not needed.
class ExportCoroutine(private val viewModel: PlayerViewModel, private val exporter: AudioConverter,
                      completion: Continuation<Unit>?) : suspend CoroutineScope.() -> Unit {

    /**
     * The scope is ignored; all work happens in invokeSuspend.
     */
    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    suspend fun invokeSuspend() {
        // The spinner stays visible for the whole encode, because encode suspends until it
        // finishes.
        viewModel.setSpinnerVisible(true)
        val exportResult = exporter.encode()
        viewModel.setSpinnerVisible(false)
        when (exportResult) {
            EncoderStatus.ENCODERSTATUSORIGINALFILENOTFOUND -> {
                viewModel.errorMessage = viewModel.getApplication<Application>().getString(R.string.notExtractedFileFound)
                viewModel.showError()
            }
            EncoderStatus.ENCODERSTATUSENCODERERROR -> {
                viewModel.errorMessage = viewModel.getApplication<Application>().getString(R.string.encodeM4AFail)
                viewModel.showError()
            }
            EncoderStatus.ENCODERSTATUSSUCCESS -> {
                // If vocals are selected the shared file is Vocals.m4a; otherwise it is
                // Backing.m4a.
                val name = if (viewModel.vocalsSelected.get()) "Vocals.m4a" else "Backing.m4a"
                val file = File(viewModel.getApplication<Application>().getExternalFilesDir(null), "tmp.m4a")
                val file2 = File(viewModel.getApplication<Application>().getExternalFilesDir(null), name)
                file.renameTo(file2)
                viewModel.shareUri = FileProvider.getUriForFile(
                        viewModel.getApplication<Application>(),
                        "com.obvoria.obvoria.fileprovider",
                        file2
                )
                // postValue is used so the flag can be set from a background thread.
                viewModel.shareReady.postValue(true)
                viewModel.shareUriProvider.invoke().toString()
            }
        }
    }
}
