package app.certificate

import android.app.Application
import android.text.format.DateUtils
import android.util.Base64
import app.network.PushCertificateManager
import app.push.DeviceApi
import app.response.UpdateDeviceResponse
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import it.synonor.cyrotor.authentication.network.request.ClientInfo
import it.synonor.cyrotor.authentication.network.response.Status
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import network.device.UpdateDeviceRequest

/** The device's push registration with the identity server, and the renewal of its certificate. */
object CertificationUtils {
    /** A registered push certificate is renewed when it expires within this margin (30 days). */
    const val RENEWAL_MARGIN_MILLIS = 30 * DateUtils.DAY_IN_MILLIS

    /**
     * SupervisorJob keeps one failed renewal from cancelling this scope; work here is tied to no
     * screen, so leaving one does not cancel it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Forgets the certification of the holder whose data is stored (preferences and keys). */
    fun initialize(app: Application) {
        AppSettings.clearCertification(app)
        PushCertificateManager.deletePushKey()
        PushCertificateManager.deleteDeviceKey()
    }

    /**
     * Creates a new push certificate for [identifier] and sends it, with the push token, signed
     * with the device key. The answer goes to [resultEvent]; [onError] runs (on the main thread)
     * when there is none.
     */
    fun registerDeviceWithOutcome(
        app: Application,
        deviceApi: DeviceApi,
        scope: CoroutineScope,
        resultEvent: LiveEvent<in UpdateDeviceResponse>,
        deviceId: String?,
        identifier: String?,
        onError: () -> Unit,
    ): Job = scope.launch(Dispatchers.IO) {
        // register catches its own exceptions, so null covers every failure, including a response
        // without a body.
        val response = register(app, deviceApi, deviceId, identifier)
        if (response != null) resultEvent.postValue(response) else withContext(Dispatchers.Main) { onError() }
    }

    /**
     * Renews the registered push certificate when it expires within [RENEWAL_MARGIN_MILLIS];
     * without a registered certificate there is nothing to renew. [onDone] runs on the main thread.
     */
    fun checkCertificateExpiration(app: Application, deviceApi: DeviceApi, onDone: () -> Unit): Job? {
        // Example: an expiry 20 days away gives 20 < 30, so it renews; an expiry already past is
        // negative and renews too.
        if (AppSettings.getCertificate(app) == null ||
            AppSettings.getCertificateExpiry(app) - System.currentTimeMillis() > RENEWAL_MARGIN_MILLIS
        ) {
            onDone()
            return null
        }
        return scope.launch {
            val response = register(app, deviceApi, AppSettings.getString(app, "DEVICE_ID"), AppSettings.getUserIdentifier(app))
            // Without an OK status nothing is stored, so the old certificate stays and the update
            // stays pending.
            if (response?.statusInfo?.status == Status.OK) {
                // A key-store private key has no encoding, so only the expiry is written then.
                AppSettings.savePrivateKey(app, PushCertificateManager.getKeyPair()?.private, PushCertificateManager.getCertificateExpiry())
                AppSettings.markCertificateStored(app)
            }
            withContext(Dispatchers.Main) { onDone() }
        }
    }

    /**
     * Sends the device update (kept as pending until confirmed) with Firebase's push token, or the one
     * the messaging service stored; null on any failure.
     */
    private suspend fun register(app: Application, deviceApi: DeviceApi, deviceId: String?, identifier: String?): UpdateDeviceResponse? =
        try {
            PushCertificateManager.registerCertificate(app, identifier.orEmpty())
            val certificate = PushCertificateManager.getCertificate()?.let { Base64.encodeToString(it.encoded, Base64.NO_WRAP) }
            val signature = PushCertificateManager.signWithPrivateKey(certificate, PushCertificateManager.getDeviceKey(app))
            // Waits at most 10 seconds; a timeout, a failure or a null token falls back to the
            // stored PUSH_TOKEN.
            val token = try {
                Tasks.await(FirebaseMessaging.getInstance().token, 10, TimeUnit.SECONDS)
            } catch (e: Exception) {
                null
            } ?: AppSettings.getString(app, "PUSH_TOKEN")
            val request = UpdateDeviceRequest(ClientInfo(), deviceId, token, certificate, signature)
            // Saved before sending, so a request lost in transit is still found as pending.
            AppSettings.saveUpdateRequest(app, request)
            deviceApi.updateDevice(request).body()
        } catch (e: Exception) {
            Logger.error(e)
            null
        }
}
