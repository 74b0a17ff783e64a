package app.certificate

import androidx.lifecycle.MutableLiveData

/** The latest status of an operation, posted from any thread. */
class StatusLiveData<T> : MutableLiveData<T>()
