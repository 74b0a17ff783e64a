/*
 * Tests push handling against in-process servers. setUp installs and resets the identity,
 * certification, level 2 and device servers, creates the device certificate in the keystore, and
 * registers the device under its public key. It also stores the device id, card number, personal
 * code and first push token in AppSettings. Each test then drives the app, through the permission
 * screen or the messaging service's onNewToken and onMessageReceived, and uses waitFor to poll
 * until the servers or the settings show the result. The last test follows the notification into
 * AuthenticationLevel2Activity and checks that the server recorded a level 2 session.
 */
package it.synonor.cyrotor.push

import it.synonor.cyrotor.Screens
import it.synonor.cyrotor.waitFor
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.app.NotificationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.certificate.AppSettings
import app.network.PushCertificateManager
import com.google.firebase.messaging.RemoteMessage
import com.karumi.dexter.DexterActivity
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.AuthenticationLevel2Activity
import it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationActivity
import it.synonor.cyrotor.home.HomeActivity
import java.security.KeyStore
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.CertificationServer
import server.DeviceServer
import server.IdentityServer
import server.Level2Server
import server.StubServer

/** Push: the permission registers the device, a new token re-registers it, an authentication push opens level 2. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * As a getter, each access returns the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var user: IdentityServer.User
    private lateinit var deviceId: String

    @Before
    fun setUp() {
        // Installed first, because createDeviceCertificate and the AndroidKeyStore lookup below
        // both depend on it.
        AndroidKeyStoreProvider.install()
        IdentityServer.install(); CertificationServer.install(); Level2Server.install(); DeviceServer.install(); StubServer.start()
        IdentityServer.reset(); CertificationServer.reset(); DeviceServer.reset()
        // Deleting the push key means each test starts without one.
        PushCertificateManager.deletePushKey()
        user = IdentityServer.addUser("mario.rossi", "Segreta!23")
        // A phone certified as the certification leaves it.
        PushCertificateManager.createDeviceCertificate(user.nun, app)
        // The public key under KeyAliasDevice is what the certification server binds to the new
        // device id.
        val key = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getCertificate("KeyAliasDevice").publicKey
        deviceId = CertificationServer.addDevice(user, key).id
        AppSettings.putString(app, "DEVICE_ID", deviceId)
        AppSettings.putString(app, "CARD_NUMBER", user.nun)
        AppSettings.putString(app, "PERSONAL_CODE", "123456")
        // token-1 is the token the permission test expects the server to receive.
        AppSettings.putString(app, "PUSH_TOKEN", "token-1")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @get:Rule
    val screens = Screens()

    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T = screens.launch(type, intent)

    /**
     * Each call creates a new service instance through its onCreate.
     */
    private fun service() = Robolectric.setupService(CyroTorFirebaseMessagingService::class.java)

    @Test
    fun grantingTheNotificationPermissionRegistersTheDevice() {
        val activity = launch(NotificationActivationActivity::class.java)
        // The permission is granted before the click, so Dexter's screen finds it already granted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.findViewById<View>(R.id.goToSettings).performClick()
        // Dexter asks through its own screen; the permission is granted.
        launch(DexterActivity::class.java, shadowOf(app).nextStartedActivity)
        // Registration is awaited with waitFor rather than asserted at once.
        waitFor { DeviceServer.registration(deviceId) != null }
        assertEquals("token-1", DeviceServer.registration(deviceId)!!.pushToken)
        waitFor { AppSettings.getBoolean(app, "PERMISSION_ENABLED") }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNewTokenReRegistersTheDevice() {
        // token-2 differs from the stored token-1, so seeing it on the server shows the device
        // registered again.
        service().onNewToken("token-2")
        waitFor { DeviceServer.registration(deviceId)?.pushToken == "token-2" }
    }

    @Test
    fun anAuthenticationPushOpensLevel2WithItsData() {
        // Registering first gives the device server the push key that authPush needs.
        service().onNewToken("token-1")
        waitFor { DeviceServer.registration(deviceId) != null }
        val operation = Level2Server.startOperation(user.nun)
        val data = Level2Server.authPush(operation, DeviceServer.registration(deviceId)!!.pushKey)
        // The push data is copied into a Bundle, because that is what RemoteMessage is built from.
        service().onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        // single requires exactly one posted notification.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(AuthenticationLevel2Activity::class.java.name, intent.component!!.className)
        assertEquals(operation.id, intent.getStringExtra("OP_ID"))
        assertEquals(operation.challenge, intent.getStringExtra("CHALLENGE"))
        // The holder confirms with the personal code: the server gets the challenge back, signed.
        val level2 = launch(AuthenticationLevel2Activity::class.java, intent)
        val boxes = level2.findViewById<ViewGroup>(R.id.focusable_view)
        "123456".forEachIndexed { i, c -> (boxes.getChildAt(i) as EditText).setText(c.toString()) }
        // The looper is idled so the input handlers run before confirm is clicked.
        idle()
        level2.findViewById<View>(R.id.confirm_button).performClick()
        waitFor { level2.findViewById<TextView>(R.id.outcome_title) != null }
        assertEquals("Accesso autorizzato", level2.findViewById<TextView>(R.id.outcome_title).text.toString())
        // The session for this operation must be recorded at level 2.
        assertEquals(2, IdentityServer.sessions().single { it.operation == operation.id }.level)
    }
}
