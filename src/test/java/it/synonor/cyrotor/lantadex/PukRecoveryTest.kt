/*
 * Drives PUK recovery end to end under Robolectric. setUp registers a card object with a known PIN
 * and PUK, the recovery server with that card, NFC present and enabled, and the card's certificate
 * in SecureStorage, then clears the PUK session. Screens are chained by hand: next() waits for the
 * intent a screen started and start() builds the target. cardStep() runs NFCActivity for a caller
 * that asked for a result and hands that result back. waitFor idles the looper while server and
 * card threads answer. Some tests take the older LantaDexActivity path, and offline() stops the
 * HTTP server for the duration of a block.
 */
package it.synonor.cyrotor.lantadex

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.cie.storage.SecureStorage
import app.cyrotor.CyroTorPreferences
import com.sun.net.httpserver.HttpServer
import com.chaos.view.PinView
import it.synonor.cyrotor.R
import it.synonor.cyrotor.lantadex.check_status.RepukCheckStatusActivity
import it.synonor.cyrotor.lantadex.finalize_repuk.RepukGetActivity
import it.synonor.cyrotor.lantadex.finalize_repuk.RepukVerifyOTPActivity
import it.synonor.cyrotor.lantadex.reset_pin.InsertNewPinActivity
import it.synonor.cyrotor.lantadex.reset_pin.PinSuccessActivity
import it.synonor.cyrotor.lantadex.send_request.RepukInsertDatas
import it.synonor.cyrotor.lantadex.send_request.RepukOnboardingActivity
import it.synonor.cyrotor.lantadex.send_request.RepukSuccessSendActivity
import it.synonor.cyrotor.nfc.NFCActivity
import it.synonor.cyrotor.unlockcard.UnlockChangePinActivity
import loading.LoadingView
import nfccard.StandInCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import server.RecoveryServer
import server.Response
import server.StubServer
import session.PukSessionManager
import java.time.Duration

