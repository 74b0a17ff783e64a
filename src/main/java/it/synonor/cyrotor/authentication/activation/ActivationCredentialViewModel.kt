package it.synonor.cyrotor.authentication.activation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.certificate.LiveEvent
import app.network.AuthenticationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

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
        // The request runs in a scope of its own, so it outlives the view model, cleared when the
        // activity finishes at once.
        authenticationRepository.deleteCertificationStep(
            scope = CoroutineScope(SupervisorJob()),
            sessionToken,
            lang,
            outcomeEvent = resultLiveData
        )
    }
}
