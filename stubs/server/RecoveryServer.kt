// Stand-in for the PUK recovery back office (a server that can't be had): the paths of
// app/network2/RecoveryApi (messages A01–A08 under /repuk/api/) on the one StubServer. It knows the
// cards it issued (addCard: serial NIS, card number NUN, PUK) and keeps one state per request:
// accepted (the card answered the challenge), sent (the contact address is in), ready (the back
// office has processed it: approve), closed (the PUK was handed out, or too many wrong codes),
// cancelled. The OTP it sends goes to StubServer.outbox; the PUK travels in two halves, the first
// encrypted for the card's internal-authentication key, the second for the device key (RSA-OAEP).
// Every answer is 200 with result "OK" or "KO" (reason + msg); A05 reports the state in reason.
package server

import com.google.gson.Gson
import com.google.gson.JsonParser
import nfccard.CardIssuer
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x500.style.BCStyle
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPublicKey
import java.security.spec.RSAPublicKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher

object RecoveryServer {
    class Card(val nis: String, val nun: String, val puk: String)

    enum class State { OPENED, ACCEPTED, SENT, READY, CLOSED, CANCELLED }

    class Procedure(val id: String, val card: Card, val cardKey: PublicKey, val deviceKey: PublicKey) {
        @Volatile var state = State.OPENED
        var challenge = ByteArray(0)
        var address = ""
        var otpHash: String? = null
        var wrongOtps = 0
        var otpVerified = false
    }

    private val cards = ConcurrentHashMap<String, Card>()
    val procedures = ConcurrentHashMap<String, Procedure>()
    private val random = SecureRandom()
    private val b64 = Base64.getEncoder()
    private const val MAX_WRONG_OTPS = 3

    /** The issuer's record of a card: serial (NIS), card number (NUN) and its PUK. */
    fun addCard(nis: String, nun: String, puk: String) {
        cards[nis] = Card(nis, nun, puk)
    }

    fun reset() {
        cards.clear()
        procedures.clear()
    }

    /** The back office has processed the card's sent request: its PUK can be collected. */
    fun approve(nis: String) {
        procedures.values.filter { it.card.nis == nis && it.state == State.SENT }.forEach { it.state = State.READY }
    }

    private fun answer(vararg fields: Pair<String, Any?>) = Response(200, Gson().toJson(mapOf("result" to "OK", *fields)))

    private fun refuse(reason: String, msg: String, vararg fields: Pair<String, Any?>) =
        Response(200, Gson().toJson(mapOf("result" to "KO", "reason" to reason, "msg" to msg, *fields)))

    private fun query(request: Request): Map<String, String> =
        request.path.substringAfter('?', "").split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun verify(key: PublicKey, data: ByteArray, signature: String?) = try {
        Signature.getInstance("SHA256withRSA").run { initVerify(key); update(data); verify(Base64.getDecoder().decode(signature)) }
    } catch (e: Exception) {
        false
    }

