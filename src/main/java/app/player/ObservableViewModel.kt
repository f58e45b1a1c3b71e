/*
 * Base view model that implements data binding's Observable by keeping callbacks in a
 * PropertyChangeRegistry. Subclasses notify bound views through the protected callbacks.
 */
package app.player

import android.app.Application
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.AndroidViewModel

abstract class ObservableViewModel(app: Application) :
    AndroidViewModel(app), Observable {
    /**
     * The registry is built lazily by the factory object on first access, and the delegate field
     * is marked transient.
     */
    @delegate:Transient
    protected val callbacks by lazy(PropertyChangeRegistryFactory)


    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }

}

private object PropertyChangeRegistryFactory : () -> PropertyChangeRegistry {
    override fun invoke() = PropertyChangeRegistry()
}
