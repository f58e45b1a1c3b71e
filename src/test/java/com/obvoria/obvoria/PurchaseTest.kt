/*
 * Tests the purchase screen opened from the upgrade menu item. Each test tells BillingClient which
 * product exists and what the next purchase flow answers. The buy helper clicks purchase and
 * returns the error-dialog message from the purchase screen's child fragment manager, or null. The
 * premium helper reads BillingViewModel's premiumLive. The tests expect it true after an OK flow
 * for a known product and false in the other cases here.
 */
package com.obvoria.obvoria

import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import app.databinding.layout.PlayerBinding
import app.databinding.layout.PurchaseFragmentBinding
import app.player.BillingViewModel
import com.android.billingclient.api.BillingClient
import com.obvoria.obvoria.AppHarness.binding
import com.obvoria.obvoria.AppHarness.idle
import com.obvoria.obvoria.AppHarness.screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The premium purchase, with the billing stand-in told by each test what the store answers. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {

    private lateinit var activity: MainActivity
    private lateinit var b: PurchaseFragmentBinding

    @After
    fun close() = AppHarness.close()

    @Before
    fun setUp() = AppHarness.reset()

    private fun openPurchase() {
        activity = AppHarness.start()
        shadowOf(activity).clickMenuItem(R.id.action_upgrade)
        idle()
        b = binding(activity)
    }

    private fun premium() = (b.viewModel as BillingViewModel).premiumLive.value

    private fun buy(result: Int): String? {
        // Sets the response that the next purchase flow receives.
        BillingClient.setNextFlowResult(result)
        b.purchaseButton.performClick()
        idle()
        // Messages appear in the purchase screen's own child fragment manager, not in the
        // activity's.
        return AppHarness.error(screen(activity).childFragmentManager)
    }

    @Test
    fun buyingThePremiumProductMakesTheUserPremium() {
        BillingClient.addProduct("obvoria.premium", "1.99", "No ads, whole songs")
        openPurchase()
        assertEquals(listOf("1.99", "No ads, whole songs"), listOf(b.priceText.text.toString(), b.descriptionText.text.toString()))
        // The user is not premium before buying.
        assertEquals(false, premium())
        assertEquals(activity.getString(R.string.upgradeSuccess), buy(BillingClient.BillingResponseCode.OK))
        assertEquals(true, premium())
        // Back on the player a premium user gets no banner, so the separate button's bottom margin
        // is 0.
        screen(activity).findNavController().popBackStack()
        idle()
        val separate = binding<PlayerBinding>(activity).separateButton
        assertEquals(0, (separate.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
    }

    @Test
    fun buyingWithNoProductKnownDoesNothing() {
        openPurchase()
        // With no product loaded the click shows no message, and premium stays false.
        assertEquals(null, buy(BillingClient.BillingResponseCode.OK))
        assertFalse(premium()!!)
    }

    @Test
    fun cancelledAndAlreadyOwnedPurchasesSaySo() {
        BillingClient.addProduct("obvoria.premium", "1.99", "No ads")
        openPurchase()
        assertEquals(activity.getString(R.string.purchaseCancelled), buy(BillingClient.BillingResponseCode.USER_CANCELED))
        // Both responses are tried in turn on the same screen, and neither makes the user premium.
        assertEquals(activity.getString(R.string.alreadyPurchased), buy(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED))
        assertFalse(premium()!!)
    }
}
