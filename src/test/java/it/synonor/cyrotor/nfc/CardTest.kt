/*
 * Drives the card flows end to end under Robolectric: each test builds an activity, fills its
 * fields, then follows the intent that screen started into the next one. typePin and
 * unlockOrChange both end in read, which builds NFCActivity and pumps the main looper until the
 * NfcLoginViewModel status leaves its in-progress codes, so assertions see the settled screen.
 * setUp resets the PIN and PUK properties, the card, the stored login request and the intro flag,
 * and turns NFC on, so each test starts with no registered card. Tests that need a registered card
 * first call typePin with the correct PIN, so the order of steps inside a test matters.
 */
package it.synonor.cyrotor.nfc

import android.content.Intent
import android.net.Uri
import app.network2.AuthnApi
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.app.AlertDialog
import android.text.Spanned
import android.text.style.URLSpan
import app.certificate.HtmlTextUtils
import androidx.lifecycle.ViewModelProvider
import app.certificate.SessionManager
import app.cie.storage.SecureStorage
import app.lorsanor.LoginStatus.StatusCode
import app.lorsanor.NfcLoginViewModel
import com.chaos.view.PinView
import config.AppSettings
import it.synonor.cyrotor.R
import it.synonor.cyrotor.touchLink
import it.synonor.cyrotor.card.CardSuccessActivity
import it.synonor.cyrotor.handlecard.HandleCardActivity
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.lantadex.send_request.RepukOnboardingActivity
import it.synonor.cyrotor.pin.PinActivity
import it.synonor.cyrotor.unlockcard.UnlockChangePinActivity
import nfccard.StandInCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.AuthnServer
import server.StubServer
import java.time.Duration

/** The card jobs through their screens: registration, wrong PIN, logins, PIN change, unlock, removal. */
@RunWith(RobolectricTestRunner::class)
class CardTest {
    /**
     * The application instance is shared by the SecureStorage checks and by the shadow lookups on
     * its package manager and NFC adapter.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The tests treat these as the card's correct codes: typing 12345678 registers and
        // 87654321 unlocks, while a code such as 11111111 is refused.
        System.setProperty("card.pin", "12345678")
        System.setProperty("card.puk", "87654321")
        // These statics are reset on every run so that each test starts from the same card, login
        // request and intro state.
        StandInCard.current = null
        AppSettings.setLoginRequest(null)
        // Both the system feature and the enabled adapter are set, so the app finds NFC present
        // and switched on.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        SessionManager.getInstance().introShown = true
    }

    /**
     * Runs every task queued on the main looper; posted work does not run until the test idles it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Types [pin] on the PIN screen; returns the card screen it opens, once the card is read. */
    private fun typePin(pin: String, intent: Intent? = null): NFCActivity {
        // With a null intent this is a plain PIN screen; login passes the intent HomeActivity
        // started, so the PIN screen carries the login link.
        val pinScreen = Robolectric.buildActivity(PinActivity::class.java, intent).setup().get()
        pinScreen.findViewById<PinView>(R.id.pinView).setText(pin)
        // Filling the PinView is enough for the PIN screen to start the card screen, whose intent
        // is taken from the shadow and read.
        return read(shadowOf(pinScreen).nextStartedActivity)
    }

    private fun read(intent: Intent): NFCActivity {
        // The intent from the previous screen is passed on, so the card screen runs whichever job
        // that screen asked for.
        val nfc = Robolectric.buildActivity(NFCActivity::class.java, intent).setup().get()
        val vm = ViewModelProvider(nfc)[NfcLoginViewModel::class.java]
        val end = System.currentTimeMillis() + 10_000
        // A null status or any of the three in-progress codes means the read is still running;
        // each round idles the looper and sleeps 20 ms so other work can progress, for at most 10
        // seconds, after which the loop gives up and returns whatever status is current.
        while (vm.statusLiveData.value?.statusValue in listOf(null, StatusCode.ENROLLEMENT, StatusCode.ON_CARD_LOGIN, StatusCode.ON_TAG_DISCOVERED)
            && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        // One more idle delivers work that was posted as the loop exited.
        idle()
        return nfc
    }

    /**
     * The !! throws if the view model never posted a status.
     */
    private fun NFCActivity.status() = ViewModelProvider(this)[NfcLoginViewModel::class.java].statusLiveData.value!!
    private fun NFCActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Only the most recent dialog is read, so each check must follow the typePin call that
     * produced it.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.subtitle).text.toString()

