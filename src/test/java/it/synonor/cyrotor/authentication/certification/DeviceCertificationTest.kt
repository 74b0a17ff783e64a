/*
 * Tests device certification from DeviceCertificationActivity under Robolectric. setUp installs
 * Stubs, resets the identity and certification servers, empties StubServer.outbox (where sent
 * codes arrive) and adds the holder. The full test follows the real path: toOtp() signs in and
 * reaches the OTP screen, type() fills code boxes, and next() checks which activity was started
 * and builds it. Other tests skip the earlier steps by posting a PersonalCodeSelectionFragment to
 * CertificationEvents.fragmentChannel or a result to NameDeviceEvents.successChannel. introShown
 * is set to true so Home does not send the flow to the tutorial.
 */
package it.synonor.cyrotor.authentication.certification

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.content.Context
import androidx.fragment.app.DialogFragment
import app.certificate.AppSettings
import app.certificate.SessionManager
import app.personalcode.PersonalCodeSelectionFragment
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.BiometricProposalFragment
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationActivity
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceEvents
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.Screens
import it.synonor.cyrotor.Stubs
import it.synonor.cyrotor.waitFor
import java.security.KeyStore
import java.time.Duration
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.CertificationServer
import server.IdentityServer
import server.StubServer

/** Device certification from Home: credentials, SMS code, personal code, push, device name, outcome. */
@RunWith(RobolectricTestRunner::class)
class DeviceCertificationTest {
    /**
     * A getter, so every use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Stubs.install()
        // The outbox is emptied so the size check in toOtp counts only this test's messages.
        IdentityServer.reset(); CertificationServer.reset(); StubServer.outbox.clear()
        // The holder signs in with the card number, which the app keeps as CARD_NUMBER for level 2
        IdentityServer.addUser("CA00000AA", "Segreta!23")
        // With introShown true, Home opens directly when the flow ends at it, instead of
        // redirecting to the intro.
        SessionManager.getInstance().introShown = true
    }

    @get:Rule
    val screens = Screens()

    private fun <T : Activity> build(type: Class<T>, intent: Intent? = null): T = screens.launch(type, intent)

    /**
     * Fails unless the screen that from started is of the expected type, then builds that screen
     * from the same intent so its extras carry over.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        screens.cover(from)
        return build(type, intent)
    }

    /** Certification as Home's card starts it, username and password: the OTP screen with the code sent. */
    private fun toOtp(): DeviceCertificationActivity {
        val activity = build(DeviceCertificationActivity::class.java)
        activity.findViewById<EditText>(R.id.username_input).setText("CA00000AA")
        activity.findViewById<EditText>(R.id.password_input).setText("Segreta!23")
        // The posted work from the two text changes runs before login is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.login_button).performClick()
        // The code of step 1, then the one the OTP screen asks again on opening.
        waitFor { activity.findViewById<View>(R.id.otp_first) != null && StubServer.outbox.size == 2 }
        return activity
    }

