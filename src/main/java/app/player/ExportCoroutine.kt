package app.player

import android.app.Application
import androidx.core.content.FileProvider
import app.audio.ExportResult
import com.obvoria.obvoria.R
import java.io.File

class ExportCoroutine(private val viewModel: PlayerViewModel, private val exporter: Exporter) {

    suspend fun invokeSuspend() {
        viewModel.setSpinnerVisible(true)
        val exportResult = exporter.export()
        // The spinner is hidden before branching, so every result clears it.
        viewModel.setSpinnerVisible(false)
        when (exportResult) {
            ExportResult.NO_FILE -> {
                viewModel.setErrorMessage(viewModel.getApplication<Application>().getString(R.string.notExtractedFileFound))
                viewModel.showError()
            }
            ExportResult.FAIL -> {
                viewModel.setErrorMessage(viewModel.getApplication<Application>().getString(R.string.encodeM4AFail))
                viewModel.showError()
            }
            ExportResult.SUCCESS -> {
                val name = if (viewModel.vocalsSelected.f) "Vocals.m4a" else "Backing.m4a"
                // The exporter's output is renamed to a fixed name, so a later export of the same
                // kind replaces the earlier file.
                val file = File(viewModel.getApplication<Application>().getExternalFilesDir(null), "tmp.m4a")
                val file2 = File(viewModel.getApplication<Application>().getExternalFilesDir(null), name)
                file.renameTo(file2)
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                viewModel.sourceUri = FileProvider.getUriForFile(
                        viewModel.getApplication<Application>(),
                        "com.obvoria.obvoria.fileprovider",
                        file2
                )
                viewModel.saveVisibility.j(true)
                viewModel.sourceUriProvider.a().toString()
            }
        }
    }
}
