/*
 * Runs the main player screen. It opens the system document picker for audio, passes the chosen
 * URI to the shared player view model, shows status text as snackbars, and shows an adaptive
 * banner ad while premium is not owned. onCreate sets the ad request configuration and reads the
 * consent region. onCreateView inflates the binding, wires the buttons and observes the status and
 * premium LiveData. A false premium value loads a banner and lifts the separate button above it,
 * and a true value drops that margin to zero.
 */
package com.obvoria.obvoria.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.observe
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import app.databinding.layout.PlayerBinding
import app.player.BillingViewModel
import app.player.PlayerViewModel
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.material.snackbar.Snackbar
import com.obvoria.obvoria.R
import kotlin.properties.Delegates

class MainFragment : Fragment() {

    /**
     * activityViewModels scopes this to the host activity, so other fragments in the same activity
     * get the same instance, and it outlives this fragment's view.
     */
    private val viewModel: PlayerViewModel by activityViewModels()

    private val purchaseViewModel: BillingViewModel by activityViewModels()

    /**
     * The result comes back in onActivityResult under request code 1001.
     */
    private fun openAudioPicker() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .apply {
                type = "audio/*"
                addCategory(Intent.CATEGORY_OPENABLE)
            }

        // resolveActivity gives null when no installed app handles the intent, and the safe calls
        // give null when the fragment has no context. In both cases no picker starts, so a click
        // never throws ActivityNotFoundException.
        if (context?.packageManager?.let { intent.resolveActivity(it) } != null) {
            startActivityForResult(intent, 1001)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val testDeviceIds = listOf("04B8E8162477C9E6C8D6A076E724FD44")
        val configuration =
            RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        val consentInformation = ConsentInformation.getInstance(context)

        // True when the request location is in the EEA or cannot be determined. onCreateView
        // assigns this again, so each new view reads the region afresh.
        isEEAUserAndFree = consentInformation.isRequestLocationInEeaOrUnknown()
        isEEAUserAndFree.log()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK results are used. A cancelled picker or a null data URI leaves the view
        // model unchanged.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            data?.data?.also { uri ->
                "onActivityResult Load $uri"
                    .log()
                viewModel.loadSource(uri)
            }
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            data?.data?.also { uri ->
                "onActivityResult Export $uri"
                    .log()
                viewModel.onSave(uri)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.upgrade_menu, menu)
    }

    /**
     * Delegates.notNull throws if this is read before it is assigned. onCreate and onCreateView
     * both assign it before the premium observer can read it.
     */
    private var isEEAUserAndFree by Delegates.notNull<Boolean>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val consentInformation = ConsentInformation.getInstance(context)
        isEEAUserAndFree = consentInformation.isRequestLocationInEeaOrUnknown()

        return DataBindingUtil
            .inflate<PlayerBinding>(inflater, R.layout.fragment_main, container, false)
            .apply {
                lifecycleOwner = this@MainFragment
                viewModel = this@MainFragment.viewModel
                this@MainFragment.viewModel.pending = true

                loadButton.setOnClickListener {
                    openAudioPicker()
                }

                exportButton.setOnClickListener {
                    it.findNavController()
                        .navigate(R.id.action_mainFragment_to_exportFragment)
                }
                // Without this call, onCreateView's host never calls onCreateOptionsMenu, so the
                // upgrade menu would not appear.
                setHasOptionsMenu(true)
            }.also { shownBinding ->


                viewModel.statusLive.observe(viewLifecycleOwner, Observer<String> {
                    // An empty string means there is no message to show. The observer also runs
                    // again when the view is recreated, because LiveData redelivers the last
                    // value.
                    if (it != "") {
                        Snackbar.make(
                            shownBinding.root,
                            it, Snackbar.LENGTH_LONG
                        )
                            .show()
                        // Clearing the status stops the same snackbar from showing again on
                        // redelivery. The observer fires once more with "", and the check above
                        // skips it.
                        viewModel.statusMutable.setValue("")
                    }
                })

                // This must be assigned before getAdSize, which reads the container's width.
                ad_view_container = shownBinding.container
                MobileAds.initialize(activity)
                adView = AdView(activity)
                ad_view_container.addView(adView)
                adView.adUnitId = adUnitId
                adView.adSize = getAdSize()
                getAdSize()
                shownBinding.separateButton.layoutParams.apply {
                    this as ViewGroup.MarginLayoutParams
                }

                // Each false emission sends a new ad request. A true emission only resets the
                // button margin and leaves the banner view in place.
                purchaseViewModel.premiumLive.observe(viewLifecycleOwner) {
                    "purchase $it".log()

                    if (!it) {
                        viewModel.purchasedMutable.setValue(isEEAUserAndFree)
                        // The margin is the banner height, which AdSize reports in dp, so the
                        // button sits above the ad.
                        shownBinding.separateButton
                            .dpMarginBottom(bottom = getAdSize().height.toFloat())

                        val request = AdRequest.Builder().apply {
                            // To get test ads on this device.
                            addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        }.build()
                        adView.loadAd(request)
                        adView.adSize.log()

                        context?.run {
                            consentLoad(this@MainFragment)
                        }
                    } else {
                        shownBinding.separateButton
                            .dpMarginBottom(bottom = 0f)
                    }
                }

            }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returning true marks the item as handled. false passes unknown items on to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                findNavController().navigate(R.id.action_mainFragment_to_exportFragment)
                true
            }
            R.id.action_upgrade -> {
                findNavController().navigate(R.id.action_mainFragment_to_purchaseFragment)
                true
            }
            else -> false
        }
    }

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adView: AdView

    // the parent of the banner
    lateinit var ad_view_container: FrameLayout

    /**
     * Computes the banner width in dp from the container width. A freshly inflated container has
     * width 0, so the display width is used instead. For example, 1080 px at density 2.625 gives
     * 411.4, truncated to 411 dp. The SDK then picks the height for that width in the current
     * orientation.
     */
    fun getAdSize(): AdSize {
        val displayMetrics =
        // Determine the screen width (less decorations) to use for the ad width.
            // If the ad hasn't been laid out, default to the full screen width.
            DisplayMetrics().apply {
                activity
                    ?.windowManager?.defaultDisplay?.getMetrics(this)
            }

        val density = displayMetrics.density
        var adWidthPixels = ad_view_container.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = displayMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    companion object {
        private const val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    }
}
