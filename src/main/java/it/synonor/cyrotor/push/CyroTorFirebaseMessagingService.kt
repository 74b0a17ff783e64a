/*
 * Handles the app's Firebase messages. A new token is stored and the device is registered again.
 * onMessageReceived turns the raw data map into one of three PushData kinds by its "type" field,
 * decrypting the encrypted fields with the device's push key. It then posts a notification whose
 * tap intent depends on that kind and on the info status. Registration runs on a main-thread scope
 * that lives as long as the service.
 */
package it.synonor.cyrotor.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import app.certificate.AppSettings
import app.certificate.CertificationUtils
import app.certificate.LiveEvent
import app.network.PushCertificateManager
import app.push.AuthPushData
import app.push.AuthPushField
import app.push.DeviceApi
import app.push.InfoPushData
import app.push.InfoPushField
import app.push.PushData
import app.push.PushTags
import app.push.PushType
import app.push.SimplePushData
import app.response.UpdateDeviceResponse
import com.google.firebase.messaging.RemoteMessage
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.AuthenticationLevel2Activity
import it.synonor.cyrotor.authentication.network.response.PushStatusType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import session.SessionSettings

/**
 * Receives the app's push messages: a new token re-registers the device; an authentication push
 * leads to level 2 with its operation and challenge; an info push does what its status says.
 */
class CyroTorFirebaseMessagingService : CyroTorMessagingServiceBase() {

    /**
     * Must be assigned before onNewToken or a KEY_EXPIRED push calls registerDevice; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var pushRepository: DeviceApi

    /**
     * With SupervisorJob, a registration that fails does not cancel the scope, so later
     * registrations can still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onNewToken(token: String) {
        AppSettings.putString(this, "PUSH_TOKEN", token)
        registerDevice()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // read returns one of the three kinds below for any input, so every push is handled by one
        // branch.
        when (val push = read(message.data)) {
            is AuthPushData -> {
                // A process-wide flag: each authentication push overwrites the value left by the
                // one before.
                SessionSettings.loginCertificateEnabled = push.isOIDC
                // Tapping the notification opens level 2 with the push's session token and
                // decrypted challenge, marked as hybrid.
                notify(push, AuthenticationLevel2Activity.newIntent(this, push.clientSessionToken, push.challenge, false, isHybrid = true))
            }
            is InfoPushData -> when (push.statusType) {
                // A silent push posts nothing.
                PushStatusType.SILENT -> {}
                // An expired key leads to a new registration and no notification.
                PushStatusType.KEY_EXPIRED -> registerDevice()
                // If the link is missing, or could not be decrypted because there is no push key,
                // the app's launch intent is used instead.
                PushStatusType.BROWSER, PushStatusType.WEBVIEW, PushStatusType.APP_UPDATE ->
                    notify(push, push.linkToOpen?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) } ?: launchIntent())
                else -> notify(push, launchIntent())
            }
            is SimplePushData -> notify(push, launchIntent())
        }
    }

    /** The push's fields; the encrypted ones are opened with the device's push key. */
    private fun read(data: Map<String, String>): PushData {
        // The key may be null. decrypt then returns null for every encrypted field rather than
        // failing, and it also returns null for a field that is absent.
        val key = PushCertificateManager.getPushKey(this)
        val decrypt = { value: String? -> if (value == null || key == null) null else PushCertificateManager.decryptWithPrivateKey(value, key) }
        // A missing or unknown type yields a SimplePushData that keeps only the title and body.
        // isOIDC is true only for the text "true" in any letter case; if it is absent it is false.
        return when (data["type"]) {
            PushType.AUTH.key -> AuthPushData(data["title"], data["body"], data["type"], decrypt(data[AuthPushField.CRYPTED_CHALLENGE.key]),
                data[AuthPushField.SESSION.key], data["otpBase64"], data["isOIDC"].toBoolean())
            PushType.INFO.key -> InfoPushData(data["title"], data["body"], decrypt(data[InfoPushField.CRYPTED_LINK_TO_OPEN.key]), data[InfoPushField.STATUS.key])
            else -> SimplePushData(data["title"], data["body"])
        }
    }

    private fun registerDevice() {
        // Without a stored DEVICE_ID nothing is registered.
        val deviceId = AppSettings.getString(this, "DEVICE_ID") ?: return
        // A fresh LiveEvent and an empty callback are passed, so the outcome is not observed here.
        CertificationUtils.registerDeviceWithOutcome(application, pushRepository, scope, LiveEvent<UpdateDeviceResponse?>(),
            deviceId, AppSettings.getString(this, "CARD_NUMBER")) { }
    }

    /**
     * Falls back to an empty Intent if the package has no launch activity.
     */
    private fun launchIntent() = packageManager.getLaunchIntentForPackage(packageName) ?: Intent()

    private fun notify(push: PushData, intent: Intent) {
        val manager = getSystemService(NotificationManager::class.java)
        // Notification channels exist only from Android O. Creating one again with the same id on
        // every notification is allowed and keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(PushTags.tag, getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH))
        }
        // toInt keeps the low 32 bits of the millisecond clock, so the id can be negative. Pushes
        // handled in different milliseconds get different ids.
        val id = System.currentTimeMillis().toInt()
        intent.putExtra(PushTags.idTag, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The per-push request code keeps each notification's PendingIntent separate. Extras do
        // not make two PendingIntents differ, so with one shared code FLAG_UPDATE_CURRENT would
        // replace an earlier notification's extras. FLAG_IMMUTABLE is required from Android 12.
        val pending = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(this, PushTags.tag)
            .setSmallIcon(R.drawable.ic_bell)
            .setContentTitle(push.title)
            .setContentText(push.body)
            .setAutoCancel(true)
            .setContentIntent(pending)
            .build()
        // The tag and id pair identifies this notification, and setAutoCancel removes it when
        // tapped.
        manager.notify(PushTags.tag, id, notification)
    }
}
