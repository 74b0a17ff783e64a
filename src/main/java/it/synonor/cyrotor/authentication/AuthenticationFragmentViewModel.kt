/*
 * Validates the username and password fields, asks the repository for a salt, encrypts the
 * password with it, and then sends either a level-1 login or a device certification step 1
 * request. Each repository call reports back through a LiveEvent, and mapped LiveData pass those
 * events to the companion handlers, which choose a result fragment, an inline error or the next
 * certification step. isDeviceCertificationFlow decides whether loading and result fragments go to
 * CertificationEvents or to OutcomeLiveDataHolder. The calls run in a fixed order: requestSalt,
 * then the salt outcome, then login, then the login or certification outcome.
 */
package it.synonor.cyrotor.authentication

import android.app.Application
import androidx.annotation.DrawableRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import alert.AlertBody
import app.certificate.LiveEvent
import app.cie.storage.SecureStorage
import app.network.AuthenticationRepository
import app.otp.OtpFragment
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.certification.CertificationEvents
import it.synonor.cyrotor.authentication.network.request.AuthenticationLevel1Request
import it.synonor.cyrotor.authentication.network.request.PassSaltRequest
import it.synonor.cyrotor.authentication.network.response.AuthenticationResponse
import it.synonor.cyrotor.authentication.network.response.MessageType
import it.synonor.cyrotor.authentication.network.response.PassSaltResponse
import it.synonor.cyrotor.authentication.network.response.Status
import it.synonor.cyrotor.authentication.network.response.StatusInfoResponse
import it.synonor.cyrotor.authentication.network.response.StatusType
import it.synonor.cyrotor.authentication.network.response.UserDataToProceed
import utils.PasswordCrypto
import config.AppSettings
import com.google.gson.Gson
import logging.Logger

/**
 * Drives username/password login in two flows: plain L1 login, and device certification when
 * isDeviceCertificationFlow is true. Outcomes arrive on LiveEvents and are turned into alerts or
 * inline errors.
 */
