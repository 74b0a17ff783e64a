/*
 * Holds a six-part personal code, checks it against three rules and folds those flags into
 * formValid for the form. After an authentication response arrives, it creates the device
 * certificate and then either asks for biometric setup or saves credentials directly. Biometric
 * success or failure both end in saveCredentials, which writes the settings and then registers the
 * device for push. The registration outcome stores the private key and shows the success dialog.
 * The mapped result LiveData only run their lambdas while something observes them, so the view
 * must observe each result for its step of the flow to happen.
 */
package it.synonor.cyrotor.authentication.personalCode

import android.app.Application
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.certificate.AppSettings
import app.certificate.BiometricAuthEvents
import app.certificate.isBiometricAvailable
import app.certificate.CertificationUtils
import app.certificate.LiveEvent
import app.certificate.nullToEmpty
import logging.Logger
import app.network.AuthenticationRepository
import app.network.PushCertificateManager
import app.push.DeviceApi
import app.response.UpdateDeviceResponse
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.AuthenticationOutcomeFragment
import it.synonor.cyrotor.authentication.certification.CertificationEvents
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceEvents
import it.synonor.cyrotor.authentication.network.response.AuthenticationResponse
import it.synonor.cyrotor.authentication.network.response.Status
import java.security.KeyPair
import java.util.regex.Pattern

