package it.synonor.cyrotor.home

import androidx.lifecycle.MutableLiveData

/** The current home state, as updateHomeButtons last published it. */
object ScanStateHolder {
    /**
     * Holds no value until the first publish, so an observer gets nothing before then and the
     * latest state once it subscribes.
     */
    val state = MutableLiveData<HomeState>()
}
