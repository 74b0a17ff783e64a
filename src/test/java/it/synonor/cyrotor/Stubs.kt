package it.synonor.cyrotor

import keystore.AndroidKeyStoreProvider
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
        StubServer.start()
    }
}
