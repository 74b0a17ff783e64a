/*
 * Stores and reads per-user files in the app's private files directory, each named by a user id
 * followed by a numeric suffix. The .00001 file holds a four-character PIN prefix, .00002 a name,
 * .00004 a serial, and .00003 a full PIN encrypted either by a keystore cipher or by AesEncryptor.
 * storeCertificate parses an X.509 certificate and writes the first, second and fourth files, and
 * savePin writes the third. Every reader finds the current user through getUserId, which takes the
 * id from a file ending in .00001, so that file must exist before any read can find the others. A
 * single shared Cipher is initialized by createIv and checkIv against an AES key in the Android
 * keystore that requires user authentication.
 */
package app.cie.storage

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import crypto.AesEncryptor
import it.synonor.cieidsdk.nfc.AppUtil
import logging.Logger
import org.bouncycastle.asn1.x500.style.BCStyle
import org.bouncycastle.asn1.x500.style.IETFUtils
import org.bouncycastle.cert.X509CertificateHolder
import util.decodeData
import util.decodeText
import util.formatNis
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * All state and operations live in the companion object, so callers use SecureStorage.method
 * without an instance; the class has no members of its own.
 */
class SecureStorage {

    companion object {

        /**
         * Suffix of the PIN-prefix file. getUserId and hasPinFile also use it to discover the
         * current user, so the user id is whatever comes before this suffix in the file name.
         */
        private var firstPinSuffix = ".00001"
        /**
         * Suffix of the file holding "name surname" from storeCertificate, or the text that
         * migrateFile rewrites through writeDataFile.
         */
        private var dataSuffix = ".00002"
        /**
         * Suffix of the full-PIN file written by savePin and removed by deletePinFile; it can be
         * read from outside, but only this object can change it.
         */
        var cipherSuffix = ".00003"
            private set
        /**
         * Suffix of the file holding the serial taken from the certificate's SERIALNUMBER
         * attribute.
         */
        private var nisSuffix = ".00004"

        /**
         * Alias of the AES key in AndroidKeyStore that getOrCreateSecretKey creates and
         * deleteKeyEntry removes.
         */
        private var keyAlias = "KEY_FINGERPRINT"

        /**
         * One instance is shared by createIv, checkIv and external callers. Each init resets its
         * mode, key and IV, so whichever of those two methods ran last decides what a later
         * doFinal does.
         */
        val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")

        /**
         * Only a non-empty string goes through formatNis; "" comes back unchanged, so
         * getNormalizedUserId gives "" when no user file exists.
         */
        fun normalizeNis(nis: String): String {
            return if (nis.isNotEmpty()) {
                nis.formatNis()
            } else {
                nis
            }
        }

        /**
         * All three files are keyed by idServizi and encrypted with one AesEncryptor(idServizi).
         * They are written in the order PIN prefix, name, serial, so an exception stops the later
         * ones and leaves the earlier ones written. Bytes that are not an X.509 certificate throw
         * before anything is written.
         */
        @Throws(Exception::class)
        fun storeCertificate(
            activity: Activity,
            idServizi: String,
            certificato: ByteArray,
            pin: String
        ) {
            val cf :  CertificateFactory = CertificateFactory.getInstance("X.509")
            val cert : X509Certificate  = cf.generateCertificate(ByteArrayInputStream(certificato)) as X509Certificate

            val pinFile = idServizi + firstPinSuffix

            val dataFile = idServizi + dataSuffix

            val nisFile = idServizi + nisSuffix

            // Splitting on every comma also splits a value that contains an escaped comma. Empty
            // trailing pieces are dropped.
            val fields: Array<String> =
                cert.getSubjectDN().getName().split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()

            // A second view of the subject, used only to find the serial.
            val fieldsArray = cert.getSubjectDN().toString().split(
                ",".toRegex()
            ).dropLastWhile({ it.isEmpty() })

            val data = HashMap<String, String>()
            val nisData = HashMap<String, String>()

            // Each piece must look like KEY=VALUE. For " cn=x " the entry is "CN" to "x". "A=B=C"
            // keeps only "B", and "A=" splits to ["A"], so index 1 throws and the exception leaves
            // storeCertificate.
            for (s in fields) {

                data.put(
                    s.split("=".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()[0].uppercase().trim { it <= ' ' },
                    s.split("=".toRegex()).dropLastWhile({ it.isEmpty() })
                        .toTypedArray()[1].trim { it <= ' ' }
                )

            }

            // Unlike the loop above, spaces are removed from the key, the value is kept as is, and
            // pieces with no "=" are skipped. " SERIALNUMBER=ABC-123" gives the key "SERIALNUMBER"
            // with the value "ABC-123".
            for (s in fieldsArray) {

                val list: List<String> =
                    s.split("=")

                if (list.size >= 2) {
                    nisData.put(list[0].replace(" ", ""), list[1])
                }

            }

            // Only the first four PIN characters are stored here. A PIN shorter than 4 characters
            // throws before the file is opened, and the exception propagates to the caller.
            val mezzoPin = pin.substring(0, 4)

            // MODE_PRIVATE replaces any existing file of this name.
            val outputStreamPin: FileOutputStream =
                activity.openFileOutput(pinFile, Context.MODE_PRIVATE)

            val aes = AesEncryptor(idServizi)
            // use closes the stream even when encrypt throws.
            outputStreamPin.use { it.write(aes.encrypt(mezzoPin.toByteArray(StandardCharsets.UTF_8))) }

            Logger.debug("Verrà scritto mezzoPin nel file: $pinFile")

            // The name is written before the serial file is opened.
            saveNameFromCertificate(certificato, activity, data, dataFile, aes)

            val streamNis: FileOutputStream =
                activity.openFileOutput(nisFile, Context.MODE_PRIVATE)

            // When the subject has no SERIALNUMBER, nis is null, nisList is empty and "" is
            // stored.
            val nis : String? = nisData[serialNumberKey]

            val nisList : List<String> = nis?.split(("-")) ?: emptyList()

            // The part after the first dash is kept: "ABC-123" gives "123" and "A-B-C" gives "B".
            // A value with no dash is kept whole.
            val nisS = if (nisList.size >= 2) {
                nisList[1]
            } else if (nisList.isEmpty()) {
                ""
            } else {
                nisList[0]
            }

            // The serial is encrypted with the same AesEncryptor as the PIN prefix and the name.
            streamNis.write(aes.encrypt(nisS.toByteArray(StandardCharsets.UTF_8)))
            streamNis.close()

            Logger.debug("Writing nun to file: " + nisFile)
        }

        /**
         * First reads GIVENNAME and SURNAME through Bouncy Castle, lowercased with Locale.ROOT and
         * trimmed. Any exception sends control to the catch block, for example a missing attribute
         * or an empty value, where name[0] throws. The fallback reads the hex values stored in
         * data under the X.500 OIDs for given name and surname. It neither lowercases nor trims
         * them, and a missing key makes !! throw out of storeCertificate.
         */
        private fun saveNameFromCertificate(
            certificato: ByteArray?,
            activity: Activity,
            data: HashMap<String, String>,
            dataFile: String,
            aes: AesEncryptor
        ) {

            try {
                val cert =
                    X509CertificateHolder(certificato).subject
                // Indexing [0] throws when the attribute is absent, which selects the fallback
                // below.
                val namePrincipal = cert.getRDNs(BCStyle.GIVENNAME)[0]
                val surnamePrincipal = cert.getRDNs(BCStyle.SURNAME)[0]

                // "  ANNA " becomes "anna".
                var name = IETFUtils.valueToString(namePrincipal.first.value).lowercase(
                    Locale.ROOT
                ).trimStart().toString().trimEnd()
                // A leading BEL control character is dropped and the value normalized again
                if (name[0] == 7.toChar()) {
                    // Only the first character is removed; the rest is trimmed and lowercased
                    // again.
                    name = name.removeRange(IntRange(0, 0))
                        .trim().toString().lowercase(
                            Locale.ROOT
                        ).trimStart().toString().trimEnd()
                }
                var surname = IETFUtils.valueToString(surnamePrincipal.first.value).lowercase(
                    Locale.ROOT
                ).trimStart().toString().trimEnd()
                if (surname[0] == 7.toChar()) {
                    surname = surname.removeRange(IntRange(0, 0))
                        .trim().toString().lowercase(
                            Locale.ROOT
                        ).trimStart().toString().trimEnd()
                }
                writeName(name, surname, activity, dataFile, aes)
            } catch (ex: Exception) {
                // Hex-rendered values start with "#", so it is removed before hexToBytes.
                val name: String = AppUtil.hexToBytes(data["2.5.4.42"]!!.replace("#", "")).decodeText()
                val surname: String = AppUtil.hexToBytes(data["2.5.4.4"]!!.replace("#", "")).decodeText()

                writeName(name, surname, activity, dataFile, aes)
            }
        }

        /**
         * Joins the two parts with one space. getUserName later splits at the first space, so a
         * given name that contains a space is cut there. The file is replaced on each call.
         */
        private fun writeName(
            name: String,
            surname: String,
            activity: Activity,
            fileName: String,
            aes: AesEncryptor
        ) {
            activity.openFileOutput(fileName, Context.MODE_PRIVATE).apply {
                // The string template only wraps the concatenation; the bytes are the UTF-8
                // encoding of "name surname".
                write(aes.encrypt("${name + " " + surname}".toByteArray(StandardCharsets.UTF_8)))
                close()
            }
            Logger.debug("Verrà scritto nome: $name $surname nel file: $fileName")
        }

        /**
         * Replaces the user's data file with pin encrypted under AesEncryptor(userId). Its only
         * caller is migrateFile.
         */
        private fun writeDataFile(application: Application, userId: String, pin: String) {

            val outputStreamData: FileOutputStream = application.openFileOutput(
                userId + dataSuffix,
                Context.MODE_PRIVATE
            )

            val aes = AesEncryptor(userId)

            outputStreamData.write(
                aes.encrypt(
                    pin
                        .toByteArray(StandardCharsets.UTF_8)
                )
            )

            outputStreamData.close()
        }

        /**
         * createIv and checkIv call this after a failure, so that the next getOrCreateSecretKey
         * generates a fresh key. Any Throwable from loading or deleting is ignored.
         */
        private fun deleteKeyEntry() {
            try {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                keyStore.deleteEntry(keyAlias)
            } catch (err: Throwable) { }
        }

        /**
         * With a non-null cipher, the bytes come from that cipher's doFinal. The cipher should be
         * in encrypt mode, as createIv leaves the shared one, and its IV is not stored here, so
         * the caller must keep it for checkIv. Such a file is read back with readDecryptedData.
         * With a null cipher, the PIN is encrypted by AesEncryptor(idServizi) and read back with
         * readEncryptedData. Failures are only logged, so callers get no signal.
         */
        fun savePin(application: Application, idServizi: String, pin: String, cipher: Cipher?) {
            try {
                val pinFile = idServizi + cipherSuffix
                val file = File(application.filesDir, pinFile)

                // The keystore cipher runs before the old file is touched, so a failure (for example
                // an unauthenticated user) leaves the saved PIN as it was.
                val pinData = pin.toByteArray(Charset.forName("UTF-8"))
                val encrypted = cipher?.doFinal(pinData)

                // The old file is removed and a new one created, instead of being truncated.
                if(file.exists()) {
                    file.delete()
                }

                file.createNewFile()

                val outputStream = FileOutputStream(file)

                if(encrypted != null) {

                    outputStream.write(encrypted)
                    outputStream.close()
                } else {

                    val aes = AesEncryptor(idServizi)

                    outputStream.write(aes.encrypt(pin.toByteArray(StandardCharsets.UTF_8)))
                    outputStream.close()
                }

            } catch (e: Throwable) {
                Logger.debug(e.message)
            }
        }

        private fun deleteFile(application: Application, filePath: String) {

            if(filePath.startsWith("content://")) {

                application
                    .contentResolver.delete(Uri.parse(filePath), null, null)
            }
            else {
                val file = File(filePath)

                if (file.exists()) {
                    if (file.delete()) {
                        Logger.debug("File deleted.")
                    } else {
                        Logger.debug("Failed to delete file!")
                    }
                } else {
                    Logger.debug("File not exist!")
                }

            }

        }

        /**
         * Writes only when a PIN-prefix file already exists and idServizi equals the current user
         * id, ignoring case. The file name uses the stored id's case. A PIN shorter than four
         * characters throws in substring, and the catch logs the exception.
         */
        fun savePinHalf(application: Application, idServizi: String, pin: String) {
            try {
                if(hasPinFile(application)) {

                    val keyFileName = getUserId(application)

                    if (idServizi.equals(keyFileName, ignoreCase = true)) {

                        val pinFile = keyFileName + firstPinSuffix

                        val file = File(application.filesDir, pinFile)

                        if(file.exists()) {
                            file.delete()
                        }

                        file.createNewFile()

                        val streamPin = FileOutputStream(file)

                        val aes = AesEncryptor(idServizi)

                        streamPin.write(
                            aes.encrypt(
                                pin
                                    .substring(0, 4)
                                    .toByteArray(Charsets.UTF_8)
                            )
                        )
                        streamPin.close()
                    }

                }
            } catch (e: Throwable) {
                Logger.debug(e.printStackTrace().toString())
            }
        }

        /**
         * Runs when the data file fails to decrypt under the user-id key. The PIN prefix and the
         * data are read with AesEncryptor(null), then rewritten under the user-id key, so the next
         * readDataFile takes the normal path. It runs inside readDataFile's catch block, so any
         * exception here leaves readDataFile. The returned text is not decoded; readDecodedPin
         * decodes it.
         */
        private fun migrateFile(application: Application, userId: String): String {

            val key = readKeyFile(application)
            // savePinHalf only writes when userId equals the current user id, ignoring case, and it
            // stores only the first four characters of what readKeyFile returned.
            savePinHalf(application, userId, key) // rewrote first half pin

            val pin = readPlainData(application)
            writeDataFile(application, userId, pin) // rewrote data file with new encryption

            return pin
        }

        /**
         * Returns "" when the file is missing or decryption fails for any reason other than bad
         * padding.
         */
        private fun readDataFile(application: Application): String {

            try {

                val keyFileName = getUserId(application)

                val dataFile = File(
                    application.filesDir,
                    keyFileName + dataSuffix
                )

                if (dataFile.exists() && dataFile.isFile) {

                    val rFile = RandomAccessFile(dataFile, "r")
                    // The whole file is read into memory, and files over 2 GB would truncate in
                    // the toInt conversion.
                    val dataFileBytes = ByteArray(rFile.length().toInt())
                    rFile.use { it.readFully(dataFileBytes) }

                    val aes = AesEncryptor(
                        keyFileName
                    )

                    val decrypted = aes
                        .decrypt(dataFileBytes)

                    return String(decrypted, Charsets.UTF_8)
                }

            } catch (e: BadPaddingException) {
                // A padding failure is treated as data stored in the form that AesEncryptor(null)
                // reads, and migration is started.
                return migrateFile(application, getUserId(application))
            } catch (e: Throwable) {
                Logger.debug(e.message)
            }

            return ""
        }

        /**
         * Same read as readDataFile, but with AesEncryptor(null) and no migration. Its only caller
         * is migrateFile.
         */
        private fun readPlainData(application: Application): String {

            try {
                val keyFileName = getUserId(application)

                val dataFile = File(
                    application.filesDir,
                    keyFileName + dataSuffix
                )

                if (dataFile.exists() && dataFile.isFile) {

                    val rFile = RandomAccessFile(dataFile, "r")

                    val dataFileBytes = ByteArray(rFile.length().toInt())
                    rFile.use { it.readFully(dataFileBytes) }

                    val aes = AesEncryptor(
                        null
                    )
                    val decrypted = aes.decrypt(dataFileBytes)

                    return String(decrypted, Charsets.UTF_8)
                }

            } catch (e: Throwable) {
                Logger.debug(e.message)
            }

            return ""
        }

        /**
         * When no data file exists, "" goes through decodeData.
         */
        fun readDecodedPin(application: Application): String {
            val pin = readDataFile(application)
            return pin.decodeData()
        }

        /**
         * Returns the text before the first space, which is the given name in writeName's format:
         * "anna rossi" gives "anna", and "" gives "".
         */
        fun getUserName(application: Application): String {
            val pin = readDecodedPin(application)
            val pinData = pin.split(" ")

            return if (pinData.isNotEmpty()) {
                pinData.first()
            } else {
                pin
            }
        }

        /**
         * Decrypts with AesEncryptor(null), unlike readFirstPinFile, which uses the user id. There
         * is no try here, so IO or decryption errors reach the caller.
         */
        fun readKeyFile(application: Application): String {
            val keyFileName = getUserId(application) + firstPinSuffix

            val keyFile = File(application.filesDir, keyFileName)

            if (keyFile.exists() && keyFile.isFile) {
                val rFile = RandomAccessFile(File(application.filesDir, keyFileName), "r")
                val keyFileBytes = ByteArray(rFile.length().toInt())
                rFile.use { it.readFully(keyFileBytes) }
                val aes = AesEncryptor(null)
                val decrypted = aes.decrypt(keyFileBytes)
                return String(decrypted, StandardCharsets.UTF_8)
            }

            return ""
        }

        /**
         * Decrypts the serial with the user-id key and returns "" on any failure.
         */
        fun readSerialFile(application: Application): String {

            try {
                val keyFileName = getUserId(application)

                val keyFile = File(application.filesDir, keyFileName + nisSuffix)

                if (keyFile.exists() && keyFile.isFile) {
                    val rFile = RandomAccessFile(keyFile, "r")
                    val keyFileBytes = ByteArray(rFile.length().toInt())
                    rFile.use { it.readFully(keyFileBytes) }

                    val aes = AesEncryptor(keyFileName)
                    val decrypted = aes.decrypt(keyFileBytes)

                    return String(decrypted, StandardCharsets.UTF_8)
                }

            } catch (e: BadPaddingException) {
                // The data file's migration is readDataFile's: a serial that can't be read gives ""
                // and leaves the data file as it is.
                Logger.debug(e.message)
            } catch (e: Throwable) {
                Logger.debug(e.message)
            }

            return ""
        }

        /**
         * Only BadPaddingException is caught. Other errors, such as IO failures, propagate to the
         * caller.
         */
        fun readFirstPinFile(application: Application): String {
            try {
                val keyFileName = getUserId(application) + firstPinSuffix

                val keyFile = File(application.filesDir, keyFileName)
                if (keyFile.exists() && keyFile.isFile) {
                    val rFile = RandomAccessFile(File(application.filesDir, keyFileName), "r")
                    val keyFileBytes = ByteArray(rFile.length().toInt())
                    rFile.use { it.readFully(keyFileBytes) }

                    val aes = AesEncryptor(getUserId(application))
                    val decrypted = aes.decrypt(keyFileBytes)

                    return String(decrypted, StandardCharsets.UTF_8)
                }

            } catch (e: BadPaddingException) {
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Reads the .00003 file in the form savePin writes with a null cipher.
         */
        fun readEncryptedData(application: Application): String {

            try {
                val keyFileName = getUserId(application) + cipherSuffix

                val keyFile = File(application.filesDir, keyFileName)
                if (keyFile.exists() && keyFile.isFile) {
                    val rFile = RandomAccessFile(File(application.filesDir, keyFileName), "r")
                    val keyFileBytes = ByteArray(rFile.length().toInt())
                    rFile.use { it.readFully(keyFileBytes) }

                    val aes = AesEncryptor(getUserId(application))
                    val decrypted = aes.decrypt(keyFileBytes)

                    return String(decrypted, StandardCharsets.UTF_8)
                }

            } catch (e: Throwable) {
                Logger.debug(e.stackTrace.toString())
            }

            return ""
        }

        /**
         * The cipher must already be in decrypt mode with the same key and IV used by savePin, for
         * example after checkIv(iv) returns true. Any failure, including a null cipher, gives "".
         */
        fun readDecryptedData(application: Application, cipher: Cipher?): String {
            try {
                val keyFileName = getUserId(application) + cipherSuffix

                val keyFile = File(application.filesDir, keyFileName)
                if (keyFile.exists() && keyFile.isFile) {

                    val buffer = keyFile.readBytes()

                    val decryptedData = cipher!!.doFinal(buffer)

                    return String(decryptedData, StandardCharsets.UTF_8)
                }

            } catch (e: Throwable) {
                Logger.debug(e.stackTrace.toString())
            }

            return ""
        }

        /**
         * "ABC123.00001" has the extension "00001", which matches, so the id is "ABC123"; only the
         * part after the last dot is dropped. No match (NoSuchElementException) or a null listing
         * gives "". When several ids match, the platform's listing order decides which one is
         * used.
         */
        fun getUserId(application: Application): String {
            try {
                File(application.filesDir.path).listFiles().first {
                    firstPinSuffix == "." + it.extension
                }.apply { return this.nameWithoutExtension }

            } catch (e: Throwable) {
                Logger.debug(e.message)
            }

            return ""
        }

        fun getNormalizedUserId(application: Application): String {
            return normalizeNis(getUserId(application))
        }

        /**
         * Encrypt mode with no IV given lets the provider generate a random IV, which is returned
         * so the caller can store it and later pass it to checkIv. On failure the key is deleted
         * and an empty array is returned, so the next call creates a new key.
         */
        fun createIv(): ByteArray {

            try {
                val key = getOrCreateSecretKey()
                cipher.init(Cipher.ENCRYPT_MODE, key)
                return cipher.iv
            } catch (throwable: Throwable) {
                Logger.debug(throwable.localizedMessage)
                deleteKeyEntry()
            }

            return ByteArray(0)
        }

        /**
         * Leaves the shared cipher ready to decrypt with this IV. On false the key has been
         * deleted, so data encrypted under it can no longer be read, and savePin must run again
         * after a new createIv.
         */
        fun checkIv(iv: ByteArray): Boolean {

            try {
                cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(), IvParameterSpec(iv))
                return true
            } catch (throwable: Throwable) {
                Logger.debug(throwable.localizedMessage)
                deleteKeyEntry()
            }
            return false
        }

        /**
         * The key is created on first use and requires user authentication. On API 30 and above, a
         * duration of 0 with AUTH_BIOMETRIC_STRONG needs a strong biometric for each operation. On
         * older APIs, a validity of -1 likewise needs authentication for each use.
         */
        private fun getOrCreateSecretKey(): SecretKey {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)

            if (!keyStore.containsAlias(keyAlias)) {
                val keyGenerator = KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    keyGenerator.setUserAuthenticationParameters(
                        0 /* duration */,
                        KeyProperties.AUTH_BIOMETRIC_STRONG
                    )
                } else {
                    keyGenerator.setUserAuthenticationValidityDurationSeconds(-1)
                }

                generateSecretKey(keyGenerator.build())
            }

            return keyStore.getKey(keyAlias, null) as SecretKey
        }

        /**
         * The generated key is stored by AndroidKeyStore under the alias in the spec. The return
         * value is discarded because getOrCreateSecretKey reads the key back from the keystore.
         */
        private fun generateSecretKey(keyGenParameterSpec: KeyGenParameterSpec) {
            val keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
            )
            keyGenerator.init(keyGenParameterSpec)
            keyGenerator.generateKey()

            Logger.debug("generateSecretKey")
        }

