/*
 * Shows the purchase screen. Its BillingViewModel comes from the host activity's store, so other
 * fragments of that activity share the same instance. A tap on the purchase button starts a
 * billing flow through the view model's repository. While the view exists, an error flag from the
 * view model opens an error dialog with the current message. After that, the flag and message are
 * posted back to false and empty.
 */
package com.obvoria.obvoria.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.databinding.layout.PurchaseFragmentBinding
import app.main.core.dialog.ErrorDialog
import app.player.BillingRepository
import app.player.BillingViewModel
import com.obvoria.obvoria.R

class PurchaseFragment : Fragment() {

    /**
     * Resolved lazily on first access. Both suppliers call requireActivity, so the first read must
     * happen while the fragment is attached.
     */
    val viewModel: BillingViewModel by createViewModelLazy(
            BillingViewModel::class, ViewModelStoreSupplier(this), ViewModelFactorySupplier(this))

    private class ViewModelFactorySupplier(private val fragment: Fragment)
        : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
    }

    private class ViewModelStoreSupplier(private val fragment: Fragment)
        : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<PurchaseFragmentBinding>(inflater, R.layout.fragment_purchase, container, false)
        // Lets LiveData expressions in the layout refresh on this fragment's lifecycle.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        binding.purchaseButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // activity is null once the fragment is detached, so a tap at that point starts no
                // billing flow.
                activity?.let { activity ->
                    viewModel.repository.launchBillingFlow(activity, BillingRepository.PremiumSkus.PREMIUM_SKUS)
                }

            }
        })

        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and a
        // recreated view does not add a second one.
        viewModel.errorLive.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(isError: Boolean) {
                if (isError) {
                    val message = viewModel.messageLive.value
                    val emessage = viewModel.messageLive.value
                    // With a null message no dialog is added, but the reset below still runs.
                    if (emessage != null) {
                        // Show the message in an error dialog
                        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
                        transaction.add(ErrorDialog(emessage), "Error")
                        transaction.commit()
                    }
                    // Reset the error state once it has been shown
                    viewModel.repository.apply {
                        // postValue delivers the reset on a later main-thread pass, not inside
                        // this callback. If it arrives here as false, the isError check skips it.
                        errorMutable.postValue(false)
                        messageMutable.postValue("")
                    }
                }
            }
        })

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
