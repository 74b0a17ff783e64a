package it.synonor.cyrotor.authentication.activation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.certificate.LiveEvent
import app.network.AuthenticationRepository

class ActivationCredentialViewModel(
    application: Application,
    private val authenticationRepository: AuthenticationRepository
) : AndroidViewModel(application) {

    companion object

    private val resultLiveData: LiveEvent<Unit> = LiveEvent()

    /**
     * The result goes only into resultLiveData, which nothing in this class exposes, so callers
     * cannot observe completion.
     */
    fun loadCredentials(sessionToken: String, lang: String) {
        // The request runs in viewModelScope, so it is cancelled if the view model is cleared when
        // the activity finishes.
        authenticationRepository.deleteCertificationStep(
            scope = viewModelScope,
            sessionToken,
            lang,
            outcomeEvent = resultLiveData
        )
    }
}
