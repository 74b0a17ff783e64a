/*
 * Backs a screen where the user types a six-part personal code and then runs a second-level login,
 * either by that code or by a biometric prompt. Six segment LiveData fields feed the
 * allSegmentsFilled mediator, and submitPersonalCode joins them and compares the result with the
 * stored code. A match starts the login through the repository. The repository's answer goes into
 * loginL2Outcome, and loginL2Result turns it into an outcome fragment posted to
 * Level2LiveDataHolder. The flags pushAuthentication and biometricRequested are read when a submit
 * or login happens, so they must be set before then. Wrong entries are counted, and the screen
 * locks after MAX_INSERTION_ATTEMPTS.
 */
package it.synonor.cyrotor.authentication.personalCode

import android.app.Application
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.certificate.AppSettings
import app.certificate.BiometricAuthEvents
import app.certificate.isBiometricAvailable
import app.certificate.LiveEvent
import app.certificate.nullToEmpty
import app.network.AuthenticationRepository
import app.network.PushCertificateManager
import personalcode.PersonalCodeEvents
import session.SessionSettings
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.Level2LiveDataHolder
import it.synonor.cyrotor.authentication.AuthenticationOutcomeFragment
import it.synonor.cyrotor.authentication.network.request.AuthenticationLevel2CertRequest
import it.synonor.cyrotor.authentication.network.response.AuthenticationResponse
import it.synonor.cyrotor.authentication.network.response.Status
import it.synonor.cyrotor.authentication.network.response.StatusType