    /**
     * zip stops at the shorter side: with four OTP boxes and "1234" each box gets one digit, and
     * extra characters are dropped.
     */
    private fun Activity.type(ids: List<Int>, text: String) {
        ids.zip(text.toList()).forEach { (id, c) -> findViewById<EditText>(id).setText(c.toString()) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Four OTP boxes and six personal-code boxes, matching the lengths the tests type.
     */
    private val otpBoxes = listOf(R.id.otp_first, R.id.otp_second, R.id.otp_third, R.id.otp_fourth)
    private val codeBoxes = listOf(R.id.pc_first, R.id.pc_second, R.id.pc_third, R.id.pc_fourth, R.id.pc_fifth, R.id.pc_sixth)

    @Test
    fun wholeCertificationEndsCertified() {
        val activity = toOtp()
        // The regex takes the four digits that end the last message sent. If that message does not
        // end in four digits, !! throws.
        activity.type(otpBoxes, Regex("\\d{4}$").find(StubServer.outbox.last())!!.value)
        waitFor { activity.findViewById<View>(R.id.pc_first) != null }
        // "k7m2p9" is the code that personalCodeBreakingARuleKeepsTheButtonDisabled shows to
        // enable pc_next.
        activity.type(codeBoxes, "k7m2p9")
        waitFor { activity.findViewById<View>(R.id.pc_next).isEnabled }
        activity.findViewById<View>(R.id.pc_next).performClick()
        // After the personal code the flow shows notNow; the test takes that choice and goes on to
        // naming the device.
        waitFor { activity.findViewById<View>(R.id.notNow) != null }
        activity.findViewById<View>(R.id.notNow).performClick()
        val naming = next(activity, NameDeviceCertificationActivity::class.java)
        naming.findViewById<View>(R.id.continue_button).performClick()
        // Biometrics on this device: the proposal, declined
        val proposal = { naming.supportFragmentManager.findFragmentByTag("NameDeviceCertificationFragment") as? DialogFragment }
        waitFor { proposal()?.view != null }
        // The "no" button is found by its shown text, through the search helpers below.
        proposal()!!.requireView().text(app.getString(R.string.biometric_proposal_no))!!.performClick()
        waitFor { naming.text(app.getString(R.string.success_certification)) != null }

        // The personal code is stored exactly as typed.
        assertEquals("k7m2p9", AppSettings.getString(app, "PERSONAL_CODE"))
        val deviceKey = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getCertificate("KeyAliasDevice").publicKey
        // The server must hold the same public key the device keeps under KeyAliasDevice.
        assertEquals(deviceKey, CertificationServer.deviceKey("CA00000AA"))

        naming.findViewById<View>(R.id.outcome_title).performClick() // the outcome's button
        shadowOf(Looper.getMainLooper()).idle()
        val home = next(naming, HomeActivity::class.java)
        // The certified status text on Home must be the one for a device without NFC.
        assertEquals(app.getString(R.string.home_device_certified_not_NFC_new), home.findViewById<TextView>(R.id.deviceStatusText).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.actionCard).visibility)
    }

    /** The shown view whose text is [text], if any. */
    private fun Activity.text(text: String): View? = window.decorView.text(text)

    /**
     * Depth-first in child order, returning the first match. Only a shown TextView with the exact
     * text counts, so a hidden view with the same text is skipped.
     */
    private fun View.text(text: String): View? = when {
        this is TextView && isShown && this.text.toString() == text -> this
        this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).text(text) }
        else -> null
    }

    @Test
    fun wrongOtpShowsTheServersError() {
        val activity = toOtp()
        val sent = Regex("\\d{4}$").find(StubServer.outbox.last())!!.value
        // The choice always differs from the sent code: if 1111 was sent, 2222 is typed, otherwise
        // 1111.
        activity.type(otpBoxes, if (sent == "1111") "2222" else "1111")
        waitFor { activity.findViewById<View>(R.id.otp_error_container).visibility == View.VISIBLE }
        assertEquals("Il codice inserito non è corretto", activity.findViewById<TextView>(R.id.otp_error_text).text.toString())
        // After a wrong OTP the personal-code step never opens.
        assertTrue(activity.findViewById<View>(R.id.pc_first) == null)
    }

    @Test
    fun personalCodeBreakingARuleKeepsTheButtonDisabled() {
        val activity = build(DeviceCertificationActivity::class.java)
        // The fragment is posted straight to the channel, so this test skips sign-in and the OTP
        // step.
        CertificationEvents.fragmentChannel.value =
            PersonalCodeSelectionFragment.newInstance("token", "Y2hhbGxlbmdl", "CA00000AA", "x", "123456789012", "Mario")
        shadowOf(Looper.getMainLooper()).idle()
        val next = { activity.findViewById<View>(R.id.pc_next).isEnabled }
        // Each code must leave pc_next disabled, and the assertion message is the code itself, so
        // a failure names it. idleFor lets tasks delayed up to 50 ms run before the check.
        for (code in listOf("123456", "ab123c", "a7b7c7", "abcdef")) {
            activity.type(codeBoxes, code)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            assertFalse(code, next())
        }
        activity.type(codeBoxes, "k7m2p9")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertTrue(next())
    }

    @Test
    fun savedCertificationKeepsTheHoldersFirstNameAndNis() {
        build(DeviceCertificationActivity::class.java)
        CertificationEvents.fragmentChannel.value =
            PersonalCodeSelectionFragment.newInstance("token", "Y2hhbGxlbmdl", "CA00000AA", "x", "123456789012", "Mario")
        shadowOf(Looper.getMainLooper()).idle()
        // The success result alone has to make the activity save the first name and nis it was
        // given, read back from cyrotor_preferences.
        NameDeviceEvents.successChannel.value = true // the certification ended well
        val prefs = app.getSharedPreferences("cyrotor_preferences", Context.MODE_PRIVATE)
        assertEquals("Mario", prefs.getString("firstName", null))
        assertEquals("123456789012", prefs.getString("repukNis", null))
    }

    @Test
    fun biometricProposalAsksInItsTitle() {
        val activity = build(DeviceCertificationActivity::class.java)
        BiometricProposalFragment.newInstance("KEY").show(activity.supportFragmentManager, "proposal")
        // show() commits its transaction later; idling runs it, so the view exists on the next
        // line.
        shadowOf(Looper.getMainLooper()).idle()
        val proposal = activity.supportFragmentManager.findFragmentByTag("proposal")!!.requireView()
        assertEquals(app.getString(R.string.biometric_proposal_popup_description), proposal.findViewById<TextView>(R.id.title).text.toString())
    }
}
