/*
 * Holds the context, fragment and later-built consent form shared by both consent listeners.
 */
package app.player

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.ads.consent.ConsentForm

class ConsentHost internal constructor(val context: Context, val fragment: Fragment) {
    lateinit var consentForm: ConsentForm
}
