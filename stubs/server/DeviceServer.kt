// Stand-in for the identity server's device API (app.push.DeviceApi: PUT deviceUpdate), served by
// StubServer on 127.0.0.1. A certified device (CertificationServer) registers its push token and
// push certificate, signed with its device key; the server keeps them to reach the device by push
// (Level2Server.authPush encrypts for the registered push key).
package server

import java.io.ByteArrayInputStream
import java.security.PublicKey
import java.security.Signature
import java.security.cert.CertificateFactory
import java.util.Base64
import org.bouncycastle.jce.provider.BouncyCastleProvider

object DeviceServer {
    class Registration(val deviceId: String, val pushToken: String?, val pushKey: PublicKey)

    private val registrations = mutableMapOf<String, Registration>()

    fun registration(deviceId: String?): Registration? = synchronized(registrations) { registrations[deviceId] }
    fun reset() = synchronized(registrations) { registrations.clear() }

    private fun update(request: Request): Response {
        val body = IdentityServer.body(request)
        val field = { name: String -> body.get(name)?.takeUnless { it.isJsonNull }?.asString }
        val device = CertificationServer.deviceById(field("deviceId"))
            ?: return IdentityServer.fail(200, "Il dispositivo non è certificato", "UNQUALIFIED", "Dispositivo non certificato")
        val certificate = field("encryptionPubCert") ?: return IdentityServer.fail(200, "Manca il certificato push")
        val signed = try {
            Signature.getInstance("SHA512withRSA/PSS", BouncyCastleProvider()).run {
                initVerify(device.key)
                update(Base64.getDecoder().decode(certificate))
                verify(Base64.getDecoder().decode(field("signature")))
            }
        } catch (e: Exception) { false }
        if (!signed) return IdentityServer.fail(200, "La firma del dispositivo non è valida")
        val pushKey = CertificateFactory.getInstance("X.509")
            .generateCertificate(ByteArrayInputStream(Base64.getDecoder().decode(certificate))).publicKey
        synchronized(registrations) { registrations[device.id] = Registration(device.id, field("pushToken"), pushKey) }
        return IdentityServer.ok("Dispositivo aggiornato")
    }

    fun install() {
        StubServer.route("PUT", IdentityServer.BASE + "deviceUpdate") { update(it) }
    }
}
