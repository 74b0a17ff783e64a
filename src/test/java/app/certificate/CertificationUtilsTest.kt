/*
 * Checks that the push certificate renewal starts only when a certificate is registered, the
 * holder's settings are saved and expiry is near. It then checks that the renewal sends a device
 * update signed with the device key, and stores the new certificate with a later expiry.
 */
package app.certificate

import android.os.Looper
import android.util.Base64
import app.network.PushCertificateManager
import app.push.DeviceApi
import app.response.UpdateDeviceResponse
import it.synonor.cyrotor.authentication.network.response.StatusInfo
import java.security.KeyStore
import java.security.Signature
import keystore.AndroidKeyStoreProvider
import network.device.UpdateDeviceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

/** The push certificate's renewal on the home screen's open. */
@RunWith(RobolectricTestRunner::class)
class CertificationUtilsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sent = mutableListOf<UpdateDeviceRequest>()
    /**
     * A fake device API that records every request and always answers with an OK status, so the
     * test can inspect what was sent.
     */
    private val api = object : DeviceApi {
        override suspend fun updateDevice(request: UpdateDeviceRequest): Response<UpdateDeviceResponse> {
            sent += request
            return Response.success(UpdateDeviceResponse(StatusInfo("OK", null, null, null, null)))
        }
    }

    @Test
    fun renewsOnlyARegisteredCertificateCloseToExpiry() {
        AndroidKeyStoreProvider.install()
        val day = 86400000L
        // With no certificate created yet, no renewal job is returned.
        assertNull(CertificationUtils.checkCertificateExpiration(app, api) {})

        PushCertificateManager.createDeviceCertificate("NUN1", app)
        PushCertificateManager.registerCertificate(app, "NUN1")
        AppSettings.markCertificateStored(app)
        // The certificate is registered and stored, but without a card number, device id and push
        // token there is still no job.
        assertNull(CertificationUtils.checkCertificateExpiration(app, api) {})

        AppSettings.putString(app, "CARD_NUMBER", "NUN1")
        AppSettings.putString(app, "DEVICE_ID", "device-1")
        AppSettings.putString(app, "PUSH_TOKEN", "token-1")
        // An expiry ten days away counts as close, so the next call returns a job.
        AppSettings.savePrivateKey(app, null, System.currentTimeMillis() + 10 * day)
        var done = false
        val job = CertificationUtils.checkCertificateExpiration(app, api) { done = true }!!
        // The renewal finishes through the main looper, so it is idled in 10 ms steps until the
        // callback has run and the job has ended.
        while (!done || job.isActive) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))

        val request = sent.single()
        assertEquals("device-1", request.deviceId)
        assertEquals("token-1", request.pushToken)
        val deviceKey = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getCertificate("KeyAliasDevice").publicKey
        // The request's signature must verify over the decoded new certificate with the public key
        // stored under KeyAliasDevice.
        assertTrue(Signature.getInstance("SHA512withRSA/PSS").run {
            initVerify(deviceKey)
            update(Base64.decode(request.encryptionPubCert, Base64.NO_WRAP))
            verify(Base64.decode(request.signature, Base64.NO_WRAP))
        })
        assertEquals(request.encryptionPubCert, AppSettings.getCertificate(app))
        // The stored expiry moves more than 170 days ahead, well past the ten days set earlier.
        assertTrue(AppSettings.getCertificateExpiry(app) > System.currentTimeMillis() + 170 * day)
        assertNull(AppSettings.getUpdateRequest(app))
        assertTrue(job.isCompleted)
        PushCertificateManager.deleteDeviceKey()
        PushCertificateManager.deletePushKey()
    }
}
