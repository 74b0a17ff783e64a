/*
 * Tests the level 2 sign-in screen under Robolectric, against in-process identity, certification
 * and level 2 servers that setUp installs and resets before each test. A typical test calls
 * certify() to leave the phone certified, takes an operation id and challenge from Level2Server,
 * and launches AuthenticationLevel2Activity with them. It then types a code with enter() and polls
 * with waitFor until an outcome title appears. The checks read the outcome texts, the device key
 * in the key store and the sessions IdentityServer recorded. setUp deletes the device key every
 * time, so a test is certified only if it calls certify() itself.
 */
package it.synonor.cyrotor.authentication

import it.synonor.cyrotor.Screens
import it.synonor.cyrotor.waitFor
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.biometric.BiometricResults
import androidx.fragment.app.FragmentActivity
import app.certificate.AppSettings
import app.network.PushCertificateManager
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationActivity
import it.synonor.cyrotor.home.HomeActivity
import java.security.KeyStore
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import server.CertificationServer
import server.IdentityServer
import server.Level2Server
import server.StubServer

/** Level 2: the personal code signs the server's challenge with the device key; biometrics activation. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationLevel2Test {
    /**
     * A getter, so every use reads the current application rather than one captured when the test
     * object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var user: IdentityServer.User

    @Before
    fun setUp() {
        // The provider must be registered before anything asks for the "AndroidKeyStore" type;
        // both keyStore() and createDeviceCertificate depend on it.
        AndroidKeyStoreProvider.install()
        // Installing comes before the resets on the next line, so the resets act on servers that
        // are already in place.
        IdentityServer.install(); CertificationServer.install(); Level2Server.install(); StubServer.start()
        IdentityServer.reset(); CertificationServer.reset()
        // Without this, a key left by an earlier test would survive, and a test that skips
        // certify() would no longer find an uncertified phone.
        PushCertificateManager.deleteDeviceKey()
        // The holder's nun serves both as the card number stored by certify() and as the key for
        // starting operations.
        user = IdentityServer.addUser("mario.rossi", "Segreta!23")
    }

    /** A phone certified as the certification leaves it: the device key, its personal code, its holder. */
    private fun certify() {
        // This creates the key under "KeyAliasDevice"; the next line reads its certificate back by
        // that alias, so the two names must match.
        PushCertificateManager.createDeviceCertificate(user.nun, app)
        // The server learns this device's public key, which is how a signature made with the
        // personal code later verifies.
        CertificationServer.addDevice(user, keyStore().getCertificate("KeyAliasDevice").publicKey)
        // "123456" is the code the tests type as the right one; any other six digits count as a
        // wrong attempt.
        AppSettings.putString(app, "PERSONAL_CODE", "123456")
        AppSettings.putString(app, "CARD_NUMBER", user.nun)
    }

    /**
     * A fresh instance loaded with null on every call, so assertions see the entries as they are
     * at that moment, including a key deleted by decertification.
     */
    private fun keyStore() = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * Runs the tasks that views and handlers have posted to the main looper; without it clicks and
     * text changes would not take effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * JUnit needs the rule on a public getter, which is why the annotation targets get.
     */
    @get:Rule
    val screens = Screens()

    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T = screens.launch(type, intent)

    private fun start(intent: Intent) = launch(AuthenticationLevel2Activity::class.java, intent)

    /**
     * The operation is returned with the activity so a test can match the session it produced
     * through operation.id.
     */
    private fun startOperation(): Pair<AuthenticationLevel2Activity, Level2Server.Operation> {
        val operation = Level2Server.startOperation(user.nun)
        return start(AuthenticationLevel2Activity.newIntent(app, operation.id, operation.challenge, false)) to operation
    }

    /** Types [code] into the six boxes from left to right and confirms. */
    private fun Activity.enter(code: String) {
        // Character i goes into child i of focusable_view, so the child order has to be the
        // left-to-right box order. A code longer than the child count makes getChildAt return null
        // and the cast throws.
        val boxes = findViewById<ViewGroup>(R.id.focusable_view)
        code.forEachIndexed { i, c -> (boxes.getChildAt(i) as EditText).setText(c.toString()) }
        // This runs the work posted by the text changes before confirm is clicked, so the click
        // sees all six digits.
        idle()
        findViewById<View>(R.id.confirm_button).performClick()
        idle()
    }

    /**
     * Returns null while the view is absent, which lets waitFor treat "no outcome_title yet" as
     * not done.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    @Test
    fun rightCodeSignsTheChallengeAndReachesTheOutcome() {
        certify()
        val (activity, operation) = startOperation()
        activity.enter("123456")
        waitFor { activity.text(R.id.outcome_title) != null }
        assertEquals("Accesso eseguito", activity.text(R.id.outcome_title))
        assertEquals("Accesso autorizzato (livello 2)", activity.text(R.id.outcome_description))
        // single() also fails if the operation produced more than one session, so exactly one
        // level 2 session must exist.
        assertEquals(2, IdentityServer.sessions().single { it.operation == operation.id }.level)
    }

    @Test
    fun theOutcomeSurvivesRecreation() {
        certify()
        val operation = Level2Server.startOperation(user.nun)
        // A controller, not a plain launch, because the test needs recreate() later.
        val screen = screens.controller(AuthenticationLevel2Activity::class.java, AuthenticationLevel2Activity.newIntent(app, operation.id, operation.challenge, false))
        screen.get().enter("123456")
        waitFor { screen.get().text(R.id.outcome_title) != null }
        // The outcome has to be rebuilt after recreation: the description reappears and the code
        // boxes stay gone.
        val activity = screen.recreate().get()
        idle()
        assertEquals("Accesso autorizzato (livello 2)", activity.text(R.id.outcome_description))
        assertNull(activity.findViewById<View>(R.id.focusable_view))
    }

    @Test
    fun wrongCodesShowTheAttemptsLeftAndTheThirdDecertifies() {
        certify()
        val (activity, _) = startOperation()
        activity.enter("654321")
        assertEquals("Codice errato. Tentativi rimasti: 2", activity.text(R.id.attempts_text))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.error_layout).visibility)
        // A wrong code empties the boxes, so the next enter() starts from the first box.
        assertEquals("", (activity.findViewById<ViewGroup>(R.id.focusable_view).getChildAt(0) as EditText).text.toString())
        activity.enter("111111")
        assertEquals("Codice errato. Tentativi rimasti: 1", activity.text(R.id.attempts_text))
        activity.enter("222222")
        waitFor { activity.text(R.id.outcome_title) != null }
        assertEquals("Dispositivo non più certificato", activity.text(R.id.outcome_title))
        assertNull(keyStore().getKey("KeyAliasDevice", null))
        assertTrue(IdentityServer.sessions().isEmpty())
    }

    @Test
    fun aDeviceTheServerNoLongerKnowsIsRefusedAndDecertified() {
        certify()
        // The server holds another key for the holder: the signature doesn't verify.
        CertificationServer.addDevice(user, java.security.KeyPairGenerator.getInstance("RSA").genKeyPair().public)
        val (activity, _) = startOperation()
        activity.enter("123456")
        waitFor { activity.text(R.id.outcome_title) != null }
        assertEquals("Dispositivo non certificato", activity.text(R.id.outcome_title))
        assertNull(keyStore().getKey("KeyAliasDevice", null))
        assertTrue(IdentityServer.sessions().isEmpty())
    }

    /**
     * A service's link with an operation opens the app: Home hands it on, the result going to the service's app.
     * On a certified device a level 1 operation, too, goes to level 2, under the level 1 title.
     */
    @Test
    fun aLinkWithAnOperationLeadsToItsLevelWithTheResultForwarded() {
        certify()
        // The same phone runs a level 2 and a level 1 operation in turn. Each one must open
        // AuthenticationLevel2Activity, and its title must carry the level given in the link.
        for ((level, operation) in listOf("2" to Level2Server.startOperation(user.nun), "1" to IdentityServer.startOperation())) {
            // The challenge is Uri-encoded because it goes into a query parameter and may contain
            // characters that are not allowed there.
            val link = "https://idserver.servizicie.interno.gov.it/idp/login?opId=${operation.id}&challenge=${Uri.encode(operation.challenge)}&level=$level"
            val home = launch(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            val level2 = shadowOf(home).nextStartedActivity
            assertEquals(AuthenticationLevel2Activity::class.java.name, level2.component!!.className)
            // Masking keeps only the FORWARD_RESULT bit, so other flags on the intent don't affect
            // the check.
            assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, level2.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            assertTrue(home.isFinishing)
            val screen = start(level2)
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the phrase; exactly one such
            // view must be on screen.
            val titles = ArrayList<View>().also { screen.window.decorView.findViewsWithText(it, "Accesso di livello $level", View.FIND_VIEWS_WITH_TEXT) }
            assertEquals(1, titles.size)
            screen.enter("123456")
            // The loop moves on only after the server records a session for this operation.
            waitFor { IdentityServer.sessions().any { it.operation == operation.id } }
        }
    }

    @Test
    fun anUncertifiedDeviceSeesTheCertificationAlert() {
        // There is no certify() here, so the level 2 screen reached from biometrics activation
        // finds neither a key nor a personal code.
        val biometry = launch(BiometryActivationActivity::class.java)
        biometry.findViewById<View>(R.id.activeBiometry).performClick()
        val activity = start(shadowOf(biometry).nextStartedActivity)
        idle()
        assertEquals("Certifica il dispositivo", activity.text(R.id.outcome_title))
        assertNull(activity.findViewById<View>(R.id.focusable_view))
    }

    @Test
    fun activatingBiometricsStoresTheFlagAndLevel2ThenOffersThem() {
        certify()
        // Both the biometric check and a secure keyguard are set to pass, so activation is allowed
        // to go ahead.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(android.hardware.biometrics.BiometricManager::class.java))
            .setCanAuthenticate(true)
        shadowOf(app.getSystemService(android.app.KeyguardManager::class.java)).setIsKeyguardSecure(true)
        val screen = screens.controller(BiometryActivationActivity::class.java)
        val biometry = screen.get()
        biometry.findViewById<View>(R.id.activeBiometry).performClick()
        screen.pause().stop() // covered by level 2 until it ends, as on a device
        val level2 = start(shadowOf(biometry).nextStartedActivity)
        // Before activation the level 2 screen hides its biometric button.
        assertEquals(View.GONE, level2.findViewById<View>(R.id.biometric_button).visibility)
        level2.enter("123456")
        // The right code ends level 2 straight away; the biometry screen goes on from there.
        assertTrue(level2.isFinishing)
        // The biometry screen has to come back to the foreground before it can show its prompt.
        screen.restart().resume()
        // The personal code is confirmed; the holder's finger answers the prompt that the app shows.
        idle()
        BiometricResults.finger(biometry as FragmentActivity)
        // Activation finishes off the main flow, so the test polls until the flag is stored.
        waitFor { AppSettings.getBoolean(app, "HAS_ACTIVATED_BIOMETRIC") }
        val (next, _) = startOperation()
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.biometric_button).visibility)
    }
}
