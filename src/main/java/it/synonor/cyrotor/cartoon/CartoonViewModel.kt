/*
 * Exposes one-shot LiveEvent streams for a screen: getResultEvent and getFinishEvent hand them to
 * observers, requestFinish pushes true into the finish stream, and reset calls emitNull on the
 * result streams.
 */
package it.synonor.cyrotor.cartoon

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import app.certificate.LiveEvent

class CartoonViewModel(application: Application) : AndroidViewModel(application) {
    private val resultEvent = LiveEvent<Unit>()
    private val finishEvent = LiveEvent<Boolean>()
    private var pendingResult: LiveEvent<Unit>? = null

    companion object

    fun reset() {
        pendingResult?.emitNull()
        resultEvent.emitNull()
    }

    fun getResultEvent(): LiveEvent<Unit> = resultEvent

    fun getFinishEvent(): LiveEvent<Boolean> = finishEvent

    fun requestFinish() { finishEvent.value = true }
}
