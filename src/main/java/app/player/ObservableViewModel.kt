package app.player

import android.app.Application
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.AndroidViewModel

abstract class ObservableViewModel(app: Application) :
    AndroidViewModel(app), Observable {
    @delegate:Transient
    protected val billingManager by lazy(BillingManagerFactory)


    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        billingManager.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        billingManager.remove(callback)
    }

}

/**
 * Serves as the lazy initializer, and each invoke builds a new registry.
 */
private object BillingManagerFactory : () -> PropertyChangeRegistry {
    override fun invoke() = PropertyChangeRegistry()
}
