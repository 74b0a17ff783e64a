/*
 * Creates RSA key pairs and self-signed X.509 certificates for push and device identity, and signs
 * with RSA-PSS or decrypts with RSA-OAEP using a private key. Both generators follow one flow.
 * They reset this object's state and make a key pair, either in memory or inside Android Keystore
 * under an alias. They then build a subject name and self-sign a certificate valid from one day
 * ago until now plus the requested span. keyPair, certificate and certificateExpiry live in this
 * singleton and every generation overwrites them, so the getters report only the latest run and
 * give null or 0 before any run.
 */
package app.network

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.format.DateUtils
import android.util.Base64
import app.certificate.AppSettings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.Logger
import it.synonor.cyrotor.exception.PushCertificateException
import java.io.IOException
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Security
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.util.Date
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import org.bouncycastle.asn1.x500.X500NameBuilder
import org.bouncycastle.asn1.x500.style.BCStyle
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.OperatorCreationException
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

object PushCertificateManager {
    /**
     * Shared result of the latest generation; for Keystore-generated pairs the private half is a
     * handle whose key material stays inside the Keystore.
     */
    private var keyPair: KeyPair? = null
    private var certificate: X509CertificateHolder? = null

    /**
     * Epoch milliseconds of the latest certificate's end of validity; 0 until a generation sets
     * it, and reset to 0 at the start of each one.
     */
    private var certificateExpiry: Long = 0

    /**
     * Builds the pair with the default RSA provider in process memory; exceptions propagate to the
     * caller, and createPushCertificate is what catches them.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class, OperatorCreationException::class)
    private fun generateSoftwareCertificate(nun: String, context: Context, validityTime: Long) {

        // Cleared first so that, if a later step throws, the getters do not return values from an
        // earlier run mixed with this one.
        keyPair = null
        certificate = null
        certificateExpiry = 0

        val keyPairGenerator = KeyPairGenerator.getInstance("RSA")
        keyPairGenerator?.initialize(2048)
        keyPair = keyPairGenerator?.genKeyPair()

        Logger.info("CERTIFICATE_BUILDER - public-key: ${keyPair?.public}")

        // Validity starts one day in the past
        val fromDate = Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)
        // With the 180-day span from createPushCertificate, expiry is now + 15,552,000,000 ms, so
        // notBefore and notAfter lie 181 days apart.
        certificateExpiry = System.currentTimeMillis().plus(validityTime)
        val toDate = Date(certificateExpiry)

        val defaultLocale = Locale.getDefault()
        // The default locale and the context's resources are switched to Italy while the name and
        // certificate are built, and the locale captured just above is put back at the end.
        setLocale(Locale.ITALY, context)
        // The subject carries the device model, the caller's nun and a fresh random UUID, so each
        // certificate gets a distinct subject even for the same device and nun.
        val nameBuilder = X500NameBuilder(BCStyle.INSTANCE)
        nameBuilder.addRDN(BCStyle.CN, android.os.Build.MODEL)
        nameBuilder.addRDN(BCStyle.SERIALNUMBER, nun)
        nameBuilder.addRDN(BCStyle.UID, UUID.randomUUID().toString())

        val name = nameBuilder.build()
        val serialNumber = BigInteger.valueOf(SecureRandom().nextLong())

        val infoForPush = SubjectPublicKeyInfo.getInstance(keyPair?.public?.encoded)

        // Issuer and subject are the same name, and the builder below signs with the pair's own
        // private key, making the certificate self-signed.
        val certificateGenerator = X509v3CertificateBuilder(
            name,
            serialNumber,
            fromDate,
            toDate,
            name,
            infoForPush
        )

        // addProvider leaves an already installed provider in place and returns -1, so repeated
        // generations do not stack instances.
        Security.addProvider(BouncyCastleProvider())

        // SHA512WithRSAEncryption is SHA-512 with PKCS#1 v1.5 padding.
        certificate = certificateGenerator.build(
            JcaContentSignerBuilder("SHA512WithRSAEncryption")
                .build(keyPair?.private)
        )

        certificate?.let {
            Logger.info("CERTIFICATE_BUILDER - encoded byteArray certificate BASE64: ${Base64.encodeToString(
                it.encoded, Base64.NO_WRAP)}")
        }
        setLocale(defaultLocale, context)
    }

    /**
     * Same flow as generateSoftwareCertificate, but the AndroidKeyStore provider creates the pair
     * and keeps it under alias, where loadPushKey or loadDeviceKey can read it later. The
     * generation parameters must authorise every later use of the key.
     */
    private fun generateKeystoreCertificate(nun: String, context: Context, validityTime: Long, alias: String){

        keyPair = null
        certificate = null
        certificateExpiry = 0

        // Validity starts one day in the past
        val fromDate = Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)
        certificateExpiry = System.currentTimeMillis().plus(validityTime)
        val toDate = Date(certificateExpiry)


