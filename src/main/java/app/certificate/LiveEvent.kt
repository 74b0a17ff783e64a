package app.certificate

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import logging.Logger
import java.util.concurrent.atomic.AtomicBoolean

open class LiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {

        if (hasActiveObservers()) {
            Logger.debug("Multiple observers registered but only one will be notified of changes.")
        }

        super.observe(owner, wrapObserver(observer))
    }

    /**
     * postValue also ends up here on the main thread, so posted values are flagged too.
     */
    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    override fun removeObserver(observer: Observer<in T>) {
        super.removeObserver(wrapObserver(observer))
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
