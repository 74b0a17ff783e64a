package it.synonor.cyrotor

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.biometrics.BiometricManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.biometric.BiometricResults
import androidx.fragment.app.FragmentActivity
import app.certificate.AppSettings
import app.network2.AuthnApi
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.firebase.messaging.RemoteMessage
import it.synonor.cyrotor.push.CyroTorFirebaseMessagingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import nfccard.StandInCard
import server.AuthnServer
import server.DeviceServer
import server.IdentityServer
import server.Level2Server
import server.RecoveryServer
import server.StubServer

/**
 * The program's start (README: `mvn -q test -Pstart`): starts the stand-in servers, boots the
 * manifest's launcher as Android would, follows the activities it starts, and goes through the steps
 * of -Dstart.tap (comma-separated, in order) as a person would: a text is tapped, `id=text` is typed
 * into the field with that id, `push` is a level 2 request that reaches the phone by push, `allow`
 * allows the permission asked for, `finger` is the holder's finger on the sensor, `approve` is the
 * recovery back office approving the card's sent request, `code:id` types the newest one-time code
 * that the stand-ins sent into the field with that id, `level1`/`level2` a service's link asking the
 * holder for that login. -Dstart.screen opens the app at the screen that it names, as another app's
 * intent would. Then it prints the texts on the screen and writes target/start.png. The app's
 * preferences and files are kept in target/start-state between runs, as a device keeps them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /**
     * Copied into the app's data before the run and back out after it, as a device keeps app data.
     */
    private val state = File("target/start-state")

    @Test
    fun start() {
        // The stubs go in first; the holder and card settings below register with them.
        Stubs.install()
        // The holder's account on the stand-in identity server, a setting as the card's PIN is
        System.getProperty("holder")?.split(':', limit = 2)?.let { (username, password) -> IdentityServer.addUser(username, password) }
        // The recovery server knows the stand-in card: its serial (also its number, NUN) and PUK, from the card's settings
        System.getProperty("card.puk")?.let { puk -> StandInCard.current!!.serial.let { RecoveryServer.addCard(it, it, puk) } }
        // The app's data (preferences and files) as the device kept it
        if (state.isDirectory) state.copyRecursively(app.dataDir, true)
        // The phone makes calls and reads cards: NFC, switched on
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        // Both the NFC feature and an enabled adapter are needed for the app to read the card.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        // It has a screen lock and the holder's finger enrolled
        shadowOf(app.getSystemService(KeyguardManager::class.java)).apply { setIsDeviceSecure(true); setIsKeyguardSecure(true) }
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        // The launcher intent, replaced by a login link or a named screen when those settings are
        // given. start.screen, read last, wins over the others.
        var boot = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // A service at that address asks for a login with the card (hybrid: a one-time code); its link opens the app
        for ((setting, hybrid) in listOf("start.login" to false, "start.hybrid" to true)) System.getProperty(setting)?.let {
            // A hybrid link also carries the code value the app expects.
            boot = serverLink("name=Servizio&authnRequest=" + AuthnServer.addRequest(it) +
                (if (hybrid) "&value=" + AuthnApi.generateCodeValue else "") + "&opText=" + Uri.encode(AuthnServer.opText(hybrid)))
        }
        // Another app or the system opens the screen that its intent names
        System.getProperty("start.screen")?.let { boot = Intent().setClassName(app, it) }
        var activity = proceed(open(boot))
        // Blank steps are skipped, so a trailing comma is harmless.
        for (step in System.getProperty("start.tap", "").split(',').filter { it.isNotBlank() }) {
            val field = step.substringBefore('=', "")
            // Order matters: a text to tap that contains '=' would be read as typing into a field.
            when {
                step == "push" -> activity = push()
                step == "level1" || step == "level2" -> activity = open(operationLink(step.last()))
                step == "allow" -> allow(activity)
                step == "approve" -> RecoveryServer.approve(StandInCard.current!!.serial)
                step.startsWith("code:") -> activity.findViewById<TextView>(app.resources.getIdentifier(step.substringAfter(':'), "id", app.packageName))
                    .text = Regex("\\d+$").find(StubServer.outbox.last())!!.value
                field.isNotEmpty() -> (activity.findViewById<TextView>(app.resources.getIdentifier(field, "id", app.packageName))
                    ?: error("no field $field on ${windows(activity).flatMap { texts(it) }}")).text = step.substringAfter('=')
                step == "finger" -> BiometricResults.finger(activity as FragmentActivity)
                else -> touch(shown(activity, step) ?: error("nothing shows \"$step\" on ${windows(activity).flatMap { texts(it) }}"), step)
            }
            // After each step, the screens it leads to run before the next step.
            activity = proceed(activity)
        }
        println("== ${activity.javaClass.name}")
        windows(activity).flatMap { texts(it) }.forEach { println(it) }
        FileOutputStream("target/start.png").use { draw(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Lets pending work write its state before the data is copied out.
        shadowOf(Looper.getMainLooper()).idle()
        // Only preferences and files are kept; other data directories start fresh on the next run.
        for (kept in listOf("shared_prefs", "files")) File(app.dataDir, kept).takeIf { it.isDirectory }?.copyRecursively(File(state, kept), true)
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private var smsSeen = 0
    private val started = mutableSetOf<Activity>() // the screens that the app started

    private fun open(intent: Intent): Activity {
        // The screen below is paused and stopped so that it gets the lifecycle calls it would get
        // on a device.
        screens.lastOrNull()?.pause()?.stop() // covered by the new screen, as on a device
        // Needs an explicit component; follow only hands over intents that have one.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()
    }

    /** Lets [activity] and each screen that it leads to run; the one on screen at the end. */
    private fun proceed(activity: Activity): Activity {
        settle(activity)
        val next = follow(activity)
        // Keeps following until a screen starts nothing more.
        if (next !== activity) return proceed(next)
        // A screen that ends uncovers the one below it, as on a device, which gets its result when it started it for one
        val below = screens.lastOrNull { !it.get().isFinishing }?.takeIf { activity.isFinishing } ?: return activity
        if (activity in started) shadowOf(below.get()).receiveResult(activity.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        return proceed(below.restart().resume().get())
    }

    /** The activity on screen after [activity]: the one it started, when it started one of the app's. */
    private fun follow(activity: Activity): Activity {
        var current = activity
        while (true) {
            val next: Intent = shadowOf(current).nextStartedActivity ?: return current
            // An intent for another app is printed only; the loop goes on reading what this
            // activity started.
            if (next.component == null) println("-> outside the app: ${next.action} ${next.dataString.orEmpty()}") else current = open(next).also { started += it }
        }
    }

    /** The activity's window and the dialogs shown over it, the newest first. */
    private fun windows(activity: Activity): List<View> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.reversed() + activity.window.decorView

    /**
     * Lets the app run while the stand-ins answer. The newest SMS that they sent ("SMS a <number>:
     * <text>") reaches the app as the SMS User Consent API hands it on, the person allowing it.
     */
    private fun settle(activity: Activity) {
        run(activity)
        // Looks only at messages sent since the last check; of those, the newest SMS is handed on.
        val sms = StubServer.outbox.drop(smsSeen).lastOrNull { it.startsWith("SMS") } ?: return
        smsSeen = StubServer.outbox.size
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION) // its sender, Play services, holds the retriever's send permission
        app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT")))
        shadowOf(Looper.getMainLooper()).idle()
        // With no consent screen asked for, the SMS goes no further.
        val asked = shadowOf(activity).nextStartedActivityForResult ?: return
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms.substringAfter(": ")))
        // Runs again for any SMS that the answer itself causes.
        settle(activity)
    }

    /** Four seconds of the app's time, the stand-ins answering meanwhile; [activity] drawn at each frame, as a device draws it. */
    private fun run(activity: Activity? = null) = repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        activity?.takeUnless { it.isFinishing }?.let { draw(it) }
        Thread.sleep(5)
    }

    private var frame: Bitmap? = null // one bitmap for every frame of one size

    private fun draw(activity: Activity): Bitmap {
        val root = activity.window.decorView.rootView
        // Kept at least 1×1, because createBitmap rejects a zero size.
        val (width, height) = root.width.coerceAtLeast(1) to root.height.coerceAtLeast(1)
        // Reused while the size stays the same, erased to transparent before each draw.
        val bitmap = frame?.takeIf { it.width == width && it.height == height }?.apply { eraseColor(0) }
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { frame = it }
        return bitmap.also { root.draw(Canvas(it)) }
    }

    /**
     * A service asks the holder for a level 2 login: the push service hands the app its token, the
     * identity server sends the request by push, and the person taps the notification.
     */
    private fun push(): Activity {
        val service = Robolectric.setupService(CyroTorFirebaseMessagingService::class.java)
        // The token comes first, so the device registers and receives the push key used below.
        service.onNewToken("start-token")
        run()
        val operation = Level2Server.startOperation(AppSettings.getString(app, "CARD_NUMBER") ?: error("no certified holder"))
        val pushKey = DeviceServer.registration(AppSettings.getString(app, "DEVICE_ID"))?.pushKey ?: error("the device is not registered for push")
        service.onMessageReceived(RemoteMessage(Bundle().apply { Level2Server.authPush(operation, pushKey).forEach { (k, v) -> putString(k, v) } }))
        // The newest notification is the one the push just raised.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        return open(shadowOf(notification.contentIntent).savedIntent)
    }

    /** A service asks the holder of -Dholder for a level 1 or 2 login: the link of its operation opens the app. */
    private fun operationLink(level: Char): Intent {
        val operation = if (level == '1') IdentityServer.startOperation() else Level2Server.startOperation(IdentityServer.user(
            System.getProperty("holder")?.substringBefore(':'))?.nun ?: error("no -Dholder"))
        return serverLink("opId=${operation.id}&challenge=" + Uri.encode(operation.challenge) + "&level=$level")
    }

    /** The identity server's link with [query], opening the app's activity that Android resolves it to. */
    private fun serverLink(query: String): Intent {
        // setPackage restricts the resolution to this app's activities.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://idserver.servizicie.interno.gov.it/idp/login?$query")).setPackage(app.packageName)
        return link.setComponent(app.packageManager.resolveActivity(link, 0)!!.activityInfo.let { ComponentName(it.packageName, it.name) })
    }

    /** The person allows the permission that the screen asks for. */
    private fun allow(activity: Activity) {
        val asked = shadowOf(activity).lastRequestedPermission ?: error("nothing asks for a permission")
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // An all-zero result array means every permission was granted, because PERMISSION_GRANTED
        // is 0.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
    }

    /**
     * A touch on [view] reaches the nearest view that takes clicks; on a link inside its text that
     * shows [text], it is a touch at the link's place, which the text's movement method handles.
     */
    private fun touch(view: View, text: String) {
        (view as? TextView)?.let { link(it, text) }?.let { return touchLink(view as TextView, it) }
        var target = view
        // Walks up to the nearest clickable ancestor; with none, the top view is clicked.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
    }

    /** The view on screen that shows [text]; a person waits some seconds for it to show. */
    private fun shown(activity: Activity, text: String): View? =
        (0..3).firstNotNullOfOrNull { if (it > 0) run(activity); windows(activity).firstNotNullOfOrNull { view -> find(view, text) } }

    private fun find(view: View, text: String): View? {
        // Matches on content description, on exact text, or on the words of a link inside the
        // text.
        if (view.isShown && (view.contentDescription?.toString() == text || view is TextView && (view.text.toString() == text || link(view, text) != null))) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The link inside [view]'s text whose words are [text]. */
    private fun link(view: TextView, text: String): ClickableSpan? = (view.text as? Spanned)?.let { spanned ->
        spanned.getSpans(0, spanned.length, ClickableSpan::class.java).firstOrNull { spanned.substring(spanned.getSpanStart(it), spanned.getSpanEnd(it)) == text }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views and everything under them are left out.
        !view.isShown -> emptyList()
        // Also lists a field's error text, skipping blank entries.
        view is TextView -> listOfNotNull(view.text.toString(), view.error?.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
