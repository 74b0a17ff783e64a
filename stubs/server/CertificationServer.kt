// Stand-in for the identity server's device certification (AuthenticationApi:
// deviceCertificationStep1/2/3, deviceOtpResend, deviceCertification/{sessionToken}), served by
// StubServer on 127.0.0.1 and sharing IdentityServer's users and sessions. Step 1 checks the
// credentials and opens a certification session; the one-time code goes by "SMS" to
// StubServer.outbox (again on each resend); step 2 takes only the latest code's hash and answers a
// challenge; step 3 takes the device's certificate, checks the challenge's signature with it and
// keeps the device key for the holder, which level 2 (Level2Server) verifies signatures with.
package server

import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.util.Base64
import java.util.UUID
import org.bouncycastle.jce.provider.BouncyCastleProvider

object CertificationServer {
    const val MAX_OTP_ATTEMPTS = 3

    /** A certified device: its id, name and the public key of its certificate. */
    class Device(val id: String, val name: String, val key: PublicKey)

    private val devices = mutableMapOf<String, Device>()
    private val random = SecureRandom()

    /** The key of the device certified for the holder (by username or NUN), if any. */
    fun deviceKey(holder: String?): PublicKey? = device(holder)?.key

    fun device(holder: String?): Device? = synchronized(devices) { devices[holder] }

    fun deviceById(id: String?): Device? = synchronized(devices) { devices.values.firstOrNull { it.id == id } }

    fun reset() = synchronized(devices) { devices.clear() }

    /** A phone certified for [user] with [key], as step 3 leaves it (also for a test or the start). */
    fun addDevice(user: IdentityServer.User, key: PublicKey, name: String = "Telefono"): Device =
        Device(UUID.randomUUID().toString(), name, key).also { synchronized(devices) { devices[user.username] = it; devices[user.nun] = it } }

    private fun sendOtp(session: IdentityServer.Session, user: IdentityServer.User) {
        val otp = (random.nextInt(9000) + 1000).toString()
        session.data["otp"] = otp
        session.data["otpAttempts"] = "0"
        StubServer.outbox.add("SMS a ${user.phone}: il tuo codice di verifica CyroTor è $otp")
    }

    private fun hash(otp: String?): String? = otp?.let {
        Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(it.toByteArray()))
    }

    private fun certificationSession(token: String?): IdentityServer.Session? =
        IdentityServer.session(token)?.takeIf { it.operation == "certification" }

    private val expired get() = IdentityServer.fail(200, "La sessione è scaduta: ripeti la certificazione", "SESSION_EXPIRED", "Sessione scaduta")

    private fun step1(request: Request): Response {
        val body = IdentityServer.body(request)
        val user = IdentityServer.user(body.get("username")?.asString)
        IdentityServer.checkCredentials(user, body.get("password")?.asString)?.let { return it }
        val session = IdentityServer.openSession(user!!, "certification", 1)
        sendOtp(session, user)
        val masked = user.phone.takeLast(3).padStart(user.phone.length, '*')
        return IdentityServer.ok("Abbiamo inviato un SMS con il codice al numero $masked",
            "sessionToken" to session.token,
            "userInfo" to mapOf("CF" to user.cf, "NUN" to user.nun, "NIS" to user.nis, "firstName" to user.firstName))
    }

    private fun resend(request: Request): Response {
        val session = certificationSession(IdentityServer.body(request).get("sessionToken")?.asString)
        val user = IdentityServer.user(session?.username)
        if (session == null || user == null)
            return Response(200, """{"statusInfo":{"status":"FAIL","messageType":"FAILURE","messageText":"La sessione è scaduta"}}""")
        sendOtp(session, user)
        return Response(200, """{"statusInfo":{"status":"OK","messageType":"INFO","messageText":"Codice inviato"}}""")
    }

    private fun step2(request: Request): Response {
        val body = IdentityServer.body(request)
        val session = certificationSession(body.get("sessionToken")?.asString) ?: return expired
        val attempts = (session.data["otpAttempts"] ?: "0").toInt()
        if (attempts >= MAX_OTP_ATTEMPTS) return IdentityServer.fail(200, "Hai superato il numero di tentativi", "LOCKED", "Codice bloccato")
        if (session.data["otp"] == null || body.get("otpHashB64")?.asString != hash(session.data["otp"])) {
            session.data["otpAttempts"] = (attempts + 1).toString()
            return if (attempts + 1 >= MAX_OTP_ATTEMPTS) IdentityServer.fail(200, "Hai superato il numero di tentativi", "LOCKED", "Codice bloccato")
            else IdentityServer.fail(200, "Il codice inserito non è corretto")
        }
        session.data.remove("otp")
        val challenge = Base64.getEncoder().encodeToString(ByteArray(32).also { random.nextBytes(it) })
        session.data["challenge"] = challenge
        return IdentityServer.ok(null, "sessionToken" to session.token, "challenge" to challenge)
    }

    private fun step3(request: Request): Response {
        val body = IdentityServer.body(request)
        val field = { name: String -> body.get(name)?.takeUnless { it.isJsonNull }?.asString }
        val session = certificationSession(field("sessionToken")) ?: return expired
        val challenge = session.data["challenge"] ?: return expired
        val user = IdentityServer.user(session.username) ?: return expired
        val key = try {
            CertificateFactory.getInstance("X.509")
                .generateCertificate(ByteArrayInputStream(Base64.getDecoder().decode(field("softCertificate")))).publicKey
        } catch (e: Exception) { return IdentityServer.fail(200, "Il certificato del dispositivo non è valido") }
        val signed = try {
            Signature.getInstance("SHA512withRSA/PSS", BouncyCastleProvider()).run {
                initVerify(key)
                update(Base64.getDecoder().decode(challenge))
                verify(Base64.getDecoder().decode(field("challengeSignature")))
            }
        } catch (e: Exception) { false }
        if (!signed) return IdentityServer.fail(200, "La firma del dispositivo non è valida")
        val name = field("deviceName")?.trim().orEmpty()
        if (name.length < 4) return IdentityServer.fail(200, "Il nome del dispositivo è troppo corto")
        val device = addDevice(user, key, name)
        IdentityServer.closeSession(session.token)
        return IdentityServer.ok("Dispositivo certificato", "deviceId" to device.id, "sessionToken" to session.token)
    }

    fun install() {
        StubServer.route("POST", IdentityServer.BASE + "deviceCertificationStep1") { step1(it) }
        StubServer.route("POST", IdentityServer.BASE + "deviceCertificationStep2") { step2(it) }
        StubServer.route("POST", IdentityServer.BASE + "deviceCertificationStep3") { step3(it) }
        StubServer.route("PUT", IdentityServer.BASE + "deviceOtpResend") { resend(it) }
        StubServer.route("DELETE", IdentityServer.BASE + "deviceCertification/") { request ->
            val token = request.path.removePrefix(IdentityServer.BASE + "deviceCertification/").substringBefore('?')
            if (certificationSession(token) == null) Response(404, "")
            else { IdentityServer.closeSession(token); Response(200, "") }
        }
    }
}
