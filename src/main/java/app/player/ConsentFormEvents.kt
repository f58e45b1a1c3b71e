package app.player

import androidx.navigation.fragment.NavHostFragment
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentStatus
import com.obvoria.obvoria.R

class ConsentFormEvents internal constructor(val host: ConsentHost) :
    ConsentFormListener() {
    override fun onConsentFormError(errorDescription: String) {
    }

    override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
        // userPrefersAdFree is the user's ad-free choice, and only that choice opens the purchase
        // screen.
        if (userPrefersAdFree) {
            val nav = NavHostFragment.findNavController(host.fragment)
            nav.navigate(R.id.action_mainFragment_to_purchaseFragment, null, null)
        }
    }

    override fun onConsentFormOpened() {
    }

    /**
     * Showing waits for this callback; host holds the form built before load().
     */
    override fun onConsentFormLoaded() {
        host.consentForm.show()
    }

}
