/*
 * A LiveData that delivers each value set on it at most once. setValue raises a pending flag, and
 * each observer's wrapper passes a value on only if it clears that flag first. Values redelivered
 * when an observer becomes active again are dropped, because the flag is already clear.
 */
package app.certificate

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import logging.Logger
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("unused")
class SingleLiveEvent<T> : MutableLiveData<T>() {

    companion object {
        private fun <T> notifyIfPending(event: SingleLiveEvent<T>, observer: Observer<in T>, t: T) {
            if (event.pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    private val pending = AtomicBoolean(false)
    // The wrapper registered for each observer, which removeObserver has to remove
    private val wrappers = HashMap<Observer<in T>, Observer<in T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        // With several observers, only the first wrapper LiveData calls gets the value.
        if (hasActiveObservers())
            Logger.warn("Multiple observers registered but only one will be notified of changes.")


        // Observe the internal MutableLiveData
        super.observe(owner, wrapObserver(observer).also { wrappers[observer] = it })
    }

    override fun setValue(value: T) {
        pending.set(true)
        super.setValue(value)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // A caller passes its own observer, LiveData the registered wrapper (its owner destroyed)
        val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
        // When LiveData passes the wrapper itself, this removes its map entry by value.
        wrappers.values.remove(wrapper)
        super.removeObserver(wrapper)
    }

    fun wrapObserver(observer: Observer<in T>) : Observer<T> {
        return Observer {
            notifyIfPending(this, observer, it)
        }
    }
}