    /**
     * Picks the change-PIN or the unlock button from the type, then types the same newPin into
     * both the new and confirm fields. Callers pass the current PIN as code for CHANGE_PIN and the
     * PUK for UNLOCK_CARD.
     */
    private fun unlockOrChange(type: UnlockChangePinActivity.HandleCardType, code: String, newPin: String): NFCActivity {
        val from = Robolectric.buildActivity(HandleCardActivity::class.java).setup().get()
        from.findViewById<Button>(if (type == UnlockChangePinActivity.HandleCardType.CHANGE_PIN) R.id.cambio_pin else R.id.sblocca_carta).performClick()
        val screen = Robolectric.buildActivity(UnlockChangePinActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.code_input).setText(code)
        screen.findViewById<EditText>(R.id.new_pin_input).setText(newPin)
        screen.findViewById<EditText>(R.id.confirm_pin_input).setText(newPin)
        screen.findViewById<Button>(R.id.confirm_button).performClick()
        return read(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun registrationStoresTheHoldersNameAndSerial() {
        val nfc = typePin("12345678")
        assertEquals("Carta registrata", nfc.text(R.id.result_title))
        // After one registration the user id and the serial file both hold the same card serial.
        assertEquals("CA00000AA", SecureStorage.getUserId(app))
        assertEquals("CA00000AA", SecureStorage.readSerialFile(app))
        assertEquals("Mario Rossi", SecureStorage.readDecodedPin(app))
    }

    @Test
    fun aFailedPinSaveOrAnUnreadableSerialLosesNoStoredData() {
        // Registers first, so that a serial exists for the savePin calls below.
        typePin("12345678")
        SecureStorage.savePin(app, "CA00000AA", "5678", null)
        // the keystore's cipher fails (the holder not authenticated): the saved PIN stays
        SecureStorage.savePin(app, "CA00000AA", "1234", javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding"))
        assertEquals("5678", SecureStorage.readEncryptedData(app))
        // a serial file that the holder's key doesn't read (the older form) gives no serial, and the name stays
        java.io.File(app.filesDir, "CA00000AA.00004").writeBytes(crypto.AesEncryptor(null).encrypt("CA00000AA".toByteArray()))
        org.junit.Assert.assertNotEquals("Mario Rossi", SecureStorage.readSerialFile(app))
        assertEquals("Mario Rossi", SecureStorage.readDecodedPin(app))
    }

    @Test
    fun aPinScreenReturnedToReadsTheCardOnce() {
        // pause() then resume() stands for coming back to the PIN screen. Because
        // nextStartedActivity consumes each start, the null check afterwards shows that typing
        // started NFCActivity just once.
        val pinScreen = Robolectric.buildActivity(PinActivity::class.java).setup().pause().resume().get()
        pinScreen.findViewById<PinView>(R.id.pinView).setText("12345678")
        assertEquals(NFCActivity::class.java.name, shadowOf(pinScreen).nextStartedActivity.component!!.className)
        assertEquals(null, shadowOf(pinScreen).nextStartedActivity)
    }

    @Test
    fun theRegisteredCardScreenOpensOnce() {
        val nfc = typePin("12345678")
        // Advancing the clock by 3 seconds lets delayed posts run before cancel is clicked; the
        // null check then shows a single CardSuccessActivity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        nfc.findViewById<Button>(R.id.cancel_btn).performClick()
        assertEquals(CardSuccessActivity::class.java.name, shadowOf(nfc).nextStartedActivity.component!!.className)
        assertEquals(null, shadowOf(nfc).nextStartedActivity)
    }

    @Test
    fun wrongPinShowsAttemptsLeftThenTheBlockedCard() {
        // Three wrong tries in a row: the dialog counts down from 2 to 1, and the third try leaves
        // the status at ON_CARD_PIN_LOCKED with no PIN file stored.
        typePin("11111111")
        assertEquals("Ti restano 2 tentativi", dialogText())
        typePin("11111111")
        assertEquals("Ti resta 1 tentativo", dialogText())
        val nfc = typePin("11111111")
        assertEquals(StatusCode.ON_CARD_PIN_LOCKED, nfc.status().statusValue)
        assertEquals("PIN bloccato", nfc.text(R.id.save_pin_title))
        assertFalse(SecureStorage.hasPinFile(app))
    }

    /**
     * Registers with the correct PIN, starts the authentication and stub servers, and adds a
     * request for the target address. A link carrying that request opens HomeActivity, and the PIN
     * screen HomeActivity starts receives 5678. The hybrid form adds a value parameter, and the
     * request id is returned with the card screen.
     */
    private fun login(hybrid: Boolean): Pair<String, NFCActivity> {
        typePin("12345678")
        AuthnServer.install()
        StubServer.start()
        val request = AuthnServer.addRequest("https://servizio.example/area-riservata")
        // The service's link opens the app
        val link = "https://idserver.servizicie.interno.gov.it/idp/login?name=Servizio&authnRequest=$request" +
            if (hybrid) "&value=" + AuthnApi.generateCodeValue else ""
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        val nfc = typePin("5678", shadowOf(home).nextStartedActivity)
        // with biometrics ready, the PIN-save offer comes first: go on without saving
        nfc.findViewById<Button>(R.id.continue_button1).takeIf { it.visibility == android.view.View.VISIBLE }?.performClick()
        idle()
        return request to nfc
    }

    @Test
    fun loginOpensTheAddressTheServerGives() {
        val (_, nfc) = login(hybrid = false)
        assertEquals(StatusCode.SUCCESS_AUTHENTICATION, nfc.status().statusValue)
        // After the 3-second advance, the started intent's data must be the exact address given to
        // addRequest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("https://servizio.example/area-riservata", shadowOf(nfc).nextStartedActivity.dataString)
    }

    @Test
    fun hybridLoginShowsTheServersCode() {
        val (request, nfc) = login(hybrid = true)
        // The expected text is the code the server holds for this request, prefixed with "Codice:
        // ".
        assertEquals("Codice: " + AuthnServer.codes[request], nfc.text(R.id.otp_text))
    }

    @Test
    fun thePinScreensPukLinkOpensTheRecovery() {
        // opText is encoded because it travels inside a query parameter; no card is read here,
        // since the PIN screen only has to show the text with its links.
        val link = "https://idserver.servizicie.interno.gov.it/idp/login?name=Servizio&authnRequest=r&opText=" + Uri.encode(AuthnServer.opText(false))
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        val pinScreen = Robolectric.buildActivity(PinActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val view = pinScreen.findViewById<TextView>(R.id.textView_insert_pin)
        val text = view.text as Spanned
        // single picks the one link whose url is the PUK reset target, and throws if there are
        // none or several.
        touchLink(view, text.getSpans(0, text.length, URLSpan::class.java).single { it.url == HtmlTextUtils.RESET_IT_PUK })
        assertEquals(RepukOnboardingActivity::class.java.name, shadowOf(pinScreen).nextStartedActivity.component!!.className)
    }

    @Test
    fun afterAPinChangeTheOldPinIsRefusedAndTheNewOneAccepted() {
        // The current PIN serves as the code. Afterwards the old PIN counts as a wrong try, with 2
        // left, and the new PIN registers.
        val changed = unlockOrChange(UnlockChangePinActivity.HandleCardType.CHANGE_PIN, "12345678", "24681357")
        assertEquals("PIN cambiato", changed.text(R.id.result_title))
        typePin("12345678")
        assertEquals("Ti restano 2 tentativi", dialogText())
        assertEquals("Carta registrata", typePin("24681357").text(R.id.result_title))
    }

    @Test
    fun unlockWithThePukClearsTheBlockedPin() {
        // Three wrong PIN checks block the card; runCatching swallows whatever each check throws.
        repeat(3) { runCatching { StandInCard.current!!.verifyPin("00000000") } }
        // A wrong PUK comes first, and the dialog reports 9 tries left. The correct PUK then
        // unlocks the card and resets pinAttempts to StandInCard.PIN_TRIES.
        unlockOrChange(UnlockChangePinActivity.HandleCardType.UNLOCK_CARD, "11111111", "24681357")
        assertEquals("Ti restano 9 tentativi", dialogText())
        val nfc = unlockOrChange(UnlockChangePinActivity.HandleCardType.UNLOCK_CARD, "87654321", "24681357")
        assertEquals("Carta sbloccata", nfc.text(R.id.result_title))
        assertEquals(StandInCard.PIN_TRIES, StandInCard.current!!.pinAttempts)
    }

    @Test
    fun removingTheCardDataBringsHomeBackToNoCard() {
        typePin("12345678")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<android.view.View>(R.id.actionCard).performClick()
        val screen = Robolectric.buildActivity(HandleCardActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // On an already registered card this button raises a confirmation dialog, and its positive
        // button removes the card data.
        screen.findViewById<Button>(R.id.registra_carta).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(SecureStorage.hasPinFile(app))
        // HomeActivity, rebuilt from the intent the card screen started, must show the
        // not-registered status, and a fresh HandleCardActivity offers registration again.
        val back = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.home_device_not_certified_not_registered_card_new), back.findViewById<TextView>(R.id.deviceStatusText).text.toString())
        val again = Robolectric.buildActivity(HandleCardActivity::class.java).setup().get()
        assertEquals("Registra carta", again.findViewById<Button>(R.id.registra_carta).text.toString())
    }
}
