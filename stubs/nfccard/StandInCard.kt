// Stand-in for the identity card and the phone's NFC reader (a device): a plain card with the
// holder's certificate and key, its serial (NIS), PIN, PUK and attempt counters. The reader "finds"
// it whenever reading is enabled. Its PIN and PUK are settings: the system properties card.pin (8
// digits) and card.puk; the holder's serial and name come from card.serial / card.name if given.
// The card's issuer (the certificate authority the identity server trusts) is CardIssuer.
package nfccard

import org.bouncycastle.asn1.x500.X500NameBuilder
import org.bouncycastle.asn1.x500.style.BCStyle
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.cert.X509Certificate
import java.util.Date

class StandInCard(
    val serial: String = System.getProperty("card.serial", "CA00000AA"),
    givenName: String = System.getProperty("card.name", "MARIO ROSSI").substringBefore(' '),
    surname: String = System.getProperty("card.name", "MARIO ROSSI").substringAfter(' '),
    private var pin: String = requireNotNull(System.getProperty("card.pin")) { "set the card's PIN: -Dcard.pin=<8 digits>" },
    private val puk: String = requireNotNull(System.getProperty("card.puk")) { "set the card's PUK: -Dcard.puk=<digits>" }
) {
    private val keys: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    val certificate: X509Certificate = CardIssuer.issue(serial, givenName, surname, keys)
    var pinAttempts = PIN_TRIES
        private set
    var pukAttempts = PUK_TRIES
        private set

    class WrongCode(val attemptsLeft: Int) : Exception()
    class Blocked : Exception()

    /** Verifies the PIN; a wrong one costs an attempt, and none left blocks the card. */
    fun verifyPin(candidate: String) {
        if (pinAttempts == 0) throw Blocked()
        if (candidate != pin) {
            pinAttempts--
            throw if (pinAttempts == 0) Blocked() else WrongCode(pinAttempts)
        }
        pinAttempts = PIN_TRIES
    }

    fun changePin(oldPin: String, newPin: String) {
        verifyPin(oldPin)
        pin = newPin
    }

    /** Unlocks with the PUK: the PIN is set anew and its counter reset. */
    fun unlock(candidatePuk: String, newPin: String) {
        if (pukAttempts == 0) throw Blocked()
        if (candidatePuk != puk) {
            pukAttempts--
            throw if (pukAttempts == 0) Blocked() else WrongCode(pukAttempts)
        }
        pukAttempts = PUK_TRIES
        pin = newPin
        pinAttempts = PIN_TRIES
    }

    /** Signs with the holder's key; the card does it only after a verified PIN. */
    fun sign(data: ByteArray, candidatePin: String): ByteArray {
        verifyPin(candidatePin)
        return Signature.getInstance("SHA256withRSA").run { initSign(keys.private); update(data); sign() }
    }

    // PUK recovery: the card's internal authentication, which needs no PIN.
    val internalPublicKey get() = keys.public as java.security.interfaces.RSAPublicKey
    fun internalAuthenticate(challenge: ByteArray): ByteArray =
        Signature.getInstance("SHA256withRSA").run { initSign(keys.private); update(challenge); sign() }
    fun decipher(data: ByteArray): ByteArray = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        .run { init(javax.crypto.Cipher.DECRYPT_MODE, keys.private); doFinal(data) }

    companion object {
        const val PIN_TRIES = 3
        const val PUK_TRIES = 10

        /** The card on the reader: made on first use from the settings (a test may put another one). */
        var current: StandInCard? = null
            get() = field ?: StandInCard().also { field = it }
    }
}

/** The authority that issues the cards' certificates; its key pair is kept for the whole JVM. */
object CardIssuer {
    val keys: KeyPair = System.getProperties().computeIfAbsent("stub.card.issuer") {
        KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    } as KeyPair

    fun issue(serial: String, givenName: String, surname: String, holder: KeyPair): X509Certificate {
        val subject = X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, "$givenName $surname/$serial")
            .addRDN(BCStyle.GIVENNAME, givenName).addRDN(BCStyle.SURNAME, surname)
            .addRDN(BCStyle.SERIALNUMBER, "IT-$serial").build()
        val issuer = X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, "Stand-in card issuer").build()
        val now = System.currentTimeMillis()
        val holderCert = JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(now), Date(now - 86_400_000L),
            Date(now + 5 * 365 * 86_400_000L), subject, holder.public)
            .build(JcaContentSignerBuilder("SHA256withRSA").build(keys.private))
        return JcaX509CertificateConverter().getCertificate(holderCert)
    }
}
