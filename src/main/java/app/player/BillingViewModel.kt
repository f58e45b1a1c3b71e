/*
 * Connects the shared BillingRepository to a ViewModel. On construction it fetches the singleton,
 * builds a client with pending purchases enabled and the repository as its purchase listener, and
 * assigns that client before starting the connection, because connectBillingClient reads it. It
 * then re-exposes the repository's LiveData as read-only.
 */
package app.player

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.android.billingclient.api.BillingClient

// Link the billingclient with a ViewModel
// You can now access the ViewModel in your Fragment or Activty code

class BillingViewModel(application: Application) : AndroidViewModel(application){

    val repository: BillingRepository

    val priceLive: LiveData<String>
    val descriptionLive: LiveData<String>
    val premiumLive: LiveData<Boolean>
    val errorLive: LiveData<Boolean>
    val messageLive: LiveData<String>

    init {

        repository = BillingRepository.FACTORY.getInstance(application)

        // The elvis throws only if getApplicationContext returns null.
        val context: Context = repository.application.getApplicationContext() ?: throw IllegalArgumentException(
            "Please provide a valid Context."
        )

        repository.playStoreBillingClient =
            BillingClient.newBuilder(context).enablePendingPurchases().setListener(repository).build()
        repository.connectBillingClient()

        // These are the repository's own LiveData objects, so every view model observes the same
        // shared state.
        priceLive = repository.priceLive
        descriptionLive = repository.descriptionLive
        premiumLive = repository.premiumLive
        messageLive = repository.messageLive
        errorLive = repository.errorLive

    }

}
