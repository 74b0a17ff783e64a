// Stand-in for the identity server's level 2 login (AuthenticationApi loginL2Cert / loginL2s2),
// served by StubServer on 127.0.0.1. A service asks for a level 2 operation (startOperation: an
// operation id and a fresh challenge for a holder) or a level 1 one (for no holder in particular: a
// password login ends it with endLevel1, or a certified device's level 2 login for its own card);
// the app answers with the challenge signed by the device key, which is checked with the key the
// device registered at certification (CertificationServer). For a push login the server sends the
// challenge encrypted with the push key the device registered (authPush), and the app sends it
// back with the signature.
package server

import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import org.bouncycastle.jce.provider.BouncyCastleProvider

object Level2Server {
    class Operation(val id: String, val nun: String?, val challenge: String)

    private val operations = mutableMapOf<String, Operation>()

    /** A service asks for a level 2 login of the holder [nun] (null: a level 1 login): the operation id and its challenge. */
    fun startOperation(nun: String?): Operation {
        val challenge = Base64.getEncoder().encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
        return Operation(UUID.randomUUID().toString(), nun, challenge).also { synchronized(operations) { operations[it.id] = it } }
    }

    /** A password login ends the level 1 operation [id]; false when no such operation is open. */
    fun endLevel1(id: String): Boolean = synchronized(operations) { operations[id]?.nun == null && operations.remove(id) != null }

    /** The data of the authentication push for [operation], its challenge encrypted for the device's push key. */
    fun authPush(operation: Operation, pushKey: PublicKey): Map<String, String> {
        val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, pushKey, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT))
        val otpCrypted = Base64.getEncoder().encodeToString(cipher.doFinal(operation.challenge.toByteArray()))
        return mapOf("type" to "auth", "otpCrypted" to otpCrypted, "clientSessionToken" to operation.id,
            "title" to "Richiesta di accesso", "body" to "Conferma l'accesso con il codice personale")
    }

    private fun verify(key: PublicKey, challenge: String, signature: String?): Boolean = try {
        Signature.getInstance("SHA512withRSA/PSS", BouncyCastleProvider()).run {
            initVerify(key)
            update(Base64.getDecoder().decode(challenge))
            verify(Base64.getDecoder().decode(signature))
        }
    } catch (e: Exception) { false }

    private fun login(request: Request, push: Boolean): Response {
        val body = IdentityServer.body(request)
        val field = { name: String -> body.get(name)?.takeUnless { it.isJsonNull }?.asString }
        val operation = synchronized(operations) { operations[field("session")] }
            ?: return IdentityServer.fail(200, "La richiesta di accesso è scaduta", "SESSION_EXPIRED", "Sessione scaduta")
        val nun = operation.nun ?: field("NUN")
        if (push && field("otpHashB64") != operation.challenge || !push && field("NUN") != nun)
            return IdentityServer.fail(200, "La richiesta di accesso non è valida")
        val key = CertificationServer.deviceKey(nun)
        if (key == null || !verify(key, operation.challenge, field("challengeSignature")))
            return IdentityServer.fail(200, "Il dispositivo non è certificato", "UNQUALIFIED", "Dispositivo non certificato")
        synchronized(operations) { operations.remove(operation.id) }
        IdentityServer.userByNun(nun)?.let { IdentityServer.openSession(it, operation.id, 2) }
        return IdentityServer.ok("Accesso autorizzato (livello 2)")
    }

    fun install() {
        StubServer.route("POST", IdentityServer.BASE + "loginL2Cert") { login(it, push = false) }
        StubServer.route("POST", IdentityServer.BASE + "loginL2s2") { login(it, push = true) }
    }
}