    private fun encrypt(key: PublicKey, text: String): String =
        b64.encodeToString(Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding").run { init(Cipher.ENCRYPT_MODE, key); doFinal(text.toByteArray()) })

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun newChallenge(p: Procedure): String {
        p.challenge = ByteArray(32).also { random.nextBytes(it) }
        return b64.encodeToString(p.challenge)
    }

    /** A01: the card's certificate (its SOD) must be one the issuer signed for this serial and key. */
    private fun start(request: Request, q: Map<String, String>): Response {
        val card = cards[q["nis"]] ?: return refuse("CARD_UNKNOWN", "Carta non riconosciuta")
        val body = JsonParser.parseString(request.body).asJsonObject
        val kpubint = body.getAsJsonObject("kpubint")
        val decode = { name: String -> BigInteger(Base64.getDecoder().decode(kpubint.get(name).asString)) }
        val factory = KeyFactory.getInstance("RSA")
        val spec = RSAPublicKeySpec(decode("modulus"), decode("exponent"))
        val cardKey = factory.generatePublic(spec)
        val sod = CertificateFactory.getInstance("X.509")
            .generateCertificate(ByteArrayInputStream(Base64.getDecoder().decode(body.get("sod").asString))) as X509Certificate
        val genuine = try { sod.verify(CardIssuer.keys.public); true } catch (e: Exception) { false }
        val serial = X500Name.getInstance(sod.subjectX500Principal.encoded).getRDNs(BCStyle.SERIALNUMBER).firstOrNull()?.first?.value
        val sodKey = sod.publicKey as RSAPublicKey
        if (!genuine || serial.toString() != "IT-${card.nis}" || sodKey.modulus != spec.modulus || sodKey.publicExponent != spec.publicExponent)
            return refuse("SOD_NOT_VALID", "Dati della carta non validi")
        if (procedures.values.any { it.card.nis == card.nis && it.state in listOf(State.SENT, State.READY) })
            return refuse("PROCEDURE_IN_PROGRESS", "C'è già una richiesta in corso per questa carta")
        val deviceKey = factory.generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(body.get("kpubdevX509").asString)))
        val p = Procedure(UUID.randomUUID().toString(), card, cardKey, deviceKey)
        procedures[p.id] = p
        return answer("msgType" to "A01", "procedureId" to p.id, "randomCode" to newChallenge(p))
    }

    private fun handle(request: Request): Response {
        val q = query(request)
        val type = q["msgType"]
        if (type == "A01") return start(request, q)
        val rest = request.path.substringBefore('?').removePrefix(BASE).trimStart('/')
        val p = procedures[rest.substringBefore('/')] ?: return refuse("NOT_FOUND", "Richiesta non trovata")
        if (type != "A02" && q["nun"] != p.card.nun) return refuse("NUN_NOT_VALID", "Numero della carta non corrispondente")
        synchronized(p) {
            return when (type) {
                "A02" -> if (p.state == State.OPENED && verify(p.cardKey, p.challenge, q["randomCodeEncrypted"])) {
                    p.state = State.ACCEPTED
                    answer("msgType" to "A02", "procedureId" to p.id)
                } else refuse("CHALLENGE_FAILED", "Verifica della carta non riuscita")
                "A08" -> {
                    val address = q["addressEmail"].orEmpty().ifEmpty { q["addressSms"].orEmpty() }
                    when {
                        p.state != State.ACCEPTED -> refuse("WRONG_STATE", "Richiesta non modificabile")
                        q["nis"] != p.card.nis -> refuse("NIS_NOT_VALID", "Carta non corrispondente")
                        !Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}$|^\\+[0-9]{8,15}$").matches(address) ->
                            refuse("ADDRESS_NOT_VALID", "Indirizzo non valido")
                        else -> {
                            p.address = address
                            p.state = State.SENT
                            answer("msgType" to "A08", "procedureId" to p.id, "address" to address)
                        }
                    }
                }
                "A05" -> answer("msgType" to "A05", "procedureId" to p.id, "reason" to p.state.name,
                    "infoSent" to (p.state >= State.SENT), "closed" to (p.state >= State.CLOSED),
                    "msg" to when (p.state) {
                        State.READY -> "Il PUK è pronto: richiedi il codice di verifica"
                        State.SENT, State.ACCEPTED, State.OPENED -> "La richiesta è in lavorazione"
                        State.CLOSED -> "La richiesta è chiusa"
                        State.CANCELLED -> "La richiesta è stata annullata"
                    })
                "A06" -> if (p.state == State.READY) {
                    val otp = "%06d".format(random.nextInt(1_000_000))
                    p.otpHash = sha256(otp)
                    p.otpVerified = false
                    StubServer.outbox.add("A ${p.address}: il codice per recuperare il PUK è $otp")
                    answer("msgType" to "A06", "procedureId" to p.id, "address" to p.address)
                } else refuse("WRONG_STATE", "Il PUK non è ancora disponibile")
                "A03" -> {
                    val hash = JsonParser.parseString(request.body).asJsonObject.get("totpHash")?.asString
                    when {
                        p.state != State.READY || p.otpHash == null -> refuse("WRONG_STATE", "Richiedi prima il codice di verifica", "closed" to (p.state >= State.CLOSED))
                        hash != p.otpHash -> {
                            p.wrongOtps++
                            if (p.wrongOtps >= MAX_WRONG_OTPS) {
                                p.state = State.CLOSED
                                refuse("OTP_BLOCKED", "Troppi codici errati: la richiesta è chiusa", "closed" to true)
                            } else refuse("OTP_NOT_VALID", "Codice di verifica errato", "closed" to false)
                        }
                        else -> {
                            p.otpVerified = true
                            p.otpHash = null
                            answer("msgType" to "A03", "procedureId" to p.id, "totp" to true, "randomCode" to newChallenge(p))
                        }
                    }
                }
                "A04" -> if (p.state == State.READY && p.otpVerified && verify(p.cardKey, p.challenge, q["randomCodeEncrypted"])) {
                    val half = p.card.puk.length / 2
                    p.state = State.CLOSED
                    answer("msgType" to "A04", "procedureId" to p.id, "closed" to true,
                        "pukFirstHalfEncrypted" to encrypt(p.cardKey, p.card.puk.substring(0, half)),
                        "pukSecondHalfEncrypted" to encrypt(p.deviceKey, p.card.puk.substring(half)))
                } else refuse("CHALLENGE_FAILED", "Verifica della carta non riuscita", "closed" to (p.state >= State.CLOSED))
                "A07" -> if (p.state in listOf(State.ACCEPTED, State.SENT, State.READY)) {
                    p.state = State.CANCELLED
                    answer("msgType" to "A07", "procedureId" to p.id, "msg" to "La richiesta è stata annullata")
                } else refuse("WRONG_STATE", "La richiesta non può essere annullata")
                else -> refuse("MSG_TYPE_NOT_VALID", "Messaggio non riconosciuto")
            }
        }
    }

    private const val BASE = "/repuk/api/repuks"

    fun install() {
        StubServer.route("*", BASE) { handle(it) }
    }
}
