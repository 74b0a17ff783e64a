/*
 * Registers the device for push notifications and reports completion through backToHome.
 * registerForPushNotifications passes DEVICE_ID and CARD_NUMBER from AppSettings, the DeviceApi
 * and registrationResult to CertificationUtils. The response flows through homeResult into
 * onRegistrationResult, which stores certificate data on success.
 */
package it.synonor.cyrotor.authentication.notificationactivation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.certificate.AppSettings
import app.certificate.LiveEvent
import app.certificate.CertificationUtils
import app.network.PushCertificateManager
import app.response.UpdateDeviceResponse
import logging.Logger
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.authentication.network.response.Status
import app.push.DeviceApi

class NotificationActivationViewModel(
    application: Application,
    private val pushRepository: DeviceApi
) : AndroidViewModel(application) {
    /**
     * Filled by CertificationUtils with the server response; homeResult maps over it.
     */
    private val registrationResult = LiveEvent<UpdateDeviceResponse>()

    val backToHome = MutableLiveData<Boolean>()

    private fun onRegistrationResult(outcome: UpdateDeviceResponse?, application: Application): Unit {
        Logger.log("Device Registered")

        val app: CyroTorApplication = getApplication()
        // A null outcome or a non-OK status skips storage, but backToHome is still set, so the
        // screen leaves in either case.
        if (outcome?.statusInfo?.status == Status.OK) {
            AppSettings.markCertificateStored(app)
            // The PushCertificateManager private key and expiry are saved only when AppSettings
            // returns a non-null certificate.
            if (AppSettings.getCertificate(application) != null)
                AppSettings.savePrivateKey(
                    app,
                    PushCertificateManager.getKeyPair()?.private,
                    PushCertificateManager.getCertificateExpiry()
                )
        }

        backToHome.value = true
    }

    /**
     * The transform runs only while something observes homeResult, so registration responses are
     * handled only while the fragment's view is alive.
     */
    val homeResult: LiveData<Unit> =
        registrationResult.map { onRegistrationResult(it, application) }

    fun registerForPushNotifications(): Unit {
        val app: CyroTorApplication = getApplication()

        val deviceId = AppSettings.getString(app, "DEVICE_ID")
        val cardNumber = AppSettings.getString(app, "CARD_NUMBER")


        // Also passes a callback that sets backToHome. When it is invoked is decided inside
        // CertificationUtils.
        CertificationUtils.registerDeviceWithOutcome(
            app,
            pushRepository,
            viewModelScope,
            registrationResult,
            deviceId,
            cardNumber
        ) { backToHome.value = true }
    }

    companion object {

    }
}
