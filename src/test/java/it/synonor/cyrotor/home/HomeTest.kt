/*
 * Tests HomeActivity under Robolectric: the first-run path through NewIntroActivity, which cards
 * Home shows for each mix of NFC, personal code and registered card, and the status card. setUp
 * installs Stubs and sets the card.pin and card.puk system properties. cards() arranges one state,
 * builds Home and returns only the certification and card-access labels. It also asserts that
 * actionCard is visible exactly when there is a personal code or a registered card.
 */
package it.synonor.cyrotor.home

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.certificate.AppSettings
import app.certificate.SessionManager
import app.cie.storage.SecureStorage
import it.synonor.cyrotor.R
import it.synonor.cyrotor.Stubs
import it.synonor.cyrotor.intro.NewIntroActivity
import nfccard.StandInCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Stubs.install()
        // These values reach the rest of the program only through the card.pin and card.puk system
        // properties.
        System.setProperty("card.pin", "12345678")
        System.setProperty("card.puk", "1234567890")
    }

    @Test
    fun firstRunShowsTheTutorialThenHome() {
        // Home is started with the launcher intent, just as a tap on the app icon would start it.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val home = Robolectric.buildActivity(HomeActivity::class.java, launcher).setup().get()
        val tutorial = shadowOf(home).nextStartedActivity
        assertEquals(NewIntroActivity::class.java.name, tutorial.component!!.className)
        // On a first run Home starts NewIntroActivity and finishes itself.
        assertTrue(home.isFinishing)

        val intro = Robolectric.buildActivity(NewIntroActivity::class.java, tutorial).setup().get()
        // Three taps on introNext pass the last slide. The intro then starts Home and records
        // introShown.
        repeat(3) { intro.findViewById<Button>(R.id.introNext).performClick() }
        assertEquals(HomeActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(SessionManager.getInstance().introShown)

        val next = Robolectric.buildActivity(HomeActivity::class.java, launcher).setup().get()
        // Once the intro has been shown, Home starts nothing else and shows its cards.
        assertEquals(null, shadowOf(next).nextStartedActivity)
        assertTrue(texts(next.findViewById(R.id.cards)).isNotEmpty())
    }

    /** One case a branch of updateHomeButtons: NFC, a personal code, a registered card. */
    @Test
    fun homeShowsTheCardsOfEachState() {
        val certify = app.getString(R.string.device_certification_button)
        val card = app.getString(R.string.access_with_card)
        // Rule shown by the table: the certification card appears only without a personal code.
        // The card-access card appears only with NFC and no registered card. So nfc=true,
        // code=false, registered=false shows both, and code=true with a registered card shows
        // neither.
        assertEquals(listOf(certify), cards(nfc = false, code = false, registered = false))
        assertEquals(emptyList<String>(), cards(nfc = false, code = true, registered = false))
        assertEquals(listOf(certify, card), cards(nfc = true, code = false, registered = false))
        assertEquals(listOf(card), cards(nfc = true, code = true, registered = false))
        assertEquals(listOf(certify), cards(nfc = true, code = false, registered = true))
        assertEquals(emptyList<String>(), cards(nfc = true, code = true, registered = true))
    }

    /** The status card goes once the personal code is gone (three wrong codes decertify the device). */
    @Test
    fun theStatusCardGoesWhenThePersonalCodeIsCleared() {
        // This is used only to leave a personal code stored before the Home below is built.
        cards(nfc = true, code = true, registered = false)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        AppSettings.putString(app, "PERSONAL_CODE", null)
        // pause/resume makes Home read the settings again, this time without the code.
        home.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, home.get().findViewById<View>(R.id.actionCard).visibility)
    }

    private fun cards(nfc: Boolean, code: Boolean, registered: Boolean): List<String> {
        SessionManager.getInstance().introShown = true
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, nfc)
        // null removes the personal code, so code=false really means no code is stored.
        AppSettings.putString(app, "PERSONAL_CODE", if (code) "A1b2C3" else null)
        // Deleting everything under filesDir clears any card an earlier call registered.
        app.filesDir.listFiles()?.forEach { it.deleteRecursively() }
        if (registered) {
            val card = StandInCard()
            // An activity that is built but not set up serves only as the context for storing the
            // card's certificate under its serial with the PIN.
            SecureStorage.storeCertificate(Robolectric.buildActivity(HomeActivity::class.java).get(), card.serial, card.certificate.encoded, "12345678")
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val status = home.findViewById<View>(R.id.actionCard).visibility == View.VISIBLE
        // actionCard visibility must follow code || registered in every state.
        assertEquals(code || registered, status)
        return texts(home.findViewById(R.id.cards)).filter { it == app.getString(R.string.device_certification_button) || it == app.getString(R.string.access_with_card) }
    }

    /**
     * Collects the text of every TextView below view depth-first, in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