class PersonalCodeSelectionViewModel(
    application: Application,
    private val authenticationRepository: AuthenticationRepository,
    private val pushRepository: DeviceApi,
) : AndroidViewModel(application) {
    /**
     * Filled only from an OK authentication response and passed on to device registration; it
     * stays null until then.
     */
    private var deviceId: String? = null

    val serialNumber = MutableLiveData<String>()
    val documentNumber = MutableLiveData<String>()
    val cardNumber = MutableLiveData<String>()
    val personalCodeHint = MutableLiveData<String>()

    // Personal code parts
    val personalCodePart1 = MutableLiveData<String?>()
    val personalCodePart2 = MutableLiveData<String?>()
    val personalCodePart3 = MutableLiveData<String?>()
    val personalCodePart4 = MutableLiveData<String?>()
    val personalCodePart5 = MutableLiveData<String?>()
    val personalCodePart6 = MutableLiveData<String?>()

    // validation rules
    val hasDigitAndLetter = MutableLiveData<Boolean?>()
    val noTripleRepeat = MutableLiveData<Boolean?>()
    val noSequentialDigits = MutableLiveData<Boolean?>()

    /**
     * True only when all three rule flags are true and the last code part is non-blank; each of
     * the four sources recomputes the whole condition from the current values.
     */
    val formValid = MediatorLiveData<Boolean?>()

    /**
     * Private source of the certification flow; its current value is also read later by
     * saveCredentials for the device id.
     */
    private val authenticationResponse: LiveEvent<AuthenticationResponse> =
        LiveEvent<AuthenticationResponse>()

    val deviceAlreadyRegisteredEvent: LiveEvent<Unit?> = LiveEvent<Unit?>()

    val biometricSuccessEvent: LiveEvent<BiometricPrompt.AuthenticationResult> =
        LiveEvent<BiometricPrompt.AuthenticationResult>()

    val biometricFailedEvent: LiveEvent<BiometricAuthEvents.BiometricError> =
        LiveEvent<BiometricAuthEvents.BiometricError>()

    val biometricRetryEvent: LiveEvent<Unit?> = LiveEvent<Unit?>()

    private val pushRegistrationEvent: LiveEvent<UpdateDeviceResponse?> =
        LiveEvent<UpdateDeviceResponse?>()

    val finishEvent: LiveEvent<Unit?> = LiveEvent<Unit?>()

    val deviceCertificationResult: LiveData<Unit?>

    val biometricSuccessResult: LiveData<Unit?>

    val biometricFailedResult: LiveData<Unit?>

    val pushRegistrationResult: LiveData<Unit?>

    /**
     * resetValidityState uses setValue, so construction must happen on the main thread.
     */
    init {
        resetValidityState()

        // unlink existing sources
        unlinkValiditySources()

        // link the lambdas as sources
        formValid.addSource(hasDigitAndLetter) { digit ->
            formValid.postValue(
                digit == true && noTripleRepeat.value == true && noSequentialDigits.value == true && !this.personalCodePart6.value.isNullOrBlank()
            )
        }
        formValid.addSource(
            noTripleRepeat
        ) { triple ->
            formValid.postValue(
                triple == true && hasDigitAndLetter.value == true && noSequentialDigits.value == true && !this.personalCodePart6.value.isNullOrBlank()
            )
        }
        formValid.addSource(
            noSequentialDigits
        ) { seq ->
            formValid.postValue(
                seq == true && hasDigitAndLetter.value == true && noTripleRepeat.value == true && !this.personalCodePart6.value.isNullOrBlank()
            )
        }
        // Part 6 is watched because the form cannot be valid until the last box is filled, even
        // when the rules already pass on a shorter code.
        formValid.addSource<String?>(
            personalCodePart6
        ) { last ->
            formValid.postValue(
                !last.isNullOrBlank() && hasDigitAndLetter.value == true && noTripleRepeat.value == true && noSequentialDigits.value == true
            )
        }

        // Clears the loading indicator before any branch, so it is hidden on success, error and
        // timeout alike.
        this.deviceCertificationResult = authenticationResponse.map { response: AuthenticationResponse? ->
            CertificationEvents.loadingChannel.postValue(false)
            // A null response is shown with the timeout icon, while a non-OK status gets the error
            // icon; both use the same title, subtitle and close text.
            if (response != null) {
                val status = response.statusInfo?.status

                if (status == Status.OK) {
                    deviceId = response.deviceId
                    // With no card number the certificate step is skipped but the flow still
                    // continues.
                    this.cardNumber.getValue()?.let {
                        PushCertificateManager.createDeviceCertificate(
                            it,
                            application
                        )
                    }

                    // With biometrics available, the view is prompted to offer them and
                    // credentials are saved later from the biometric results. Otherwise they are
                    // saved at once with biometric login off.
                    if (isBiometricAvailable(application)) {
                        deviceAlreadyRegisteredEvent.emitNull()
                    } else {
                        saveCredentials(false)
                    }
                } else {
                    CertificationEvents.fragmentChannel.setValue(
                        AuthenticationOutcomeFragment.newInstance(
                            true,
                            R.drawable.icon_error,
                            application.getString(R.string.generic_error_dialog_title),
                            application.getString(R.string.generic_error_dialog_subtitle),
                            application.getString(R.string.close)
                        )
                    )
                }
            } else {
                CertificationEvents.fragmentChannel.setValue(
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

        this.biometricSuccessResult = biometricSuccessEvent.map {
            saveCredentials(true)
        }

        // A failed prompt first signals a retry, then still saves credentials with biometric login
        // disabled.
        this.biometricFailedResult = biometricFailedEvent.map {
            biometricRetryEvent.emitNull()
            saveCredentials(false)
        }

        this.pushRegistrationResult = pushRegistrationEvent.map { response: UpdateDeviceResponse? ->
            Logger.info("Device Registered")
            val app = this.getApplication<Application>()

            // Only an OK status marks the certificate as stored and saves the key. The success
            // dialog is shown for any response, including null.
            if (response?.statusInfo?.status == Status.OK) {
                AppSettings.markCertificateStored(app)
                // The private key is saved only if a certificate is present; a missing key pair
                // saves null with the current expiry.
                if (AppSettings.getCertificate(application) != null) {
                    val deviceKeys: KeyPair? = PushCertificateManager.getKeyPair()
                    AppSettings.savePrivateKey(
                        app,
                        if (deviceKeys != null) deviceKeys.getPrivate() else null,
                        PushCertificateManager.getCertificateExpiry()
                    )
                }
            }

            showSuccessDialog()
        }
    }

    /**
     * Registration runs whatever the biometric choice; its result lands in pushRegistrationEvent,
     * and showSuccessDialog is handed over as a callback.
     */
    private fun enableBiometricLogin() {
        val app = this.getApplication<Application>()

        CertificationUtils.registerDeviceWithOutcome(
            app,
            this.pushRepository,
            viewModelScope,
            this.pushRegistrationEvent,
            this.deviceId,
            this.cardNumber.getValue(),
            { this.showSuccessDialog() }
        )
    }

    // Unlink the validity sources
    private fun unlinkValiditySources() {
        // personalCodePart6 is not removed here, so it stays linked to formValid.
        formValid.removeSource(hasDigitAndLetter)
        formValid.removeSource(noTripleRepeat)
        formValid.removeSource(noSequentialDigits)
    }

    /**
     * Resets every flag and the form to false, so an emptied code shows no rule as satisfied.
     */
    private fun resetValidityState() {
        hasDigitAndLetter.setValue(false)
        noTripleRepeat.setValue(false)
        noSequentialDigits.setValue(false)
        formValid.setValue(false)
    }

    /**
     * Signals success on the name-device channel before pushing the success outcome fragment.
     */
    private fun showSuccessDialog() {
        NameDeviceEvents.successChannel.setValue(true)
        CertificationEvents.fragmentChannel.setValue(
            AuthenticationOutcomeFragment.newInstance(
                false,
                R.drawable.success_certification_img,
                getApplication<CyroTorApplication>().getString(R.string.success_certification),
                getApplication<CyroTorApplication>().getString(R.string.certification_success_subtitle),
                getApplication<CyroTorApplication>().getString(R.string.close),
                true,
                false,
                true
            )
        )
    }

    // True when every part of the personal code is filled in
    fun isPersonalCodeComplete(): Boolean {
        return !personalCodePart1.getValue().isNullOrBlank() && !personalCodePart2.getValue().isNullOrBlank() &&
            !personalCodePart3.getValue().isNullOrBlank() && !personalCodePart4.getValue().isNullOrBlank() &&
            !personalCodePart5.getValue().isNullOrBlank() && !personalCodePart6.getValue().isNullOrBlank()
    }

    override fun onCleared() {
        unlinkValiditySources()
        super.onCleared()
    }

    /**
     * Joins the parts, with null as empty, and evaluates each rule over the whole code. For
     * example, "ab12c3" passes all three, "a1b1c1" fails the repeat rule and "x123yz" fails the
     * sequence rule.
     */
    fun updateValidation() {
        val pc =
            personalCodePart1.getValue().nullToEmpty() + personalCodePart2.getValue().nullToEmpty() + personalCodePart3.getValue().nullToEmpty() + personalCodePart4.getValue().nullToEmpty() + personalCodePart5.getValue().nullToEmpty() + personalCodePart6.getValue().nullToEmpty()
        // A blank joined code resets the flags instead of marking rules as broken.
        if (pc.isBlank()) {
            resetValidityState()
        } else {
            // Both patterns must match, so the code needs at least one digit and one ASCII letter;
            // accented letters do not count.
            hasDigitAndLetter.setValue(
                Pattern.compile(".*\\d.*").matcher(pc).matches() && Pattern.compile(".*[a-zA-Z].*")
                    .matcher(pc).matches()
            )

            // Matches a digit that occurs at least twice more anywhere later in the code, not only
            // next to itself. For example, "1a1b1c" is caught.
            val tripleRepeatPattern = "(\\d)(?=(?:.*?\\1){2})"
            noTripleRepeat.setValue(!(Pattern.compile(".*$tripleRepeatPattern.*")
                .matcher(pc)).matches())

            // Only runs of three consecutive digits, rising or falling, are rejected. "135" and
            // "120" pass, while "890" passes because 9 to 0 is not listed.
            val sequentialPattern = "(012|123|234|345|456|567|678|789|210|321|432|543|654|765|876|987)"
            noSequentialDigits.setValue(!(Pattern.compile(".*$sequentialPattern.*")
                .matcher(pc)).matches())
        }
    }

    /**
     * Resets only when every part is blank, such as after the user clears all boxes.
     */
    fun resetIfEmpty() {
        if (personalCodePart1.getValue().isNullOrBlank() &&
            personalCodePart2.getValue().isNullOrBlank() &&
            personalCodePart3.getValue().isNullOrBlank() &&
            personalCodePart4.getValue().isNullOrBlank() &&
            personalCodePart5.getValue().isNullOrBlank() &&
            personalCodePart6.getValue().isNullOrBlank()
        ) {
            resetValidityState()
        }
    }

    /**
     * Stores the joined code, card number, biometric flag and device id in AppSettings under fixed
     * keys. Null values become empty strings.
     */
    fun saveCredentials(hasBiometricLogin: Boolean) {
        val pc =
            personalCodePart1.getValue().nullToEmpty() + personalCodePart2.getValue().nullToEmpty() + personalCodePart3.getValue().nullToEmpty() + personalCodePart4.getValue().nullToEmpty() + personalCodePart5.getValue().nullToEmpty() + personalCodePart6.getValue().nullToEmpty()
        val app = this.getApplication<Application>()
        AppSettings.putString(
            app,
            "PERSONAL_CODE",
            pc
        )
        AppSettings.putString(
            app,
            "CARD_NUMBER",
            this.cardNumber.getValue().nullToEmpty()
        )
        AppSettings.putBoolean(
            app,
            "HAS_ACTIVATED_BIOMETRIC",
            hasBiometricLogin
        )

        // Read from the response event's current value, so the device id is empty if no response
        // has been set.
        AppSettings.putString(
            app,
            "DEVICE_ID",
            authenticationResponse.getValue()?.deviceId.nullToEmpty()
        )

        // Push registration follows every save, so both the biometric and non-biometric paths end
        // in the registration outcome.
        this.enableBiometricLogin()
    }

    companion object
}