class PersonalCodeAccessViewModel(
    application: Application,
    private val authenticationRepository: AuthenticationRepository
) : AndroidViewModel(application)
{
    // Code entry configuration
    companion object {
        /**
         * Number of wrong codes allowed before the lock outcome: with 3, the messages count down
         * 2, 1, 0, and the third miss locks.
         */
        private const val MAX_INSERTION_ATTEMPTS = 3
    }

    // Flags
    private var attemptCount = 0
    /**
     * Chooses both the login call in startLevel2Authentication and the success wording in
     * loginL2Result, so it must not change while a request is in flight.
     */
    private var pushAuthentication = false
    /**
     * When true, a matching code only posts a confirmation and does not start the login here.
     */
    private var biometricRequested = false

    // Code segment entry
    val allSegmentsFilled = MediatorLiveData<Boolean>()

    /**
     * The six parts are joined in this order by submitPersonalCode, so segment order is code
     * order.
     */
    val firstSegment = MutableLiveData<String>()
    val secondSegment = MutableLiveData<String>()
    val thirdSegment = MutableLiveData<String>()
    val fourthSegment = MutableLiveData<String>()
    val fifthSegment = MutableLiveData<String>()
    val sixthSegment = MutableLiveData<String>()

    // Insertion status
    val inputError = MutableLiveData<Boolean>(false)
    /**
     * Holds the remaining-attempts text, set only after a wrong code.
     */
    val attemptsMessage = MutableLiveData<String>()
    /**
     * True only when the stored setting is on and the device reports biometrics available;
     * biometricErrorResult can later turn it off, but nothing here turns it back on.
     */
    val biometricAllowed = MutableLiveData<Boolean>(
        AppSettings.getBoolean(application, "HAS_ACTIVATED_BIOMETRIC") &&
                isBiometricAvailable(application)
    )

    // Events
    private val loginL2Outcome = LiveEvent<AuthenticationResponse?>()

    /**
     * Emitted only by reset().
     */
    val resetEvent = LiveEvent<Unit?>()
    val biometricSuccessEvent = LiveEvent<BiometricPrompt.AuthenticationResult>()
    val biometricFailureEvent = LiveEvent<BiometricPrompt.AuthenticationResult>()
    val biometricErrorEvent = LiveEvent<BiometricAuthEvents.BiometricError>()
    val biometricInfoEvent = LiveEvent<BiometricAuthEvents.BiometricError>()
    /**
     * Emitted both when the third wrong code is entered and when the server answers UNQUALIFIED.
     */
    val lockedEvent = LiveEvent<Unit?>()

    /**
     * Emitted at the start of every submitPersonalCode, before the comparison.
     */
    val clearEvent = LiveEvent<Unit?>()

    // User Data
    private val personalCode = AppSettings.getString(application, "PERSONAL_CODE")
    /**
     * Read once when the view model is built, and sent only on the non-push login path.
     */
    private val cardNumber = AppSettings.getString(application, "CARD_NUMBER")
    /**
     * Set from outside this class and sent in both login requests.
     */
    val identifier = MutableLiveData<String>()
    /**
     * Sent as plain text only on the push path, but signed on both paths by signChallenge.
     */
    val challenge = MutableLiveData<String>()

    /**
     * Runs after the segment fields above are initialized, since Kotlin initializes in declaration
     * order, so the listeners can read all six segments.
     */
    init {
        removeAllSources()
        registerSourceListeners()
    }

    // Rezultat autentificare Level 2
    val loginL2Result = loginL2Outcome.map { response ->
        Level2LiveDataHolder.loading.value = false

        // A null response leads to the generic timeout-style error in the else branch below.
        if (response != null) {
            if (response.statusInfo?.status == Status.OK) {

                // Success shows push-specific texts with isPush set, or the server's message text
                // for a normal login.
                if (pushAuthentication) {
                    Level2LiveDataHolder.outcome.postValue(
                        AuthenticationOutcomeFragment.newInstance(
                            isError = false,
                            icon = R.drawable.icon_login,
                            title = application.getString(R.string.push_authentication_success_outcome_title),
                            description = application.getString(R.string.push_authentication_success_outcome_subtitle),
                            buttonText = application.getString(R.string.close),
                            isPush = true
                        )
                    )
                } else {
                    Level2LiveDataHolder.outcome.postValue(
                        AuthenticationOutcomeFragment.newInstance(
                            isError = false,
                            icon = R.drawable.icon_checkmark,
                            title = application.getString(R.string.authentication_success_outcome_title),
                            description = response.statusInfo?.messageText,
                            buttonText = application.getString(R.string.continue_label)
                        )
                    )
                }
            } else {

                // UNQUALIFIED also emits lockedEvent before showing the same kind of error outcome
                // that other failures get.
                if (response.statusInfo?.statusType == StatusType.UNQUALIFIED){
                    lockedEvent.emitNull()
                    Level2LiveDataHolder.outcome.postValue(
                        AuthenticationOutcomeFragment.newInstance(
                            isError = true,
                            icon = mapStatusToIcon(response.statusInfo?.statusType),
                            title = response.statusInfo?.messageTitle,
                            description = response.statusInfo?.messageText,
                            buttonText = getApplication<CyroTorApplication>().getString(R.string.close)
                        )
                    )

                    // Failures clear the login-in-progress flag, and the success branches leave it
                    // as it is.
                    SessionSettings.setLoginInProgress(false)
                } else {
                    Level2LiveDataHolder.outcome.postValue(
                        AuthenticationOutcomeFragment.newInstance(
                            isError = true,
                            icon = mapStatusToIcon(response.statusInfo?.statusType),
                            title = response.statusInfo?.messageTitle,
                            description = response.statusInfo?.messageText,
                            buttonText = getApplication<CyroTorApplication>().getString(R.string.close)
                        )
                    )

                    SessionSettings.setLoginInProgress(false)
                }


            }
        } else {
            Level2LiveDataHolder.outcome.postValue(
                AuthenticationOutcomeFragment.newInstance(
                    isError = true,
                    icon = R.drawable.icon_timeout,
                    title = application.getString(R.string.generic_error_dialog_title),
                    description = application.getString(R.string.generic_error_dialog_subtitle),
                    buttonText = application.getString(R.string.close)
                )
            )

            // A missing response still ends the login attempt, same as a server failure.
            SessionSettings.setLoginInProgress(false)
        }
    }

    // Asteptare confirmare autentificare BIOMETRIC
    // --> Ascultator rezultat autentificare biometrica reusita
    val biometricSuccessResult = biometricSuccessEvent.map {
        // Like any LiveData map, this body runs only while biometricSuccessResult has an active
        // observer, so the login starts only if the screen observes it.
        startLevel2Authentication()
    }

    // --> Ascultator eveniment eroare autentificare biometrica
    val biometricErrorResult = biometricErrorEvent.map { result ->
        if (result.code == BiometricPrompt.ERROR_LOCKOUT ||
            result.code == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
            // Both lockout codes hide the biometric option for the rest of this view model's life.
            biometricAllowed.value = false
        }
    }

    // Detaseaza segmentele de la MediatorLiveData allSegmentsFilled
    private fun removeAllSources() {
        // Detaches the six segment listeners from the mediator; called from init and from
        // onCleared.
        allSegmentsFilled.removeSource(firstSegment)
        allSegmentsFilled.removeSource(secondSegment)
        allSegmentsFilled.removeSource(thirdSegment)
        allSegmentsFilled.removeSource(fourthSegment)
        allSegmentsFilled.removeSource(fifthSegment)
        allSegmentsFilled.removeSource(sixthSegment)
    }

    // Ataseaza fiecare segment Observable la MediatorLiveData allSegmentsFilled
    private fun registerSourceListeners(){
        // Each of the six listeners combines its new value with the current values of the other
        // five. For example, five filled parts plus "7" arriving here gives true, and any part set
        // to "" gives false.
        allSegmentsFilled.addSource(firstSegment) { value ->
            allSegmentsFilled.value = !value.isNullOrBlank()
                    && !secondSegment.value.isNullOrBlank()
                    && !thirdSegment.value.isNullOrBlank()
                    && !fourthSegment.value.isNullOrBlank()
                    && !fifthSegment.value.isNullOrBlank()
                    && !sixthSegment.value.isNullOrBlank()
        }

        allSegmentsFilled.addSource(secondSegment) { value ->
            allSegmentsFilled.value = !value.isNullOrBlank()
                    && !firstSegment.value.isNullOrBlank()
                    && !thirdSegment.value.isNullOrBlank()
                    && !fourthSegment.value.isNullOrBlank()
                    && !fifthSegment.value.isNullOrBlank()
                    && !sixthSegment.value.isNullOrBlank()
        }

        allSegmentsFilled.addSource(thirdSegment) { value ->
            allSegmentsFilled.value = !value.isNullOrBlank()
                    && !firstSegment.value.isNullOrBlank()
                    && !secondSegment.value.isNullOrBlank()
                    && !fourthSegment.value.isNullOrBlank()
                    && !fifthSegment.value.isNullOrBlank()
                    && !sixthSegment.value.isNullOrBlank()
        }

        allSegmentsFilled.addSource(fourthSegment) { value ->
            allSegmentsFilled.value = !value.isNullOrBlank()
                    && !firstSegment.value.isNullOrBlank()
                    && !secondSegment.value.isNullOrBlank()
                    && !thirdSegment.value.isNullOrBlank()
                    && !fifthSegment.value.isNullOrBlank()
                    && !sixthSegment.value.isNullOrBlank()
        }

        allSegmentsFilled.addSource(fifthSegment) { value ->
            allSegmentsFilled.value = !value.isNullOrBlank()
                    && !firstSegment.value.isNullOrBlank()
                    && !secondSegment.value.isNullOrBlank()
                    && !thirdSegment.value.isNullOrBlank()
                    && !fourthSegment.value.isNullOrBlank()
                    && !sixthSegment.value.isNullOrBlank()
        }

        allSegmentsFilled.addSource(sixthSegment) { value ->
            allSegmentsFilled.value = !value.isNullOrBlank()
                    && !firstSegment.value.isNullOrBlank()
                    && !secondSegment.value.isNullOrBlank()
                    && !thirdSegment.value.isNullOrBlank()
                    && !fourthSegment.value.isNullOrBlank()
                    && !fifthSegment.value.isNullOrBlank()
        }
    }

    // --> Initializeaza Login Level 2
    private fun startLevel2Authentication() {
        // The loading flag is set to false again at the top of the loginL2Result mapping, once an
        // answer arrives.
        Level2LiveDataHolder.loading.value = true

        // The push path sends the challenge and no card number (loginL2S2), and the other path
        // sends the card number and no challenge (loginL2Cert). Both send the signed challenge,
        // and both deliver their result into loginL2Outcome.
        if (pushAuthentication) {
            authenticationRepository.loginL2S2(viewModelScope, AuthenticationLevel2CertRequest(
                identifier.value,
                null,
                challenge.value,
                signChallenge()
            ), loginL2Outcome, SessionSettings.isLoginCertificateEnabled())
        } else {
            authenticationRepository.loginL2Cert(viewModelScope, AuthenticationLevel2CertRequest(
                identifier.value,
                cardNumber,
                null,
                signChallenge()
            ), loginL2Outcome, SessionSettings.isLoginCertificateEnabled())
        }
    }

    // Sterge cele 6 segmente de cod personal
    fun clearInputs() {
        // postValue applies on the main thread later, so reading the segments right after this
        // call can still return the old values; allSegmentsFilled turns false once the posts
        // arrive.
        firstSegment.postValue("")
        secondSegment.postValue("")
        thirdSegment.postValue("")
        fourthSegment.postValue("")
        fifthSegment.postValue("")
        sixthSegment.postValue("")
    }

    // Verifica segmentele codului setat
    fun submitIfComplete(): Boolean {
        // A null, empty or whitespace-only part counts as empty.
        val isAnyEmpty: Boolean = (firstSegment.value.isNullOrBlank()
            || secondSegment.value.isNullOrBlank()
            || thirdSegment.value.isNullOrBlank()
            || fourthSegment.value.isNullOrBlank()
            || fifthSegment.value.isNullOrBlank()
            || sixthSegment.value.isNullOrBlank())

        // The submit runs only when all six parts are filled, so a partial code neither costs an
        // attempt nor triggers the lock.
        if (!isAnyEmpty) {
            submitPersonalCode()
        }

        // Returns true exactly when a submit was made.
        return !isAnyEmpty
    }

    // Curata atasarile segmentelor de coduri atunci cand este apelat un onCleared
    override fun onCleared() {
        // Detaches the segment listeners from the mediator before the base cleanup runs.
        removeAllSources()
        super.onCleared()
    }

    // --> Compara codul personal
    fun submitPersonalCode() {
        // Emitted before comparing, so observers hear it on every submit, right or wrong.
        clearEvent.emitNull()

        // Both this false and the true posted on a mismatch go through postValue; if both are
        // posted before the main thread runs, observers only see true.
        inputError.postValue(false)

        // The parts are read synchronously with .value, so values still pending from postValue are
        // not included; "1","2","3","4","5","6" gives "123456".
        val insertedCode: String =
            "${firstSegment.value.nullToEmpty()}" +
                    "${secondSegment.value.nullToEmpty()}" +
                    "${thirdSegment.value.nullToEmpty()}" +
                    "${fourthSegment.value.nullToEmpty()}" +
                    "${fifthSegment.value.nullToEmpty()}" +
                    "${sixthSegment.value.nullToEmpty()}"

        // A blank stored code never matches, and letters are compared without regard to case.
        if (!personalCode.isNullOrBlank() && insertedCode.equals(personalCode, ignoreCase = true)) {
            // When biometricRequested is set, the match is reported through PersonalCodeEvents
            // rather than starting the login here.
            if (biometricRequested) {
                PersonalCodeEvents.pushConfirmation.postValue(true)
            } else {
                startLevel2Authentication()
            }
        } else {
            // The counter is never reset in this class, so misses add up over the life of the view
            // model.
            attemptCount++

            attemptsMessage.postValue(getApplication<CyroTorApplication>().getString(R.string.personal_code_input_attempts, MAX_INSERTION_ATTEMPTS - attemptCount))

            inputError.postValue(true)

            // With the limit of 3, the first miss leaves 3-1=2 and the third leaves 0. That third
            // miss emits lockedEvent and posts the decertified outcome; any later miss (4 and up)
            // does the same again.
            if (attemptCount >= MAX_INSERTION_ATTEMPTS) {
                lockedEvent.emitNull()

                Level2LiveDataHolder.outcome.postValue(
                    AuthenticationOutcomeFragment.newInstance(
                        isError = true,
                        icon = R.drawable.icon_password_not_valid,
                        title = getApplication<CyroTorApplication>().getString(R.string.device_decertificated_title),
                        description =  getApplication<CyroTorApplication>().getString(R.string.device_decertificated_subtitle),
                        buttonText = getApplication<CyroTorApplication>().getString(R.string.close)
                    )
                )
            }
        }
    }

    /**
     * EXPIRED and LOCKED share the invalid-password icon, SESSION_EXPIRED uses the timeout icon,
     * and anything else, null included, uses the generic error icon.
     */
    private fun mapStatusToIcon(statusType: StatusType?) : Int {
        // Pick the outcome icon for the status type
        val icon: Int = when (statusType) {
            StatusType.EXPIRED, StatusType.LOCKED -> {
                R.drawable.icon_password_not_valid
            }
            StatusType.SESSION_EXPIRED -> {
                R.drawable.icon_timeout
            }
            else -> {
                R.drawable.icon_error
            }
        }
        return icon
    }

    /**
     * Signs the current challenge with the device key; the result is nullable and goes into the
     * request as it is.
     */
    private fun signChallenge() : String? {
        return PushCertificateManager.signWithPrivateKey(challenge.value, PushCertificateManager.getDeviceKey(getApplication()))
    }

    // Set for biometric flag
    fun setBiometricRequested(value: Boolean) {
        // Read when a matching code is submitted, so it has to be set before the user submits.
        biometricRequested = value
    }

    // Set for push authentication flag
    fun setPushAuthentication(value: Boolean) {
        // Read both when the login is sent and when its result is mapped.
        pushAuthentication = value
    }

    /**
     * Only emits resetEvent; it does not clear the segments, the flags or the attempt count.
     */
    fun reset(){
        resetEvent.emitNull()
    }
}