class AuthenticationFragmentViewModel(
    application: Application,
    private val authenticationRepository: AuthenticationRepository
) : AndroidViewModel(application) {

    /**
     * The handlers take the view model as self, so the map and addSource lambdas in init pass this
     * along with the application.
     */
    companion object {
        /**
         * Recomputes passwordValid from the new username and the current password. The result is
         * true only when both hold some non-whitespace text, so username "abc" with password "   "
         * gives false, and a null value counts as blank.
         */
        private fun onUsernameChanged(
            self: AuthenticationFragmentViewModel,
            username: String?
        ) {
            val isUsernameBlank = username?.trim()?.isBlank() ?: true
            val isPasswordBlank = self.password.value?.trim()?.isBlank() ?: true
            self.passwordValid.postValue(!isUsernameBlank && !isPasswordBlank)
        }

        /**
         * Same rule as onUsernameChanged, run when the password changes and checked against the
         * current username.
         */
        private fun onPasswordChanged(
            self: AuthenticationFragmentViewModel,
            password: String?
        ) {
            val isPasswordBlank = password?.trim()?.isBlank() ?: true
            val isUsernameBlank = self.username.value?.trim()?.isBlank() ?: true
            self.passwordValid.postValue(!isPasswordBlank && !isUsernameBlank)
        }

        /**
         * A non-null salt goes straight on to login. A missing response or salt becomes the
         * generic inline error through showError, which also stops the loading indicator.
         */
        private fun onSaltOutcome(
            self: AuthenticationFragmentViewModel,
            application: Application,
            outcome: PassSaltResponse?
        ) {
            val salt = outcome?.salt
            if (salt != null) {
                self.login(salt)
            } else {
                self.showError(application, null)
            }
        }

        /**
         * Shows the server's message text inline, or the generic subtitle when the response or its
         * text is null.
         */
        private fun onSaltErrorOutcome(
            self: AuthenticationFragmentViewModel,
            application: Application,
            outcome: StatusInfoResponse?
        ) {
            val errorMessage = outcome?.statusInfo?.messageText
            self.showError(application, errorMessage)
        }

        /**
         * Handles the L1 login result on OutcomeLiveDataHolder. Status OK shows a success fragment
         * with the server text. Otherwise, an INFO or FAILURE message with one of four status
         * types shows an error fragment, and any other status type becomes an inline error. Any
         * other message type, or a null response, shows the generic timeout fragment.
         */
        private fun onLoginL1Outcome(
            application: Application,
            self: AuthenticationFragmentViewModel,
            outcome: AuthenticationResponse?
        ) {
            // Loading goes off for every outcome, null included. postValue delivers this later, so
            // observers receive the fragmentEvent set below first.
            OutcomeLiveDataHolder.loadingEvent.postValue(false)
            Logger.debug(outcome.toString())
            if (outcome != null) {
                Logger.debug(outcome.statusInfo.toString())
                if (outcome.statusInfo?.status == Status.OK) {
                    OutcomeLiveDataHolder.fragmentEvent
                        .setValue(
                            AuthenticationOutcomeFragment.newInstance(
                                false,
                                R.drawable.icon_checkmark,
                                application.getString(R.string.authentication_success_outcome_title),
                                outcome.statusInfo?.messageText,
                                application.getString(R.string.continue_label)
                            )
                        )
                } else {
                    if (outcome.statusInfo?.messageType == MessageType.INFO ||
                        outcome.statusInfo?.messageType == MessageType.FAILURE
                    ) {
                        Logger.debug(outcome.statusInfo?.statusType?.name)
                        when (outcome.statusInfo?.statusType) {
                            StatusType.EXPIRED,
                            StatusType.LOCKED,
                            StatusType.UNQUALIFIED,
                            StatusType.SESSION_EXPIRED -> {
                                // For example, LOCKED gives icon_password_not_valid together with
                                // the server's title, the server's text and a close label. The
                                // first argument is true here, as in every non-OK branch, and
                                // false only in the OK branch.
                                OutcomeLiveDataHolder.fragmentEvent.setValue(
                                    AuthenticationOutcomeFragment.newInstance(
                                        true,
                                        self.errorIconFor(outcome.statusInfo?.statusType),
                                        outcome.statusInfo?.messageTitle,
                                        outcome.statusInfo?.messageText,
                                        self.getApplication<Application>().getString(R.string.close)
                                    )
                                )
                            }
                            else -> {
                                // Leaves the user on the form with the server text. A FAILURE
                                // whose statusType is null, for example, lands here.
                                self.errorFlag.setValue(true)
                                self.errorMessage.setValue(outcome.statusInfo?.messageText)
                            }
                        }
                    } else {
                        // A status that is not OK, with a message type other than INFO or FAILURE
                        // (null included), gets the generic timeout fragment with fixed strings.
                        OutcomeLiveDataHolder.fragmentEvent
                            .setValue(
                                AuthenticationOutcomeFragment.newInstance(
                                    true,
                                    R.drawable.icon_timeout,
                                    application.getString(R.string.generic_error_dialog_title),
                                    application.getString(R.string.generic_error_dialog_subtitle),
                                    application.getString(R.string.close)
                                )
                            )
                    }
                }
            } else {
                OutcomeLiveDataHolder.fragmentEvent
                    .setValue(
                        AuthenticationOutcomeFragment.newInstance(
                            true,
                            R.drawable.icon_timeout,
                            application.getString(R.string.generic_error_dialog_title),
                            application.getString(R.string.generic_error_dialog_subtitle),
                            application.getString(R.string.close)
                        )
                    )
            }
        }

        /**
         * Follows the same decision tree as onLoginL1Outcome, but results go to
         * CertificationEvents, and status OK leads to the next step instead of a success fragment.
         */
        private fun onDeviceCertOutcome(
            self: AuthenticationFragmentViewModel,
            application: Application,
            outcome: AuthenticationResponse?
        ) {
            CertificationEvents.loadingChannel.postValue(false)
            if (outcome != null) {
                if (outcome.statusInfo?.status == Status.OK) {
                    // Bundles the session token, the card number and password exactly as they
                    // stand in the LiveData (untrimmed and unencrypted), and the NIS and first
                    // name from the response.
                    val userDataToProceed =
                        UserDataToProceed(
                            sessionToken = outcome.sessionToken,
                            cardNumber = self.username.value,
                            password = self.password.value,
                            messageText = outcome.statusInfo
                                ?.messageText,
                            nis = outcome.userInfo?.nis,
                            firstName = outcome.userInfo?.firstName
                        )

                    val storedUserId = SecureStorage.getNormalizedUserId(application)
                    // The user data goes on directly only when a different, non-empty NIS is stored
                    val isSameOrNoUser = storedUserId == outcome.userInfo?.nis ||
                            storedUserId.isEmpty()
                    // For example, stored id "A" with response NIS "B" sends the data to
                    // userDataChannel. A stored id equal to the NIS, or nothing stored, serialises
                    // the data with Gson and opens OtpFragment with that JSON.
                    if (!isSameOrNoUser) {
                        CertificationEvents
                            .userDataChannel
                            .setValue(userDataToProceed)
                    } else {
                        val userDataJson = Gson().toJson(userDataToProceed)
                        CertificationEvents
                            .fragmentChannel
                            .setValue(OtpFragment.newInstance(userDataJson))
                    }
                } else if (outcome.statusInfo?.messageType == MessageType.INFO ||
                    outcome.statusInfo?.messageType == MessageType.FAILURE
                ) {
                    // Uses the same split as the L1 path: the four listed status types get an
                    // error fragment with the icon from errorIconFor, and every other status type
                    // becomes an inline error.
                    when (outcome.statusInfo?.statusType) {
                        StatusType.EXPIRED,
                        StatusType.LOCKED,
                        StatusType.UNQUALIFIED,
                        StatusType.SESSION_EXPIRED -> {
                            CertificationEvents.fragmentChannel.setValue(
                                AuthenticationOutcomeFragment.newInstance(
                                    true,
                                    self.errorIconFor(outcome.statusInfo?.statusType),
                                    outcome.statusInfo?.messageTitle,
                                    outcome.statusInfo?.messageText,
                                    self.getApplication<Application>().getString(R.string.close)
                                )
                            )
                        }
                        else -> {
                            self.errorFlag.setValue(true)
                            self.errorMessage.setValue(outcome.statusInfo?.messageText)
                        }
                    }
                } else {
                    // A status that is not OK with any other message type gets the generic timeout
                    // fragment on the certification channel.
                    CertificationEvents
                        .fragmentChannel
                        .setValue(
                            AuthenticationOutcomeFragment.newInstance(
                                true,
                                R.drawable.icon_timeout,
                                application.getString(R.string.generic_error_dialog_title),
                                application.getString(R.string.generic_error_dialog_subtitle),
                                application.getString(R.string.close)
                            )
                        )
                }
            } else {
                CertificationEvents
                    .fragmentChannel
                    .setValue(
                        AuthenticationOutcomeFragment.newInstance(
                            true,
                            R.drawable.icon_timeout,
                            application.getString(R.string.generic_error_dialog_title),
                            application.getString(R.string.generic_error_dialog_subtitle),
                            application.getString(R.string.close)
                        )
                    )
            }
        }
    }

    /**
     * Passed into every L1 login request as whatever value the view holds when login runs, or null
     * if it was never set.
     */
    private val opId: MutableLiveData<String?>
    /**
     * Read at each step rather than once, so it should not change between requestSalt and the
     * final outcome.
     */
    private val isDeviceCertificationFlow: MutableLiveData<Boolean>
    /**
     * Set to true together with errorMessage by every inline-error path, and cleared by clearError
     * at the start of requestSalt.
     */
    private val errorFlag: MutableLiveData<Boolean> = MutableLiveData(false)
    private val subtitle = MutableLiveData(application.getString(R.string.authentication_title))
    private val username: MutableLiveData<String?>
    private val password: MutableLiveData<String?>
    private val errorMessage: MutableLiveData<String?>
    /**
     * Recomputed from username and password only while it has an active observer, since
     * MediatorLiveData listens to its sources only then.
     */
    private val passwordValid: MediatorLiveData<Boolean>
    private val closeEvent: LiveEvent<Unit> = LiveEvent()
    private val alertEvent: LiveEvent<AlertBody> = LiveEvent()
    private val urlEvent: LiveEvent<String> = LiveEvent()
    private val cancelEvent: LiveEvent<Unit?> = LiveEvent()
    /**
     * Filled by the repository calls; each is consumed only through the matching mapped LiveData
     * below.
     */
    private val loginL1OutcomeEvent: LiveEvent<AuthenticationResponse?> = LiveEvent()
    private val deviceCertStep1OutcomeEvent: LiveEvent<AuthenticationResponse?> = LiveEvent()
    private val saltOutcomeEvent: LiveEvent<PassSaltResponse?> = LiveEvent()
    private val saltErrorEvent: LiveEvent<StatusInfoResponse?> = LiveEvent()

    /**
     * map is lazy, so each handler runs only while the view observes the matching getter:
     * getSaltResult, getSaltErrorMessage, getLoginResult or getDeviceCertResult. Without those
     * observers the flow stops after the request returns.
     */
    private val saltResult: LiveData<Unit>
    private val saltErrorMessage: LiveData<Unit>
    private val loginResult: LiveData<Unit>
    private val deviceCertResult: LiveData<Unit>

    init {
        opId = MutableLiveData()
        isDeviceCertificationFlow = MutableLiveData(false)
        username = MutableLiveData()
        password = MutableLiveData()
        errorMessage = MutableLiveData()
        passwordValid = MediatorLiveData()

        passwordValid.removeSource(username)
        passwordValid.removeSource(password)
        // A change to either field recomputes validity against the other field's current value.
        passwordValid.addSource(username) { onUsernameChanged(this, it) }
        passwordValid.addSource(password) { onPasswordChanged(this, it) }

        saltResult = saltOutcomeEvent.map { onSaltOutcome(this, application, it) }
        saltErrorMessage = saltErrorEvent.map { onSaltErrorOutcome(this, application, it) }
        loginResult = loginL1OutcomeEvent.map { onLoginL1Outcome(application, this, it) }
        deviceCertResult = deviceCertStep1OutcomeEvent.map { onDeviceCertOutcome(this, application, it) }
    }

    /**
     * Stops the loading indicator of the active flow before showing the inline error. The generic
     * subtitle is used when errorMessage is null.
     */
    private fun showError(application: Application, errorMessage: String?) {
        if (isDeviceCertificationFlow.value == true) {
            CertificationEvents.loadingChannel.postValue(false)
        } else {
            OutcomeLiveDataHolder.loadingEvent.postValue(false)
        }
        errorFlag.setValue(true)
        this.errorMessage.setValue(errorMessage ?: application.getString(R.string.generic_error_dialog_subtitle))
    }

    /**
     * Called only from onSaltOutcome with a non-null salt. Trims both fields, encrypts the trimmed
     * password with the salt, and sends the request for the active flow so the result reaches the
     * matching outcome event.
     */
    private fun login(salt: String) {
        val username = username.value?.trim()
        val password = password.value?.trim()?.let {
            encryptPassword(it, salt)
        }
        // If encryption yielded null (blank input or a thrown error), no request is sent and the
        // progress indicator goes off. An encryption exception has already raised its own alert.
        if (username.isNullOrBlank() || password.isNullOrBlank()) {
            (if (isDeviceCertificationFlow.value == true) CertificationEvents.loadingChannel else OutcomeLiveDataHolder.loadingEvent).postValue(false)
            return
        }
        if (isDeviceCertificationFlow.value == true) {
            CertificationEvents.loadingChannel.postValue(true)
            // The certification request carries no operation id, unlike the L1 login.
            authenticationRepository.deviceCertificationStep1(
                scope = viewModelScope,
                request = AuthenticationLevel1Request(username, password),
                outcome = deviceCertStep1OutcomeEvent
            )
        } else {
            // Both branches send the same request. Only the isOIDC flag passed to loginL1
            // differs.
            if (AppSettings.isLoginVisible()) {
                OutcomeLiveDataHolder.loadingEvent.postValue(true)
                authenticationRepository.loginL1(
                    scope = viewModelScope,
                    request = AuthenticationLevel1Request(username, password, opId.value),
                    outcome = loginL1OutcomeEvent,
                    isOIDC = true
                )
            } else {
                OutcomeLiveDataHolder.loadingEvent.postValue(true)
                authenticationRepository.loginL1(
                    scope = viewModelScope,
                    request = AuthenticationLevel1Request(username, password, opId.value),
                    outcome = loginL1OutcomeEvent,
                    isOIDC = false
                )
            }
        }
    }

    /**
     * Resets the inline error before a new attempt.
     */
    private fun clearError() {
        errorFlag.setValue(false)
        errorMessage.setValue(null)
    }

    /**
     * Returns null for a blank salt or password without touching the UI. Only a thrown error,
     * caught as any Throwable, is logged and shows an error fragment on the active flow's channel.
     * The blank checks above make the two non-null assertions hold.
     */
    private fun encryptPassword(password: String?, salt: String?): String? {
        return try {
            if (salt.isNullOrBlank()) {
                null
            } else if (password?.trim().isNullOrBlank()) {
                null
            } else {
                PasswordCrypto.encrypt(password!!, salt!!)
            }
        } catch (t: Throwable) {
            Logger.error("encryptPassword: $t")
            (if (isDeviceCertificationFlow.value == true) CertificationEvents.fragmentChannel else OutcomeLiveDataHolder.fragmentEvent).setValue(
                AuthenticationOutcomeFragment.newInstance(
                    true,
                    R.drawable.icon_error,
                    getApplication<CyroTorApplication>().getString(R.string.generic_error_dialog_title),
                    getApplication<CyroTorApplication>().getString(R.string.generic_error_dialog_subtitle),
                    getApplication<CyroTorApplication>().getString(R.string.close)
                )
            )
            null
        }
    }

    /**
     * Starts a login attempt. A null or blank username ends it at once, after clearing the error
     * and before loading starts; the return leaves requestSalt itself because also is inline.
     * Otherwise it turns loading on and asks for the salt with the trimmed username, sending
     * success to saltOutcomeEvent and errors to saltErrorEvent. The password is checked only
     * later, in login.
     */
    fun requestSalt() {
        clearError()
        username.value?.trim()?.also {
            if (it.isBlank()) return
            if (isDeviceCertificationFlow.value == true) {
                CertificationEvents.loadingChannel.postValue(true)
            } else {
                OutcomeLiveDataHolder.loadingEvent.postValue(true)
            }
            authenticationRepository.passSalt(
                scope = viewModelScope,
                request = PassSaltRequest(it),
                outcome = saltOutcomeEvent,
                outcomeError = saltErrorEvent
            )
        }
    }

    /**
     * Emits a fixed card-sample AlertBody on alertEvent without sending any request or touching
     * the error state.
     */
    fun showCardSample() {
        alertEvent.setValue(
            AlertBody(
                infoTitle = getApplication<CyroTorApplication>().getString(R.string.alert_card_sample_info_title),
                title = getApplication<CyroTorApplication>().getString(R.string.alert_card_sample_title),
                description = getApplication<CyroTorApplication>().getString(R.string.alert_card_sample_description),
                imageRes = R.drawable.online_cie_card_graphic,
                buttonText = getApplication<CyroTorApplication>().getString(R.string.alert_card_sample_close_button_text)
            )
        )
    }

    /**
     * Detaches both sources so the mediator keeps no links to them after the view model is
     * cleared.
     */
    override fun onCleared() {
        passwordValid.removeSource(username)
        passwordValid.removeSource(password)

        super.onCleared()
    }

    @DrawableRes
    private fun errorIconFor(statusType: StatusType?): Int {
        return when (statusType) {
            StatusType.EXPIRED,
            StatusType.LOCKED -> R.drawable.icon_password_not_valid
            StatusType.UNQUALIFIED -> R.drawable.icon_error
            StatusType.SESSION_EXPIRED -> R.drawable.icon_timeout
            else -> R.drawable.icon_error
        }
    }

    fun getUrlEvent(): LiveEvent<String> = urlEvent

    fun getPassword(): MutableLiveData<String?> = password

    fun getCancelEvent(): LiveEvent<Unit?> = cancelEvent

    fun getSaltErrorMessage(): LiveData<Unit> = saltErrorMessage

    fun getSaltResult(): LiveData<Unit> = saltResult

    fun getPasswordValid(): MediatorLiveData<Boolean> = passwordValid

    fun getDeviceCertificationFlow(): MutableLiveData<Boolean> = isDeviceCertificationFlow

    fun getErrorFlag(): MutableLiveData<Boolean> = errorFlag

    /**
     * Emits a fixed web address on urlEvent for the view to act on. openActivation does the same
     * with a different address.
     */
    fun openRecoverPassword() {
        urlEvent.setValue("https://www.portaleidentita.interno.gov.it/login/recupera-password")
    }

    fun openActivation() {
        urlEvent.setValue("https://www.portaleidentita.interno.gov.it/login/attivazione-credenziali")
    }

    /**
     * Only emits cancelEvent; it clears neither the fields nor the error state.
     */
    fun cancel() {
        cancelEvent.emitNull()
    }

    fun getErrorMessage(): MutableLiveData<String?> = errorMessage

    fun getUsername(): MutableLiveData<String?> = username

    fun getSubtitle(): LiveData<String?> = subtitle

    fun getCloseEvent(): LiveEvent<Unit> = closeEvent

    fun getDeviceCertResult(): LiveData<Unit> = deviceCertResult

    fun getLoginResult(): LiveData<Unit> = loginResult

    fun getOpId(): MutableLiveData<String?> = opId

    fun getAlertEvent(): LiveEvent<AlertBody> = alertEvent
}
