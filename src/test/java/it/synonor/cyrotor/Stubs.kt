package it.synonor.cyrotor

import android.os.Looper
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import server.AuthnServer
import server.CertificationServer
import server.DeviceServer
import server.IdentityServer
import server.Level2Server
import server.RecoveryServer
import server.StubServer

/** What the device and the network would provide, for the tests and the start: the stand-ins. */
object Stubs {
    fun install() {
        AndroidKeyStoreProvider.install()
        IdentityServer.install()
        CertificationServer.install()
        RecoveryServer.install()
        Level2Server.install()
        DeviceServer.install()
        AuthnServer.install()
        StubServer.start()
    }
}

/** Runs the main looper until [done] holds (the stand-ins answer on other threads). */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("timed out", done())
}
