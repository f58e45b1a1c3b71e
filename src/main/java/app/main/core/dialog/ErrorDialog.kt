/*
 * Shows a given message in an alert dialog whose single OK button just closes it.
 */
package app.main.core.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Shows a message with an OK button.
 */
class ErrorDialog(private val message: String) : DialogFragment() {

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
