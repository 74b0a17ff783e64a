/*
 * Carries certification from the device name to the final screen through one-shot events.
 * submitDeviceName sends step 3 and the reply reaches authenticationResult: success leads either
 * to the biometrics prompt or straight to saveSessionData, and failure posts an error screen. Both
 * biometric results also end in saveSessionData, which may register for push before showOutcome
 * posts the success screen. The four result LiveData are mapped, so their code runs only while
 * something observes them. setCredentials has to run before submitDeviceName, which uses the card
 * number.
 */
package it.synonor.cyrotor.authentication.namedevicecertification

import android.app.Application
import android.os.Build
import android.util.Base64
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.certificate.AppSettings
import app.certificate.BiometricAuthEvents
import app.certificate.CertificationUtils
import app.certificate.LiveEvent
import app.certificate.isBiometricAvailable
import app.network.AuthenticationRepository
import app.network.PushCertificateManager
import app.push.DeviceApi
import app.response.UpdateDeviceResponse
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.AuthenticationOutcomeFragment
import it.synonor.cyrotor.authentication.certification.CertificationEvents
import it.synonor.cyrotor.authentication.network.request.DeviceCertStep3Request
import it.synonor.cyrotor.authentication.network.response.AuthenticationResponse
import it.synonor.cyrotor.authentication.network.response.Status
import logging.Logger

/**
 * The last steps of certification: step 3 sends the device's name, its certificate and the
 * challenge signed with its key; then the biometrics choice, the holder's data saved (personal
 * code, card number, device id), the push registration when push was activated, and the outcome.
 */
class NameDeviceCertificationViewModel(
    application: Application,
    private val authenticationRepository: AuthenticationRepository,
    private val deviceApi: DeviceApi,
) : AndroidViewModel(application) {
    /**
     * Both are set by setCredentials, and null is saved as an empty string.
     */
    private var personalCode: String? = null
    private var cardNumber: String? = null
    /**
     * Set only by a successful step-3 reply; saving earlier stores an empty string.
     */
    private var deviceId: String? = null

    /**
     * Receives the step-3 reply from the repository; authenticationResult maps it.
     */
    private val step3Response = LiveEvent<AuthenticationResponse>()
    private val pushRegistrationEvent = LiveEvent<UpdateDeviceResponse?>()

    /** Shows the biometrics proposal. */
    val proceedChannel = LiveEvent<Unit>()
    /** Leaves certification for Home. */
    val feedbackChannel = LiveEvent<Unit>()
    /** Biometrics could not be activated. */
    val biometricActivationChannel = LiveEvent<Unit>()
    val biometricAuthChannel = LiveEvent<BiometricPrompt.AuthenticationResult>()
    val biometricErrorChannel = LiveEvent<BiometricAuthEvents.BiometricError>()

    val authenticationResult: LiveData<Unit> = step3Response.map { response: AuthenticationResponse? ->
        CertificationEvents.loadingChannel.value = false
        if (response?.statusInfo?.status == Status.OK) {
            deviceId = response.deviceId
            // With biometrics available, the UI gets proceedChannel and saving waits for a
            // biometric result; otherwise saving runs now with biometrics off.
            if (isBiometricAvailable(application)) proceedChannel.value = Unit else saveSessionData(false)
        } else {
            // A null reply gets the timeout icon and the generic title and text. A reply with
            // another status gets the error icon and the server's title and text, each falling
            // back to the generic string when missing.
            CertificationEvents.fragmentChannel.value = AuthenticationOutcomeFragment.newInstance(
                true,
                if (response == null) R.drawable.icon_timeout else R.drawable.icon_error,
                response?.statusInfo?.messageTitle ?: application.getString(R.string.generic_error_dialog_title),
                response?.statusInfo?.messageText ?: application.getString(R.string.generic_error_dialog_subtitle),
                application.getString(R.string.close),
                true
            )
        }
    }

    /** A confirmed push registration keeps the new push key and certificate. */
    val pushRegistrationResult: LiveData<Unit> = pushRegistrationEvent.map {
        Logger.info("Device registered for push: ${it?.statusInfo?.status}")
        if (it?.statusInfo?.status == Status.OK) {
            // With no key pair, null is passed as the private key.
            AppSettings.savePrivateKey(application, PushCertificateManager.getKeyPair()?.private, PushCertificateManager.getCertificateExpiry())
            AppSettings.markCertificateStored(application)
        }
        // Runs whatever the status, so a failed registration still ends on the success screen.
        showOutcome()
    }

    val biometricAuthResult: LiveData<Unit> = biometricAuthChannel.map { saveSessionData(true) }

    val biometricErrorResult: LiveData<Unit> = biometricErrorChannel.map {
        // Signals the failure first, then saves with biometrics off, so the flow still completes.
        biometricActivationChannel.value = Unit
        saveSessionData(false)
    }

    fun setCredentials(personalCode: String?, cardNumber: String?) {
        this.personalCode = personalCode
        this.cardNumber = cardNumber
    }

    /** Step 3: a new device key and certificate for the holder, and the challenge signed with it. */
    fun submitDeviceName(deviceName: String, challenge: String?, sessionToken: String?) {
        val app = getApplication<Application>()
        // Stays on until authenticationResult maps the reply.
        CertificationEvents.loadingChannel.value = true
        // A failure making the certificate is logged, and step 3 still goes out with a null
        // certificate field.
        val certificate = try {
            PushCertificateManager.createDeviceCertificate(cardNumber.orEmpty(), app)
            PushCertificateManager.getCertificate()?.encoded
        } catch (e: Exception) {
            Logger.error(e)
            null
        }
        // The challenge is signed with the key getDeviceKey returns, and the certificate bytes go
        // as Base64 without line breaks.
        authenticationRepository.deviceCertificationStep3(
            viewModelScope,
            DeviceCertStep3Request(
                sessionToken.orEmpty(),
                deviceName.trim(),
                certificate?.let { Base64.encodeToString(it, Base64.NO_WRAP) },
                PushCertificateManager.signWithPrivateKey(challenge, PushCertificateManager.getDeviceKey(app)),
                Build.MODEL,
                "ANDROID"
            ),
            step3Response
        )
    }

    /** Saves the holder's data; with push active, registers the device first; then the outcome. */
    fun saveSessionData(hasBiometric: Boolean) {
        val app = getApplication<CyroTorApplication>()
        AppSettings.putString(app, "PERSONAL_CODE", personalCode.orEmpty())
        AppSettings.putString(app, "CARD_NUMBER", cardNumber.orEmpty())
        AppSettings.putBoolean(app, "HAS_ACTIVATED_BIOMETRIC", hasBiometric)
        AppSettings.putString(app, "DEVICE_ID", deviceId.orEmpty())
        // Push registration is tried only when PERMISSION_ENABLED reads true; otherwise the
        // outcome follows at once.
        if (AppSettings.getBoolean(app, "PERMISSION_ENABLED")) {
            CertificationUtils.registerDeviceWithOutcome(
                app, deviceApi, viewModelScope, pushRegistrationEvent, deviceId, cardNumber
            ) { showOutcome() }
        } else {
            showOutcome()
        }
    }

    private fun showOutcome() {
        val app = getApplication<CyroTorApplication>()
        // Posted before the screen so the activity stores the holder's first name and NIS.
        NameDeviceEvents.successChannel.value = true
        CertificationEvents.fragmentChannel.value = AuthenticationOutcomeFragment.newInstance(
            false,
            R.drawable.success_certification_img,
            app.getString(R.string.success_certification),
            app.getString(R.string.certification_success_subtitle),
            app.getString(R.string.close),
            true,
            false,
            true
        )
    }
}
