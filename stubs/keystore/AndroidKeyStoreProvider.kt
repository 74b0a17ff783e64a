// Stand-in for the device's secure hardware, which Robolectric lacks: Android's "AndroidKeyStore"
// JCA provider (KeyStore "AndroidKeyStore", KeyPairGenerator "RSA", KeyGenerator "AES", each key
// kept under its KeyGenParameterSpec alias) with software keys held in memory for the process, and
// the platform's BouncyCastle algorithms (AES/CBC/PKCS7Padding, SHA512withRSA/PSS). User
// authentication bound to a key is not enforced. The start and the tests call install(), as the
// device has it from boot.
package keystore

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyPairGeneratorSpi
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "Stand-in for Android's key store") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyPairGenerator.RSA", RsaGenerator::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    /** The key entries by alias: a private key with its (self-signed) certificate, or a secret key. */
    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String?, password: CharArray?): Key? = entries[alias]?.first
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = entries[alias]?.second
        override fun engineGetCertificate(alias: String?): Certificate? = entries[alias]?.second?.firstOrNull()
        /**
         * The creation date is the time of the call, whereas Android's key store reports when the
         * entry was made.
         */
        override fun engineGetCreationDate(alias: String?): Date? = if (alias in entries) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            entries[alias] = key to chain?.let { arrayOf(*it) }
        }
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) =
            throw KeyStoreException("encoded keys are not imported")
        /**
         * Certificate entries are refused here and engineIsCertificateEntry is always false, while
         * Android's key store keeps trusted certificate entries.
         */
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) =
            throw KeyStoreException("certificate entries are not kept")
        override fun engineDeleteEntry(alias: String?) { entries.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String?) = alias in entries
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String?) = alias in entries
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? =
            entries.entries.firstOrNull { it.value.second?.firstOrNull() == cert }?.key
        /**
         * Store does nothing and load ignores any stream, whereas Android's key store throws on
         * store and rejects a non-null stream on load.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class RsaGenerator : KeyPairGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun initialize(keysize: Int, random: SecureRandom?) =
            throw InvalidAlgorithmParameterException("a KeyGenParameterSpec is required")

        override fun initialize(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("a KeyGenParameterSpec is required")
        }

        /**
         * Only the spec's alias, key size and certificate fields are read. Purposes, digests and
         * paddings bind nothing, so the key serves any operation, and its private key gives its
         * encoded bytes. Android refuses uses outside the spec and gives no encoding for its keys.
         */
        override fun generateKeyPair(): KeyPair {
            val spec = checkNotNull(spec) { "not initialised" }
            val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(spec.keySize.takeIf { it > 0 } ?: 2048) }
                .generateKeyPair()
            val holder = JcaX509v3CertificateBuilder(spec.certificateSubject, spec.certificateSerialNumber,
                spec.certificateNotBefore, spec.certificateNotAfter, spec.certificateSubject, pair.public)
                .build(JcaContentSignerBuilder("SHA256withRSA").build(pair.private))
            entries[spec.keystoreAlias] = pair.private to arrayOf(JcaX509CertificateConverter().getCertificate(holder))
            return pair
        }
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(random: SecureRandom?) =
            throw IllegalStateException("a KeyGenParameterSpec is required")

        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("a KeyGenParameterSpec is required")
        }

        /**
         * As with RSA, the spec puts no limit on the key's use and its bytes can be read.
         */
        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "not initialised" }
            val key = KeyGenerator.getInstance("AES").apply { init(spec.keySize.takeIf { it > 0 } ?: 128) }.generateKey()
            entries[spec.keystoreAlias] = key to null
            return key
        }
    }

    companion object {
        private val entries: MutableMap<String, Pair<Key, Array<Certificate>?>> = Collections.synchronizedMap(HashMap())

        /** Registers the key store (again, if another class loader's copy is registered) and BouncyCastle. */
        @JvmStatic
        fun install() {
            val current = Security.getProvider("AndroidKeyStore")
            if (current?.javaClass != AndroidKeyStoreProvider::class.java) {
                if (current != null) Security.removeProvider("AndroidKeyStore")
                Security.addProvider(AndroidKeyStoreProvider())
            }
            if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) Security.addProvider(BouncyCastleProvider())
        }
    }
}