        val defaultLocale = Locale.getDefault()
        setLocale(Locale.ITALY, context)
        val keyPairGenerator =
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
        // The Keystore rejects uses outside this list. The list covers SHA-512 with PKCS#1
        // signature padding for the certificate below, PSS for signWithPrivateKey, and OAEP with
        // SHA-256 for decryptWithPrivateKey.
        keyPairGenerator.initialize(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT or
                        KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
            )
                .setRandomizedEncryptionRequired(false)
                .setDigests(
                    KeyProperties.DIGEST_NONE,
                    KeyProperties.DIGEST_MD5,
                    KeyProperties.DIGEST_SHA1,
                    KeyProperties.DIGEST_SHA224,
                    KeyProperties.DIGEST_SHA256,
                    KeyProperties.DIGEST_SHA384,
                    KeyProperties.DIGEST_SHA512
                )
                .setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_NONE,
                    KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1,
                    KeyProperties.ENCRYPTION_PADDING_PKCS7,
                    KeyProperties.ENCRYPTION_PADDING_RSA_OAEP
                )
                .setSignaturePaddings(
                    KeyProperties.SIGNATURE_PADDING_RSA_PSS,
                    KeyProperties.SIGNATURE_PADDING_RSA_PKCS1
                )
                .setKeySize(2048)
                .build()
        )


        keyPair = keyPairGenerator.generateKeyPair()

        Logger.info("CERTIFICATE_BUILDER - private-key: ${keyPair?.private}")
        Logger.info("CERTIFICATE_BUILDER - public-key: ${keyPair?.public}")


        val nameBuilder = X500NameBuilder(BCStyle.INSTANCE)
        nameBuilder.addRDN(BCStyle.CN, android.os.Build.MODEL)
        nameBuilder.addRDN(BCStyle.SERIALNUMBER, nun)
        nameBuilder.addRDN(BCStyle.UID, UUID.randomUUID().toString())

        val name = nameBuilder.build()
        val serialNumber = BigInteger.valueOf(SecureRandom().nextLong())

        val infoForPush = SubjectPublicKeyInfo.getInstance(keyPair?.public?.encoded)

        val certificateGenerator = X509v3CertificateBuilder(
            name,
            serialNumber,
            fromDate,
            toDate,
            name,
            infoForPush
        )

        Security.addProvider(BouncyCastleProvider())

        // keyPair.private is a Keystore key here, so the certificate signature is computed inside
        // the Keystore with the digest and padding authorised above.
        certificate = certificateGenerator.build(
            JcaContentSignerBuilder("SHA512WithRSAEncryption")
                .build(keyPair?.private)
        )

        certificate?.let {
            Logger.info("CERTIFICATE_BUILDER - encoded byteArray certificate BASE64: ${Base64.encodeToString(
                it.encoded, Base64.NO_WRAP)}")
        }
        setLocale(defaultLocale, context)
    }

    /**
     * Takes the in-memory path when AppSettings already holds a stored push key and the Keystore
     * path under "KeyAliasPush" otherwise. Both use a 180-day validity, and both log failures and
     * report them to Crashlytics instead of throwing them.
     */
    fun registerCertificate(context: Context, nun: String) {
        if (AppSettings.getStoredPushKey(context) != null) {
            createPushCertificate(nun, context)
        } else {
            createPushCertificateInKeystore(nun, context)
        }
    }

    private fun createPushCertificate(nun: String, context: Context) {
        try {
            // 180 days in milliseconds
            generateSoftwareCertificate(nun, context, 180 * DateUtils.DAY_IN_MILLIS)
        } catch (exception: Exception) {
            // The message is wrapped in PushCertificateException; a null message becomes the text
            // "null" through toString.
            Logger.error("PushCertificateException : ${exception.message}")

            FirebaseCrashlytics.getInstance().recordException(
                PushCertificateException(exception.message.toString())
            )
        }
    }

    /**
     * Keystore counterpart of createPushCertificate, with the same catch, log and report handling.
     */
    private fun createPushCertificateInKeystore(nun: String, context: Context) {
        try {
            generateKeystoreCertificate(nun, context, 180 * DateUtils.DAY_IN_MILLIS, "KeyAliasPush")
        } catch (exception: Exception) {
            Logger.error("PushCertificateException : ${exception.message}")

            FirebaseCrashlytics.getInstance().recordException(
                PushCertificateException(exception.message.toString())
            )
        }
    }

    /**
     * Unlike the push variants this has no catch, so failures reach the caller; 3,652.5 days ×
     * 86,400,000 ms gives 315,576,000,000 ms.
     */
    fun createDeviceCertificate(nun: String, context: Context) {
        // ten years of 365.25 days
        generateKeystoreCertificate(nun, context, 315576000000L, "KeyAliasDevice")
    }

    /**
     * plainText is Base64 input, not text. It is decoded to bytes and signed with SHA-512
     * RSASSA-PSS, and the signature is returned as single-line Base64. Any Throwable, including
     * undecodable input, is logged and yields null.
     */
    fun signWithPrivateKey(plainText: String?, privateKey: PrivateKey?): String? {
        var ret: String? = null
        try {
            val data = Base64.decode(plainText, Base64.NO_WRAP)
            val signature = Signature.getInstance("SHA512withRSA/PSS")
            signature.initSign(privateKey)
            signature.update(data)

            val signatureBytes: ByteArray = signature.sign()
            ret = Base64.encodeToString(signatureBytes, Base64.NO_WRAP)
        } catch (e: Throwable) {
            Logger.exception(e)
        }
        return ret
    }

    /**
     * The spec sets SHA-256 as the OAEP digest and SHA-1 for MGF1, so the sender must encrypt with
     * exactly these parameters. Input is standard Base64 and output is read as UTF-8. Any failure
     * returns null without logging, so callers cannot tell bad input from a wrong key.
     */
    fun decryptWithPrivateKey(encryptedString: String, privateKey: PrivateKey): String? {
        return try{
            val spec =
                OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec("SHA-1"), PSource.PSpecified.DEFAULT)
            val cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
            cipher.init(Cipher.DECRYPT_MODE, privateKey, spec)
            String(cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT)), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }


    /**
     * Changes both the process-wide default locale and the configuration of the context's
     * resources.
     */
    private fun setLocale(locale: Locale, context: Context) {
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * load(null) initialises AndroidKeyStore; getKey returns null when the alias has no entry, so
     * this is null until createDeviceCertificate has run.
     */
    private fun loadDeviceKey(): PrivateKey? {
        val ks = KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
        return ks?.getKey("KeyAliasDevice", null) as PrivateKey?

    }

    private fun loadPushKey(): PrivateKey? {
        val ks = KeyStore.getInstance("AndroidKeyStore").apply {
            load(null)
        }
        return ks?.getKey("KeyAliasPush", null) as PrivateKey?

    }
    /**
     * A key held by AppSettings takes precedence, matching registerCertificate, which takes the
     * in-memory path in that case; otherwise the Keystore entry is read.
     */
    fun getPushKey(context: Context): PrivateKey? {
        return if(AppSettings.getStoredPushKey(context) != null){
            AppSettings.getStoredPushKey(context)
        } else {
            loadPushKey()
        }
    }
    fun getDeviceKey(context: Context): PrivateKey? {
        return if(AppSettings.getStoredDeviceKey(context) != null){
            AppSettings.getStoredDeviceKey(context)
        } else{
            loadDeviceKey()
        }
    }

    /**
     * A missing entry is a no-op; this touches neither the keyPair and certificate held here nor
     * any key kept in AppSettings.
     */
    fun deletePushKey() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        if (keyStore.getKey("KeyAliasPush", null) != null) {
            keyStore.deleteEntry("KeyAliasPush")
        }
    }

    /**
     * Values from the latest generation, null until a generation has run far enough to set them.
     */
    fun getKeyPair(): KeyPair? {
        return this.keyPair
    }

    fun getCertificate(): X509CertificateHolder? {
        return this.certificate
    }

    fun getCertificateExpiry(): Long {
        return this.certificateExpiry
    }

    fun deleteDeviceKey() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        if (keyStore.getKey("KeyAliasDevice", null) != null) {
            keyStore.deleteEntry("KeyAliasDevice")
        }
    }
}
