/*
 * Starts the app without a premium purchase and checks the banner, the consent form, settings and
 * the licences screen. The banner's height must become the separate button's bottom margin. The
 * consent form's ad-free choice must navigate to the purchase screen. The settings reset button
 * must return consent to UNKNOWN and show the reset message. The licences screen must load the
 * bundled licenses.html. Shared process state is reset before each test and the activity is closed
 * after it.
 */
package com.obvoria.obvoria

import android.view.ViewGroup
import android.webkit.WebView
import androidx.navigation.fragment.findNavController
import app.databinding.layout.PlayerBinding
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdView
import com.obvoria.obvoria.AppHarness.app
import com.obvoria.obvoria.AppHarness.binding
import com.obvoria.obvoria.AppHarness.idle
import com.obvoria.obvoria.AppHarness.screen
import com.obvoria.obvoria.AppHarness.start
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Ads and consent for a user without premium, the settings screen and the licences. */
@RunWith(RobolectricTestRunner::class)
class AdsAndSettingsTest {

    @After
    fun close() = AppHarness.close()

    @Before
    fun setUp() = AppHarness.reset()

    @Test
    fun bannerSitsBelowTheSeparateButton() {
        val b = binding<PlayerBinding>(start())
        val banner = b.container.getChildAt(0) as AdView
        // The ad size is in dp, so scaling by density gives the pixel margin, e.g. 50 dp at
        // density 2 gives 100 px.
        val height = (banner.adSize.height * app.resources.displayMetrics.density).toInt()
        assertEquals(height, (b.separateButton.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
    }

    @Test
    fun consentFormsAdFreeChoiceOpensThePurchaseScreen() {
        val activity = start()
        // With consent still undecided at start, the consent form is the latest dialog shown.
        val form = ShadowAlertDialog.getLatestAlertDialog()
        val choices = shadowOf(form).items.map { it.toString() }
        shadowOf(form).clickOnItem(choices.indexOf("Ad-free version"))
        idle()
        assertEquals(R.id.purchaseFragment, screen(activity).findNavController().currentDestination!!.id)
    }

    @Test
    fun settingsResetAsksForConsentAgain() {
        // Starts from a decided consent so that the reset visibly changes it back.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED)
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.settingFragment)
        idle()
        screen(activity).requireView().findViewById<android.view.View>(R.id.resetButton).performClick()
        idle()
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(app).consentStatus)
        assertEquals(activity.getString(R.string.ad_reset), AppHarness.error(activity.supportFragmentManager))
    }

    @Test
    fun licencesShowTheLicencesPage() {
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.ossFragment)
        idle()
        val page = screen(activity).requireView().findViewById<WebView>(R.id.oss_webview)
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).lastLoadedUrl)
        // Opening the asset throws if licenses.html is not packaged, so the loaded URL must point
        // at a real file.
        app.assets.open("licenses.html").close()
    }
}
