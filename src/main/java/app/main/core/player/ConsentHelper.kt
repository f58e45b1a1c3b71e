package app.main.core.player

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

/**
 * Ad consent settings for the given screen.
 */
class ConsentHelper(private val context: Context, val fragment: Fragment) {

    /**
     * Forgets the user's choice, so the consent form is shown again on the main screen.
     */
    fun reset() {
        // UNKNOWN is the status before the user has answered.
        ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.UNKNOWN)
    }
}
