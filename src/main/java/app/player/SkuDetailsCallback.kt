/*
 * Handles the product details query issued when billing setup succeeds, copying the first
 * product's formatted price and description into the repository's LiveData for display. Failures
 * go through showError.
 */
package app.player

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

import com.obvoria.obvoria.R

class SkuDetailsCallback(private val repository: BillingRepository) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val v: List<SkuDetails> = skuDetailsList ?: emptyList<SkuDetails>()
                // An empty result keeps the earlier price and description.
                if (v.isEmpty()) return
                val skus = skuDetailsList.toString()
                val price = skuDetailsList?.firstOrNull()?.price ?: "0"
                // Unlike postValue, setValue needs the main thread; Play Billing delivers these
                // callbacks there.
                repository.priceMutable.setValue(price)
                val description = skuDetailsList?.firstOrNull()?.description ?: "no description"
                repository.descriptionMutable.setValue(description)
            }
            else -> {
                // As in PurchaseLauncher, the debug message comes first with no separator.
                val error = billingResult.debugMessage + repository.application.getString(R.string.cantGetSkuDetails)
                repository.showError(error)
            }
        }
    }
}