        /**
         * True exactly when the current user's PIN-prefix file exists; any exception gives false.
         */
        fun hasPinFile(application: Application): Boolean {
            try {
                return File(application.filesDir, getUserId(application) + firstPinSuffix).exists()
            } catch (e: Throwable) {
                Logger.debug(e.message)
            }
            return false
        }

        /**
         * Removes only the .00003 file; the other files and the keystore key stay.
         */
        fun deletePinFile(application: Application, idServizi: String) {
            try {

                val pinFile = idServizi + cipherSuffix

                val file = File(application.filesDir, pinFile)

                if (file.exists()) {
                    file.delete()
                }

            } catch (e: Throwable) {
                Logger.debug(e.message)
            }
        }

        /**
         * Deletes each file whose name before the last dot equals the current user id, which
         * covers all four suffixed files. The keystore key is not removed.
         */
        fun deleteUserFiles(application: Application) {
            if(application.filesDir.isDirectory) {
                val userId = getUserId(application)
                application.filesDir.listFiles().forEach {

                    if(it.nameWithoutExtension == userId) {
                        deleteFile(
                            application,
                            it.path
                        )
                    }

                }
            } else {
                Logger.debug("File not exist!")
            }
        }

        /**
         * Compared against keys with their spaces removed, and case-sensitive, so it matches only
         * the uppercase attribute name in the subject string.
         */
        private val serialNumberKey : String = "SERIALNUMBER"
    }
}
