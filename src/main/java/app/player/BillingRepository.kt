/*
 * Keeps one shared connection to Play Billing and exposes the premium flag, the product price and
 * description, and user-facing messages as LiveData. BillingViewModel must assign
 * playStoreBillingClient before calling connectBillingClient, because every billing call here
 * reads that lateinit field. When setup succeeds, onBillingSetupFinished asks for product details
 * (handled by SkuDetailsCallback) and reads cached purchases to set premium. A purchase started by
 * launchBillingFlow goes through PurchaseLauncher and returns in onPurchasesUpdated, which
 * acknowledges it. For a new purchase, premium becomes true only in onAcknowledgePurchaseResponse.
 */
package app.player

import android.app.Activity
import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams

import com.obvoria.obvoria.R

class BillingRepository private constructor(val application: Application) : PurchasesUpdatedListener,
    AcknowledgePurchaseResponseListener, BillingClientStateListener {

    companion object {

        @Volatile private var instance: BillingRepository? = null

        /**
         * The constructor is private, so this provider is the only way to obtain the repository.
         */
        val FACTORY: InstanceProvider = InstanceProvider()

    }

    /**
     * BillingViewModel replaces this each time it is constructed, so the repository always uses
     * the most recently built client.
     */
    lateinit var playStoreBillingClient: BillingClient

    /**
     * Each Mutable/Live pair shares one object: the mutable side is written here and by the SKU
     * callbacks, and observers read through the LiveData view.
     */
    val priceMutable = MutableLiveData<String>("")
    val priceLive: LiveData<String> = priceMutable
    val descriptionMutable = MutableLiveData<String>("")
    val descriptionLive: LiveData<String> = descriptionMutable
    val premiumMutable = MutableLiveData<Boolean>(false)
    /**
     * With no LiveData type given, this is the MutableLiveData itself; BillingViewModel narrows it
     * to LiveData.
     */
    val premiumLive = premiumMutable
    /**
     * showError only ever sets this to true.
     */
    val errorMutable = MutableLiveData<Boolean>(false)
    val errorLive: LiveData<Boolean> = errorMutable
    val messageMutable = MutableLiveData<String>("")
    val messageLive: LiveData<String> = messageMutable


    /**
     * Purchases are examined only on OK, and a null list is skipped.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (val responseCode: Int = billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null)
                for (purchase in purchases) {
                    val message = "onPurchasesUpdated purchase: $purchases"
                    // Pending or other purchases are ignored here and get no message or
                    // acknowledgement.
                    if (purchase.sku == "obvoria.premium" &&
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // The success text goes through showError, so it also raises the error
                        // flag.
                        val error = application.getString(R.string.upgradeSuccess)
                        showError(error)
                        // Play refunds purchases left unacknowledged, so this is required. An
                        // already-acknowledged purchase does not set premium in this method.
                        if (!purchase.isAcknowledged) {
                            val token = purchase.purchaseToken
                            val params: AcknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
                            playStoreBillingClient.acknowledgePurchase(params, this)
                        }
                    }
                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                val notPurchased = application.getString(R.string.purchaseCancelled)
                showError(notPurchased)
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val notPurchased = application.getString(R.string.alreadyPurchased)
                showError(notPurchased)
            }

            else -> {
                // The code is appended with no separator, so ERROR (6) ends the text in "6".
                val error = application.getString(R.string.notPurchasedWithError) + billingResult.responseCode
                showError(error)

            }
        }
    }

    /**
     * On failure premium stays unchanged and no message is shown.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) premiumMutable.postValue(true)
    }

    /**
     * Runs after each startConnection, including reconnects.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // The BillingClient is ready. You can query purchases here.

                // Load the premium product details
                val skuList: List<String> = PremiumSkus.PREMIUM_SKUS
                val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build()
                // Price and description reach the LiveData through SkuDetailsCallback.
                playStoreBillingClient.querySkuDetailsAsync(params, SkuDetailsCallback(this))

                // Check which purchases the user already owns
                val result = playStoreBillingClient.queryPurchases("inapp")
                val message = "queryPurchasesAsync INAPP results: ${result?.purchasesList?.size} ${result?.purchasesList}"

                // A null purchasesList is treated as empty.
                for (purchase in result.purchasesList ?: emptyList()) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        val packageId = purchase.packageName
                        val name = purchase.packageName
                        val isConfirmed = purchase.isAcknowledged
                        // Any purchased premium SKU sets premium, acknowledged or not.
                        if (purchase.sku == "obvoria.premium") {
                            premiumMutable.postValue(true)
                        }
                    }
                }
                // This is reset only when the list exists and is empty. With one purchased item of
                // another SKU, the size is 1 and premium keeps its old value.
                if (result.purchasesList?.size == 0) premiumMutable.postValue(false)
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                val error = application.getString(R.string.billingServiceUnavailable)
                showError(error)
            }
            else -> {
                // Unlike onPurchasesUpdated, a space separates the text from the code.
                val error = application.getString(R.string.billingSetupFailed) + " " + billingResult.responseCode
                showError(error)
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // Reconnecting leads back to onBillingSetupFinished, which repeats both queries.
        connectBillingClient()
    }

    class InstanceProvider {

        fun getInstance(application: Application): BillingRepository {

            // Double-checked locking: the application from the first call wins, and later
            // arguments are ignored.
            return instance ?: synchronized(this){

                instance ?: BillingRepository(application).also { instance = it }

            }

        }

    }

    // Starts a connection when the client is not ready; returns whether one was started
    fun connectBillingClient(): Boolean {
        // Returns true whenever the client is not ready, including while an earlier connection
        // attempt is still pending.
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    fun showError(s: String) {
        // postValue can be called from any thread; values are dispatched later on the main thread,
        // and rapid repeated calls may deliver only the last message.
        messageMutable.postValue(s)
        errorMutable.postValue(true)
        val value = messageLive.value
    }

    // Queries the products and launches the purchase flow for the first one found
    fun launchBillingFlow(activity: Activity, skus: List<String>) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType("inapp").build()
        // The flow starts only after the details arrive, in PurchaseLauncher.
        playStoreBillingClient.querySkuDetailsAsync(params, PurchaseLauncher(this, activity))
    }

    object PremiumSkus {
        /**
         * This is the product list queried at setup.
         */
        val PREMIUM_SKUS: List<String> = listOf("obvoria.premium")
    }

}
