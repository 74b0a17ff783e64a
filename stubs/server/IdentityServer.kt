// Stand-in for the identity server's app API (AuthenticationApi: https://<idp>/idp/api/app/v1/...),
// served by StubServer on 127.0.0.1. It answers from its own state: the users a test or the start
// adds with addUser, their salts, failed attempts and the sessions opened by a login; the level 1
// operations that services start (startOperation) are kept by Level2Server, as a level 2 login may end them.
// Adding a route (other services' steps: device certification, OTP resend, level 2, device update):
// in your own install(), call StubServer.route("POST", IdentityServer.BASE + "yourPath") { req -> ... },
// read the body with IdentityServer.body(req), find the user with user(name) / session(token), and
// answer with IdentityServer.ok(...) / fail(...) or your own JSON.
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object IdentityServer {
    const val BASE = "/idp/api/app/v1/"
    const val MAX_ATTEMPTS = 3

    class User(
        val username: String, var password: String, val phone: String, val cf: String, val nun: String,
        val nis: String, val firstName: String, var failedAttempts: Int = 0, var passwordExpired: Boolean = false,
        val salt: String = Base64.getEncoder().encodeToString(ByteArray(16).also { SecureRandom().nextBytes(it) })
    )

    /** An open session: a login (with the operation it was for) or a certification in progress. */
    class Session(val token: String, val username: String, val operation: String?, var level: Int, val data: MutableMap<String, String> = mutableMapOf())

    private val users = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, Session>()
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    fun addUser(username: String, password: String, phone: String = "+393331234567", cf: String = "RSSMRA80A01H501U",
                nun: String = "CA00000AA", nis: String = "123456789012", firstName: String = "Mario"): User =
        User(username, password, phone, cf, nun, nis, firstName).also { synchronized(users) { users[username] = it } }

    /** A service asks for a level 1 login: the operation id and challenge that its link carries. */
    fun startOperation(): Level2Server.Operation = Level2Server.startOperation(null)

    fun user(username: String?): User? = synchronized(users) { users[username] }
    fun userByNun(nun: String?): User? = synchronized(users) { users.values.firstOrNull { it.nun == nun } }
    fun session(token: String?): Session? = synchronized(sessions) { sessions[token] }
    fun sessions(): List<Session> = synchronized(sessions) { sessions.values.toList() }
    fun openSession(user: User, operation: String?, level: Int): Session =
        Session(UUID.randomUUID().toString(), user.username, operation, level).also { synchronized(sessions) { sessions[it.token] = it } }
    fun closeSession(token: String) { synchronized(sessions) { sessions.remove(token) } }
    fun reset() { synchronized(users) { users.clear() }; synchronized(sessions) { sessions.clear() } }

    fun body(request: Request): JsonObject = gson.fromJson(request.body.ifEmpty { "{}" }, JsonObject::class.java)

    fun status(status: String, messageType: String?, statusType: String?, title: String?, text: String?) =
        mapOf("status" to status, "messageType" to messageType, "statusType" to statusType, "messageTitle" to title, "messageText" to text)

    fun ok(text: String?, vararg fields: Pair<String, Any?>) =
        Response(200, gson.toJson(mapOf("statusInfo" to status("OK", "INFO", null, null, text)) + fields))

    fun fail(code: Int, text: String, statusType: String? = null, title: String? = null) =
        Response(code, gson.toJson(mapOf("statusInfo" to status("FAIL", "FAILURE", statusType, title, text))))

    /** The password as the app sends it: derived with the user's salt (PBKDF2, HMAC-SHA256). */
    fun derive(password: String, salt: String): String {
        val spec = PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), 10000, 256)
        return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded)
    }

    /** Checks a login's credentials; null when they hold, else the answer to give. */
    fun checkCredentials(user: User?, sentPassword: String?): Response? {
        if (user == null) return fail(200, "Nome utente o password non corretti")
        if (user.failedAttempts >= MAX_ATTEMPTS) return fail(200, "Le credenziali sono bloccate", "LOCKED", "Credenziali bloccate")
        if (sentPassword != derive(user.password, user.salt)) {
            user.failedAttempts++
            return if (user.failedAttempts >= MAX_ATTEMPTS) fail(200, "Le credenziali sono bloccate", "LOCKED", "Credenziali bloccate")
            else fail(200, "Nome utente o password non corretti")
        }
        user.failedAttempts = 0
        if (user.passwordExpired) return fail(200, "La password è scaduta: rinnovala sul portale", "EXPIRED", "Password scaduta")
        return null
    }

    fun install() {
        StubServer.route("POST", BASE + "passSalt") { request ->
            val user = user(body(request).get("username")?.asString)
            if (user == null) fail(404, "Utente non trovato") else ok(null, "salt" to user.salt)
        }
        StubServer.route("POST", BASE + "loginL1") { request ->
            val body = body(request)
            val user = user(body.get("username")?.asString)
            checkCredentials(user, body.get("password")?.asString) ?: run {
                val operation = body.get("session")?.takeUnless { it.isJsonNull }?.asString
                if (operation != null && !Level2Server.endLevel1(operation))
                    return@run fail(200, "La richiesta di accesso è scaduta", "SESSION_EXPIRED", "Sessione scaduta")
                openSession(user!!, operation, 1)
                ok("Accesso autorizzato per ${user.firstName}")
            }
        }
    }
}
