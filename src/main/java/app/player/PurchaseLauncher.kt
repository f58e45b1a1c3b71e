/*
 * Receives the product details requested by BillingRepository.launchBillingFlow and opens the
 * purchase screen for the first product, inside the Activity given at construction. The purchase
 * result then arrives in the repository's onPurchasesUpdated. A failed query is reported through
 * showError instead.
 */
package app.player

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

import com.obvoria.obvoria.R

class PurchaseLauncher(private val repository: BillingRepository, private val activity: Activity) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val v: List<SkuDetails> = skuDetailsList ?: emptyList<SkuDetails>()
                // An OK response with a null or empty list returns quietly, so no purchase screen
                // and no message appear.
                if (v.isEmpty()) return
                val skus = skuDetailsList.toString()
                // Purchase the first product found
                val skuDetailsParam = skuDetailsList?.firstOrNull()
                val flowParams: BillingFlowParams? =
                    skuDetailsParam?.let { BillingFlowParams.newBuilder().setSkuDetails(it).build() }
                flowParams?.let { params ->
                    val billingClient: BillingClient = this@PurchaseLauncher.repository.playStoreBillingClient
                    billingClient.launchBillingFlow(activity, params)
                }
            }
            else -> {
                // The debug message and the hint are joined with no separator.
                val error = billingResult.debugMessage + repository.application.getString(R.string.checkNetwork)
                repository.showError(error)
            }
        }
    }
}
