package app.certificate

import android.content.Context
import android.util.Base64
import app.network.PushCertificateManager
import com.google.gson.Gson
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import network.device.UpdateDeviceRequest

/**
 * The app's preferences: the certification data (personal code, card number, device id, flags),
 * the registered push certificate and a device update that the server has not confirmed yet.
 */
object AppSettings {
    /**
     * This one private file also holds the raw keys that callers pass to getString and getBoolean,
     * such as CARD_NUMBER and DEVICE_ID.
     */
    private const val FILE = "app_settings"
    private const val PUSH_KEY = "PUSH_KEY"
    private const val DEVICE_KEY = "DEVICE_KEY"
    private const val CERTIFICATE = "PUSH_CERTIFICATE"
    private const val CERTIFICATE_EXPIRY = "PUSH_CERTIFICATE_EXPIRY"
    private const val UPDATE_REQUEST = "UPDATE_REQUEST"

    private fun prefs(ctx: Context) = ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun getBoolean(ctx: Context, key: String, default: Boolean = false): Boolean =
        prefs(ctx).getBoolean(key, default)

    fun putBoolean(ctx: Context, key: String, value: Boolean) =
        prefs(ctx).edit().putBoolean(key, value).apply()

    fun getString(ctx: Context, key: String): String? = prefs(ctx).getString(key, null)

    fun putString(ctx: Context, key: String, value: String?) =
        prefs(ctx).edit().putString(key, value).apply()

    /** The card number that identifies the certified holder (the NUN of the push certificate). */
    fun getUserIdentifier(ctx: Context): String? = getString(ctx, "CARD_NUMBER")

    /** A push key kept in software (a key the key store lets out); null: the key store holds it. */
    fun getStoredPushKey(ctx: Context): PrivateKey? = readKey(ctx, PUSH_KEY)

    /** A device key kept in software; this version keeps the device key in the key store only. */
    fun getStoredDeviceKey(ctx: Context): PrivateKey? = readKey(ctx, DEVICE_KEY)

    private fun readKey(ctx: Context, key: String): PrivateKey? = getString(ctx, key)?.let {
        // Keys are kept as Base64 of the PKCS#8 encoding, without line breaks; a malformed value
        // throws from decode or generatePrivate.
        KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(it, Base64.NO_WRAP)))
    }

    /** The registered push certificate (Base64 DER); null before the first confirmed registration. */
    fun getCertificate(ctx: Context): String? = getString(ctx, CERTIFICATE)

    /** When the registered push certificate expires (ms since the epoch; 0 when none). */
    fun getCertificateExpiry(ctx: Context): Long = prefs(ctx).getLong(CERTIFICATE_EXPIRY, 0)

    /**
     * Keeps the new push key and its certificate's expiry. A key-store key exports no encoding,
     * so only a software key is written.
     */
    fun savePrivateKey(ctx: Context, key: PrivateKey?, expiry: Long) {
        // Expiry and key go in one edit and land together; a key with no encoding leaves any
        // earlier PUSH_KEY as it was.
        val edit = prefs(ctx).edit().putLong(CERTIFICATE_EXPIRY, expiry)
        key?.encoded?.let { edit.putString(PUSH_KEY, Base64.encodeToString(it, Base64.NO_WRAP)) }
        edit.apply()
    }

    /**
     * The server confirmed the device update: keeps the push certificate just sent (and its expiry)
     * and drops the pending update.
     */
    fun markCertificateStored(ctx: Context) {
        // The pending update is dropped even with no certificate in memory; the stored certificate
        // and expiry then stay as they were.
        val edit = prefs(ctx).edit().remove(UPDATE_REQUEST)
        PushCertificateManager.getCertificate()?.let {
            edit.putString(CERTIFICATE, Base64.encodeToString(it.encoded, Base64.NO_WRAP))
                .putLong(CERTIFICATE_EXPIRY, PushCertificateManager.getCertificateExpiry())
        }
        edit.apply()
    }

    /** The device update sent last and not confirmed yet, or null. */
    fun getUpdateRequest(ctx: Context): UpdateDeviceRequest? =
        getString(ctx, UPDATE_REQUEST)?.let { Gson().fromJson(it, UpdateDeviceRequest::class.java) }

    /**
     * Replaces any earlier pending update; only the latest request is kept.
     */
    fun saveUpdateRequest(ctx: Context, request: UpdateDeviceRequest) =
        putString(ctx, UPDATE_REQUEST, Gson().toJson(request))

    /** Forgets the certified holder's data, keys and push certificate; device-wide flags stay. */
    fun clearCertification(ctx: Context) {
        val edit = prefs(ctx).edit()
        // Keys not listed, such as PUSH_TOKEN and the device-wide flags, survive.
        listOf("PERSONAL_CODE", "CARD_NUMBER", "DEVICE_ID", "HAS_ACTIVATED_BIOMETRIC", PUSH_KEY, DEVICE_KEY,
            CERTIFICATE, CERTIFICATE_EXPIRY, UPDATE_REQUEST).forEach { edit.remove(it) }
        edit.apply()
    }
}
