/*
 * Shows the settings screen, bound to a PlayerViewModel taken from the host activity's store, so
 * it is shared with the activity's other fragments. Tapping reset builds a ConsentHelper and
 * resets it, then shows the ad-reset string through the view model's error path. If the fragment
 * has no context, the tap does nothing.
 */
package com.obvoria.obvoria.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.main.core.databinding.SettingBinding
import app.main.core.player.ConsentHelper
import app.player.PlayerViewModel
import com.obvoria.obvoria.R

class SettingFragment : Fragment() {

    /**
     * Resolved lazily on first access, and requireActivity inside the suppliers means that first
     * access must happen while attached.
     */
    private val viewModel: PlayerViewModel by createViewModelLazy(
            PlayerViewModel::class, ViewModelStoreSupplier(this), ViewModelFactorySupplier(this))

    private class ViewModelFactorySupplier(private val fragment: Fragment)
        : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
    }

    private class ViewModelStoreSupplier(private val fragment: Fragment)
        : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<SettingBinding>(inflater, R.layout.fragment_setting, container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        binding.resetButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // context is null when detached, which leaves consentH null and skips the whole
                // reset.
                val consentH = context?.let { ConsentHelper(it, this@SettingFragment) }
                if (consentH != null) {
                    consentH.reset()
                    // The message is assigned before showError is called. errorVisible is then set
                    // to false at once, because setValue applies synchronously on the main thread.
                    viewModel.errorMessage = getString(R.string.ad_reset)
                    viewModel.showError()
                    viewModel.errorVisible.setValue(false)
                }
            }
        })

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