/** PUK recovery: card step 1, contact, status, OTP and card step 2, the PUK, the card unlocked with it. */
@RunWith(RobolectricTestRunner::class)
class PukRecoveryTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set fresh in setUp, so each test has its own PIN attempts.
     */
    private lateinit var card: StandInCard

    @Before
    fun setUp() {
        System.setProperty("card.pin", PIN)
        System.setProperty("card.puk", PUK)
        card = StandInCard(serial = "CA00000AA")
        // The card object is made current, so card steps during the test work on it.
        StandInCard.current = card
        RecoveryServer.install()
        StubServer.start()
        // The reset comes before addCard so the only card registered is this one.
        RecoveryServer.reset()
        RecoveryServer.addCard(card.serial, NUN, PUK)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        // NFC is declared and enabled, so the screens take the card path instead of stopping at an
        // NFC prompt.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        // A plain activity whose only role is to be the context for storing the certificate under
        // the card's serial and PIN.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SecureStorage.storeCertificate(host, card.serial, card.certificate.encoded, PIN)
        // Clears the PUK session so progress saved by an earlier test does not move the flow
        // forward.
        PukSessionManager.getSession(app).clear(app)
    }

    /** Runs the main looper until [done] holds (server and card answer on other threads). */
    private fun waitFor(done: () -> Boolean) {
        // Gives up after 15 s of wall time, then fails with "timed out" on the final check.
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor advances the looper's clock by 100 ms, so delayed tasks run too; the short
            // sleep gives server and card threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()

    /** The screen [from] went on to (the NFC screen may also open its tutorial on first use). */
    private fun next(from: Activity, type: Class<out Activity>): Intent {
        val started = mutableListOf<Intent>()
        waitFor {
            // nextStartedActivity removes each intent it returns, so every one is kept in started.
            // The wanted screen can come after others, such as the NFC tutorial.
            generateSequence { shadowOf(from).nextStartedActivity }.toCollection(started)
            started.any { it.component?.className == type.name }
        }
        return started.first { it.component?.className == type.name }
    }

    /** The card on the reader: the NFC screen the caller launched for a result runs, its result goes back. */
    private fun cardStep(caller: Activity) {
        // Only a start made for a result is taken here, and its intent is passed to NFCActivity as
        // it is.
        val launched = shadowOf(caller).nextStartedActivityForResult
        val nfc = start(NFCActivity::class.java, launched.intent)
        waitFor { nfc.isFinishing }
        // The NFC screen's result code and intent go back to the caller, just as onActivityResult
        // would receive them.
        shadowOf(caller).receiveResult(launched.intent, shadowOf(nfc).resultCode, shadowOf(nfc).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Onboarding → card step 1 → NUN and e-mail sent → the back office approves → status check. */
    private fun requestUpToStatus(): RepukCheckStatusActivity {
        val onboarding = start(RepukOnboardingActivity::class.java)
        onboarding.findViewById<Button>(R.id.next).performClick()
        cardStep(onboarding)
        val data = start(RepukInsertDatas::class.java, next(onboarding, RepukInsertDatas::class.java))
        // The NUN is typed in lower case, and the flow must still reach the e-mail step.
        data.findViewById<EditText>(R.id.nunInput).setText(NUN.lowercase())
        data.findViewById<Button>(R.id.continueButton).performClick()
        // The first continue moves from the NUN to the e-mail field; idling lets that happen
        // before the e-mail is typed.
        shadowOf(Looper.getMainLooper()).idle()
        data.findViewById<EditText>(R.id.email).setText("mario.rossi@example.it")
        data.findViewById<Button>(R.id.continueButton).performClick()
        val sent = start(RepukSuccessSendActivity::class.java, next(data, RepukSuccessSendActivity::class.java))
        // The confirmation shows the address masked.
        assertTrue(sent.findViewById<TextView>(R.id.alert_text).text.contains("ma*********@example.it"))
        // The back office approves before the status check, so the status screen can report the
        // PUK ready.
        RecoveryServer.approve(card.serial)
        sent.findViewById<Button>(R.id.check_status_button).performClick()
        return start(RepukCheckStatusActivity::class.java, next(sent, RepukCheckStatusActivity::class.java))
    }

    /** The status says the PUK is ready; continue asks for the code, which the server sends. */
    private fun otpScreen(): Pair<RepukVerifyOTPActivity, String> {
        val status = requestUpToStatus()
        waitFor { status.findViewById<TextView>(R.id.text_puk_status).text == "PUK disponibile" }
        status.findViewById<Button>(R.id.button_continue).performClick()
        // Emptying the outbox here means the last message is the code the OTP screen asks for when
        // it opens.
        StubServer.outbox.clear()
        val otpScreen = start(RepukVerifyOTPActivity::class.java, next(status, RepukVerifyOTPActivity::class.java))
        waitFor { StubServer.outbox.isNotEmpty() }
        // Takes the first run of six digits in that message; !! fails if there is none.
        return otpScreen to Regex("[0-9]{6}").find(StubServer.outbox.last())!!.value
    }

    private fun RepukVerifyOTPActivity.confirm(otp: String) {
        findViewById<PinView>(R.id.otpPinView).setText(otp)
        findViewById<Button>(R.id.confirmButton).performClick()
        cardStep(this)
    }

    @Test
    fun recoveryThroughEveryStepShowsThePukAndUnlocksTheCard() {
        // Three wrong PINs use up attempts; runCatching swallows each failure, and the final
        // assertion shows the unlock restores them.
        repeat(3) { runCatching { card.verifyPin("00000000") } }
        val (otpScreen, otp) = otpScreen()
        otpScreen.confirm(otp)
        val pukScreen = start(RepukGetActivity::class.java, next(otpScreen, RepukGetActivity::class.java))
        assertEquals(PUK, pukScreen.findViewById<TextView>(R.id.pukText).text.toString())

        pukScreen.findViewById<Button>(R.id.unlockButton).performClick()
        val newPin = start(InsertNewPinActivity::class.java, next(pukScreen, InsertNewPinActivity::class.java))
        newPin.findViewById<PinView>(R.id.pinView).setText(NEW_PIN)
        newPin.findViewById<PinView>(R.id.pinViewConfirm).setText(NEW_PIN)
        // Six seconds of looper time let the delayed checks on the two PIN fields run before the
        // confirmation dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val nfc = start(NFCActivity::class.java, next(newPin, NFCActivity::class.java))
        next(nfc, PinSuccessActivity::class.java)
        card.verifyPin(NEW_PIN)
        // After the new PIN verifies, the attempt counter is back at PIN_TRIES.
        assertEquals(StandInCard.PIN_TRIES, card.pinAttempts)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun mismatchedPinsAreTypedAgainFromTheDialogsButton() {
        val host = start(Activity::class.java)
        InsertNewPinActivity.start(host, UnlockChangePinActivity.HandleCardType.UNLOCK_CARD_REPUK)
        val newPin = start(InsertNewPinActivity::class.java, shadowOf(host).nextStartedActivity)
        newPin.findViewById<PinView>(R.id.pinView).setText(NEW_PIN)
        newPin.findViewById<PinView>(R.id.pinViewConfirm).setText(NEW_PIN.reversed())
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The message is as tall as a touch target: 48dp, 96 px at density 2
        assertEquals(96, dialog.findViewById<TextView>(android.R.id.message).minimumHeight)
        // Back must not dismiss the dialog; only its neutral button closes it and clears the
        // confirmation field.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", newPin.findViewById<PinView>(R.id.pinViewConfirm).text.toString())
    }

    @Test
    fun cancellingShowsTheCancelledStatus() {
        val status = requestUpToStatus()
        waitFor { status.findViewById<TextView>(R.id.text_puk_status).text == "PUK disponibile" }
        status.findViewById<Button>(R.id.button_cancel_request).performClick()
        waitFor { status.findViewById<TextView>(R.id.text_request_status).text == "Richiesta annullata" }
        assertEquals("PUK non disponibile", status.findViewById<TextView>(R.id.text_puk_status).text.toString())
        assertEquals(RecoveryServer.State.CANCELLED, RecoveryServer.procedures.values.single().state)
    }

    @Test
    fun wrongOtpShowsTheError() {
        val (otpScreen, otp) = otpScreen()
        // The OTP typed always differs from the one sent, and the procedure stays READY
        // afterwards.
        otpScreen.confirm(if (otp == "000000") "111111" else "000000")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Codice di verifica errato", shadowOf(dialog).message.toString())
        assertEquals(RecoveryServer.State.READY, RecoveryServer.procedures.values.single().state)
    }

    @Test
    fun olderScreenStartedByAnIntentRunsCardStepOne() {
        // With the device secure, the older screen takes three actionButton taps: start, NUN,
        // e-mail. After the card step the request is ACCEPTED.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        val older = start(LantaDexActivity::class.java)
        older.findViewById<Button>(R.id.actionButton).performClick()
        older.findViewById<EditText>(R.id.nunInput).setText(NUN)
        older.findViewById<Button>(R.id.actionButton).performClick()
        older.findViewById<EditText>(R.id.emailInput).setText("mario.rossi@example.it")
        older.findViewById<Button>(R.id.actionButton).performClick()
        cardStep(older)
        assertEquals("Richiesta inviata", older.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals(RecoveryServer.State.ACCEPTED, RecoveryServer.procedures.values.single().state)
    }

    /** The older screen at its start when a request was already sent: the step-2 form and the status check. */
    private fun olderWithRequest(): LantaDexActivity {
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        // A stored procedure id makes the older screen open as if a request were already sent.
        CyroTorPreferences.getInstance(app).procedureIdPuk = "1"
        return start(LantaDexActivity::class.java)
    }

    /** The phone is offline while [block] runs: the stand-in servers are out of reach, then back. */
    private fun offline(block: () -> Unit) {
        (System.getProperties().remove("stub.server") as HttpServer).stop(0)
        // finally restarts the server even if block throws, so later steps and tests can reach it
        // again.
        try { block() } finally { StubServer.start() }
    }

    @Test
    fun olderScreenRefusesAMalformedCardNumberBeforeTheCardStep() {
        val older = olderWithRequest()
        older.findViewById<Button>(R.id.showFormButton).performClick()
        older.findViewById<EditText>(R.id.nunInput).setText("12345")
        older.findViewById<EditText>(R.id.totpInput).setText("123456")
        older.findViewById<Button>(R.id.actionButton).performClick()
        // A malformed NUN stops the flow before the card step: nothing is started, and the field
        // shows the error.
        assertNull(shadowOf(older).nextStartedActivity)
        assertEquals("Numero della carta non valido", older.findViewById<EditText>(R.id.nunInput).error)
    }

    @Test
    fun olderScreenStatusCheckOfflineGivesTheFormBackAndAFailureShowsTheError() {
        val older = olderWithRequest()
        older.findViewById<Button>(R.id.enterPukButton).performClick()
        older.findViewById<EditText>(R.id.nunInput).setText(NUN)
        offline {
            older.findViewById<Button>(R.id.actionButton).performClick()
            waitFor { older.supportFragmentManager.fragments.isNotEmpty() } // the dialog to turn the connection on
        }
        // After the offline attempt the form is shown again and no progress dialog is left open.
        assertEquals(View.VISIBLE, older.findViewById<View>(R.id.formLayout).visibility)
        assertTrue(ShadowDialog.getShownDialogs().none { it.javaClass == Dialog::class.java && it.isShowing }) // the progress
        // This route replaces the recovery endpoint's answer with a 503 and an empty body for the
        // second tap.
        StubServer.route("*", "/repuk/api/repuks") { Response(503, "") } // the recovery server fails, with no message
        older.findViewById<Button>(R.id.actionButton).performClick()
        waitFor { older.findViewById<TextView>(R.id.messageText).text == "Non è stato possibile verificare lo stato della richiesta." }
    }

    @Test
    fun statusCheckThatFailsClosesTheProgress() {
        CyroTorPreferences.getInstance(app).procedureIdPuk = "1"
        StubServer.route("*", "/repuk/api/repuks") { Response(200, "[]") } // an answer the SDK can't read
        val status = start(RepukCheckStatusActivity::class.java)
        waitFor { status.findViewById<View>(R.id.layout_message).visibility == View.VISIBLE }
        // No LoadingView may remain attached to the window manager once the failure message shows.
        assertTrue(WindowManagerGlobal.getInstance().windowViews.none { it is LoadingView })
    }

    /**
     * NEW_PIN differs from PIN, so the successful verifyPin at the end can only pass once the
     * reset has taken place.
     */
    private companion object {
        const val PIN = "12345678"
        const val PUK = "87654321"
        const val NEW_PIN = "90817263"
        const val NUN = "CA12345AB"
    }
}
