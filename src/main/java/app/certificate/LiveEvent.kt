package app.certificate

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import logging.Logger
import java.util.concurrent.atomic.AtomicBoolean

open class LiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)
    // The wrapper registered for each observer, which removeObserver has to remove
    private val wrappers = HashMap<Observer<in T>, Observer<in T>>()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        if (hasActiveObservers()) {
            Logger.debug("Multiple observers registered but only one will be notified of changes.")
        }

        super.observe(owner, wrapObserver(observer).also { wrappers[observer] = it })
    }

    /**
     * postValue also ends up here on the main thread, so posted values are flagged too.
     */
    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // A caller passes its own observer, LiveData the registered wrapper (its owner destroyed)
        val wrapper: Observer<in T> = wrappers.remove(observer) ?: observer
        wrappers.values.remove(wrapper)
        super.removeObserver(wrapper)
    }

    /**
     * Emits a null value.
     */
    fun emitNull() {
        setValue(null)
    }

    // Forwards a value only if it has not been delivered yet.
    protected open fun wrapObserver(observer: Observer<in T>): Observer<T> {
        return Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }
}
