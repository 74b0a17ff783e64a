package it.synonor.cyrotor.authentication

import it.synonor.cyrotor.waitFor
import android.content.Intent
import android.net.Uri
import app.network.PushCertificateManager
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.home.HomeMessageStore
import keystore.AndroidKeyStoreProvider
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import it.synonor.cyrotor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import server.IdentityServer
import server.StubServer

/** Level-1 login as a service's link starts it: an operation id, username and password, the outcome. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationLevel1Test {

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        PushCertificateManager.deleteDeviceKey() // an uncertified device
        IdentityServer.install()
        StubServer.start()
        // This reset runs before each test, because the empty-session assertions below depend on
        // no earlier login remaining.
        IdentityServer.reset()
        IdentityServer.addUser("mario.rossi", "Segreta!23")
    }

    private var controller: ActivityController<AuthenticationLevel1Activity>? = null

    // The outcome channels are process-wide: a screen left over from another test would observe them.
    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    private var operation = ""

    /** A service's link with a level 1 operation opens the app; Home starts level 1. */
    private fun start(): AuthenticationLevel1Activity {
        // The operation id is kept so that the session the server records can be matched to this
        // test.
        operation = IdentityServer.startOperation().id
        val link = Uri.parse("https://idserver.servizicie.interno.gov.it/idp/login?opId=$operation&level=1")
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        // The intent that Home started is built directly, and its controller is kept for tearDown.
        return Robolectric.buildActivity(AuthenticationLevel1Activity::class.java, shadowOf(home).nextStartedActivity).setup().also { controller = it }.get()
    }

    private fun AuthenticationLevel1Activity.login(username: String, password: String): View {
        findViewById<EditText>(R.id.username_input).setText(username)
        findViewById<EditText>(R.id.password_input).setText(password)
        // Idling runs whatever reacts to the typed text before the button is clicked and returned.
        shadowOf(Looper.getMainLooper()).idle()
        return findViewById<View>(R.id.login_button).also { it.performClick() }
    }

    @Test
    fun rightPasswordShowsTheOutcomeTheServerGives() {
        val activity = start()
        activity.login("mario.rossi", "Segreta!23")
        // The server answers off the main thread, so the test polls until the outcome view is
        // added.
        waitFor { activity.findViewById<View>(R.id.outcome_title) != null }
        assertEquals("Accesso eseguito", activity.findViewById<TextView>(R.id.outcome_title).text.toString())
        assertEquals("Accesso autorizzato per Mario", activity.findViewById<TextView>(R.id.outcome_description).text.toString())
        assertEquals(operation, IdentityServer.sessions().single().operation)
    }

    /** The outcome stays when the screen is recreated (a rotation); its button hands a service's waiting login to Home once. */
    @Test
    fun theOutcomeSurvivesRecreationAndIsSentOnce() {
        // Seeds a waiting service login request for the outcome to hand on; the finally block
        // clears it.
        config.AppSettings.setLoginRequest("richiesta")
        val sent = mutableListOf<String?>()
        val observer = Observer<String?> { sent += it }
        try {
            start().login("mario.rossi", "Segreta!23")
            waitFor { controller!!.get().findViewById<View>(R.id.outcome_title) != null }
            // recreate() replaces the activity as a rotation would, and the new instance must
            // still show the outcome.
            val activity = controller!!.recreate().get()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Accesso autorizzato per Mario", activity.findViewById<TextView>(R.id.outcome_description)?.text.toString())
            HomeMessageStore.messages.observeForever(observer)
            // LiveData hands a held value to a new observer at once, so that delivery is dropped
            // and only the clicks are counted.
            sent.clear()
            // Two clicks, each followed by idling, must produce only one message.
            repeat(2) { activity.findViewById<View>(R.id.outcome_title).performClick(); shadowOf(Looper.getMainLooper()).idle() }
            assertEquals(1, sent.size)
        } finally {
            // Cleanup runs even on failure, because both the store and the login request outlive
            // the test.
            HomeMessageStore.messages.removeObserver(observer)
            config.AppSettings.setLoginRequest(null)
        }
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val activity = start()
        activity.login("mario.rossi", "sbagliata")
        waitFor { activity.findViewById<View>(R.id.error_container).visibility == View.VISIBLE }
        assertEquals("Nome utente o password non corretti",
            activity.findViewById<TextView>(R.id.authentication_failed_title).text.toString())
        assertNull(activity.findViewById<View>(R.id.outcome_title))
        assertTrue(IdentityServer.sessions().isEmpty())
    }

    @Test
    fun emptyUsernameSendsNothing() {
        val activity = start()
        // A username made only of spaces counts as empty.
        val button = activity.login("  ", "Segreta!23")
        assertFalse(button.isEnabled)
        // Sleeping and then idling gives any request that might have been sent time to arrive
        // before the test checks that nothing happened.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.findViewById<View>(R.id.outcome_title))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.error_container).visibility)
        assertTrue(IdentityServer.sessions().isEmpty())
    }
}
