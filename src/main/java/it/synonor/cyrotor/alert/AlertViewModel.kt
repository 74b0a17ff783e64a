/*
 * Holds the content of one alert as LiveData for a view to observe, and turns button presses into
 * one-shot events. setAlert fills the fields from an AlertBody, the view reads them through the
 * getters, and both dismiss and runAndDismiss end by emitting dismissEvent.
 */
package it.synonor.cyrotor.alert

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import alert.AlertBody
import app.certificate.LiveEvent

class AlertViewModel(application: Application) : AndroidViewModel(application) {
    private val title: MutableLiveData<String> = MutableLiveData()
    private val body: MutableLiveData<String> = MutableLiveData()
    private val subtitle: MutableLiveData<String> = MutableLiveData()
    private val icon: MutableLiveData<Int> = MutableLiveData()
    private val buttonText: MutableLiveData<String> = MutableLiveData()
    private var actionEvent: LiveEvent<Unit> = LiveEvent()
    private var onCloseListener: LiveEvent<Unit>? = null
    private val dismissEvent: LiveEvent<Unit?> = LiveEvent()

    companion object

    /**
     * Maps infoTitle to title, title to body and description to subtitle. Because it uses
     * setValue, it must be called on the main thread.
     */
    fun setAlert(alertBody: AlertBody) {
        title.setValue(alertBody.infoTitle)
        body.setValue(alertBody.title)
        subtitle.setValue(alertBody.description)
        buttonText.setValue(alertBody.buttonText)
        // A null buttonEvent keeps the previous actionEvent, and a null imageRes leaves icon
        // unchanged. onCloseListener is always replaced, even by null.
        alertBody.buttonEvent?.also {
            actionEvent = it
        }
        alertBody.imageRes?.toInt()?.also(icon::setValue)
        onCloseListener = alertBody.dismissButtonEvent
    }

    fun dismiss() {
        onCloseListener?.emitNull()
        dismissEvent.emitNull()
    }

    /**
     * Unlike dismiss, this never emits onCloseListener.
     */
    fun runAndDismiss(action: LiveEvent<Unit>?) {
        action?.emitNull()
        dismissEvent.emitNull()
    }

    fun getActionEvent(): LiveEvent<Unit> = actionEvent
    fun getButtonText(): MutableLiveData<String> = buttonText
    fun getSubtitle(): MutableLiveData<String> = subtitle
    fun getDismissEvent(): LiveEvent<Unit?> = dismissEvent
    fun getIcon(): MutableLiveData<Int> = icon
    fun getTitle(): MutableLiveData<String> = title
    fun getBody(): MutableLiveData<String> = body
}
