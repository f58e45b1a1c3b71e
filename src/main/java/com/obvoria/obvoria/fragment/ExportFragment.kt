/*
 * Shows the export screen bound to the activity's PlayerViewModel. It starts a share chooser when
 * the model flags an exported file as ready and shows each non-empty status as a snackbar. A uri
 * returned for request 1002 is passed on to the view model's onSave.
 */
package com.obvoria.obvoria.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.observe
import app.databinding.layout.ExportFragmentBinding
import app.player.PlayerViewModel
import com.google.android.material.snackbar.Snackbar
import com.obvoria.obvoria.R

class ExportFragment : Fragment() {

    /**
     * Scoped to the activity, so this is the same PlayerViewModel that MainActivity observes.
     */
    val viewModel: PlayerViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DataBindingUtil
            .inflate<ExportFragmentBinding>(inflater, R.layout.fragment_export, container, false)
        // With the view's lifecycle as owner, LiveData in the layout updates only while the view
        // exists.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setFragment(this)
        binding.setViewModel(viewModel)

        // The exported file is offered to other apps once it is ready.
        viewModel.shareReadyLive.observe(viewLifecycleOwner) { ready ->
            if (ready) {
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = "audio/*"
                    putExtra(Intent.EXTRA_STREAM, viewModel.shareUri)
                    // The receiving app gets temporary read access to the shared uri.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(share, getString(R.string.share)))
                // Clearing the flag after handling stops a redelivered true from opening the
                // chooser again.
                viewModel.shareReady.value = false
            }
        }

        viewModel.statusLive.observe(viewLifecycleOwner) {
            // An empty string means there is no status to show, and it is what the observer writes
            // back after showing one.
            if (it != "") {
                Snackbar.make(binding.root, it, Snackbar.LENGTH_LONG).show()
                viewModel.statusMutable.value = ""
            }
        }
        return binding.root
    }

    /**
     * 1002 saves the chosen stem to the uri picked in the save dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker or a result without a uri saves nothing.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            data?.data?.also { uri -> viewModel.onSave(uri) }
        }
    }
}
