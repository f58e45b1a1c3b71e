/*
 * Reacts to a consent status update, and only when the status is UNKNOWN does it build and load a
 * consent form. The form offers personalized, non-personalized and ad-free choices and is stored
 * on the shared ConsentHost. ConsentFormEvents, registered as its listener, shows it once loading
 * finishes and handles the user's choice.
 */
package app.player

import android.util.Log
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentStatus
import com.obvoria.obvoria.R
import java.net.MalformedURLException
import java.net.URL

class ConsentInfoEvents internal constructor(val host: ConsentHost) :
    ConsentInfoUpdateListener {
    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
    }

    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        Log.d("CONSENT", "onConsentInfoUpdated status $consentStatus")
        if (consentStatus == ConsentStatus.UNKNOWN) {
            // If the policy string is not a valid URL, the builder receives null.
            var privacyUrl: URL? = null
            try {
                privacyUrl = URL(host.context.getString(R.string.privacyPolicyUrl))
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
            val form = ConsentForm.Builder(host.context, privacyUrl)
            form.withListener(ConsentFormEvents(host))
            form.withPersonalizedAdsOption()
            form.withNonPersonalizedAdsOption()
            form.withAdFreeOption()
            // Store the form on the host before load(), because the loaded callback reads
            // host.consentForm, and an unset lateinit would throw there.
            host.consentForm = form.build()
            host.consentForm.load()
        }
    }


}
