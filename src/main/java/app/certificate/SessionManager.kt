/*
 * Keeps session and onboarding state in a private SharedPreferences file, exposed as typed
 * properties and getter/setter pairs. Every accessor goes through the companion's single instance
 * and PreferenceStore's typed put and get helpers. getInstance must therefore have run once before
 * any accessor, or the instance!! lookups throw. Boolean values default to false when missing. The
 * notification and biometry activity flags are read from AppSettings, not from this file.
 */
package app.certificate

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import it.synonor.cyrotor.CyroTorApplication

class SessionManager : PreferenceStore() {
    /**
     * The file is opened against the application context, so it does not depend on any activity's
     * lifetime.
     */
    override fun getPreferences(): SharedPreferences {
        return CyroTorApplication.getContext().getSharedPreferences(PreferenceKeys.fileName, Context.MODE_PRIVATE)
    }

    /**
     * Reads and writes go to the companion instance, not to this, so every SessionManager object
     * sees the same values.
     */
    var deviceCertified: Boolean
        get() = instance!!.getBoolean(
            PreferenceKeys.deviceCertified,
            false
        )
        set(value) {
            instance!!.putBoolean(PreferenceKeys.deviceCertified, value)
        }
    var termsAccepted: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.termsAccepted, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.termsAccepted, value)
        }

    var certificationPending: Boolean
        get() = instance!!.getBoolean(
            PreferenceKeys.certificationPending,
            false
        )
        set(value) {
            instance!!.putBoolean(PreferenceKeys.certificationPending, value)
        }

    /**
     * The bytes are stored as Base64 text, and getIv decodes them with the same flags. Example:
     * bytes 01 02 03 are stored as AQID followed by a newline, which DEFAULT adds.
     */
    fun saveIv(iv: ByteArray) {
        instance!!.putString(PreferenceKeys.iv, Base64.encodeToString(iv, Base64.DEFAULT))
    }

    /**
     * Reverses saveIv and gives back the saved bytes.
     */
    fun getIv(): ByteArray {
        return Base64.decode(instance!!.getString(PreferenceKeys.iv), Base64.DEFAULT)
    }

    fun setLastAccessTime(value: Long) {
        instance!!.putLong(PreferenceKeys.lastAccessTime, value)
    }

    fun getLastAccessTime(): Long {
        return instance!!.getLong(PreferenceKeys.lastAccessTime)
    }

    /**
     * Deletes the key itself rather than storing a value in it.
     */
    fun removeLastAccessTime() {
        instance!!.remove(PreferenceKeys.lastAccessTime)
    }

    var cardPaired: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.cardPaired, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.cardPaired, value)
        }

    fun setLockTime(value: Long) {
        instance!!.putLong(PreferenceKeys.lockTime, value)
    }

    fun removeLockTime() {
        instance!!.remove(PreferenceKeys.lockTime)
    }

    var introShown: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.introShown, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.introShown, value)
        }

    fun setAttemptCount(value: Int) {
        instance!!.putInt(PreferenceKeys.attemptCount, value)
    }

    fun getAttemptCount(): Int {
        return instance!!.getInt(PreferenceKeys.attemptCount)
    }

    fun setVersionCode(value: Int) {
        instance!!.putInt(PreferenceKeys.versionCode, value)
    }

    var quickAccessEnabled: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.quickAccessEnabled, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.quickAccessEnabled, value)
        }

    var pinChangeRequired: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.pinChangeRequired, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.pinChangeRequired, value)
        }

    var notificationsEnabled: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.notificationsEnabled, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.notificationsEnabled, value)
        }

    var updateNoticeShown: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.updateNoticeShown, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.updateNoticeShown, value)
        }

    var reviewRequested: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.reviewRequested, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.reviewRequested, value)
        }

    var pushRegistered: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.pushRegistered, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.pushRegistered, value)
        }

    /**
     * Setup counts as complete once the intro has been shown. No other flag is checked.
     */
    fun isSetupCompleted(): Boolean = introShown

    // The card's PIN half kept on the device: behind biometrics (a keystore cipher) or without.
    fun isFingerprintEnabled() = instance!!.getBoolean(PreferenceKeys.fingerprintEnabled, false)
    fun setFingerprintEnabled(value: Boolean) = instance!!.putBoolean(PreferenceKeys.fingerprintEnabled, value)
    fun isFingerprintLoginEnabled() = instance!!.getBoolean(PreferenceKeys.fingerprintLoginEnabled, false)
    fun setFingerprintLoginEnabled(value: Boolean) = instance!!.putBoolean(PreferenceKeys.fingerprintLoginEnabled, value)
    fun isManufacturerWarningAccepted() = instance!!.getBoolean(PreferenceKeys.manufacturerWarningAccepted, false)
    fun setManufacturerWarningAccepted(value: Boolean) = instance!!.putBoolean(PreferenceKeys.manufacturerWarningAccepted, value)
    fun isNoExtendedApduWarningShown() = instance!!.getBoolean(PreferenceKeys.extendedApduWarningShown, false)

    /** Set when a finished flow logs the user out before Home restarts (HomeStatusFragment). */
    fun setLoggedOut(value: Boolean) {
        instance!!.putBoolean(PreferenceKeys.loggedOut, value)
    }

    /**
     * Times are stored as raw longs with no unit conversion, so readers and writers must agree on
     * the unit.
     */
    var notificationPermissionTime: Long
        get() = instance!!.getLong(PreferenceKeys.notificationPermissionTime)
        set(value) {
            instance!!.putLong(PreferenceKeys.notificationPermissionTime, value)
        }

    var lastBannerTime: Long
        get() = instance!!.getLong(PreferenceKeys.lastBannerTime)
        set(value) {
            instance!!.putLong(PreferenceKeys.lastBannerTime, value)
        }

    var bannerShown: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.bannerShown, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.bannerShown, value)
        }

    var biometricPromptShown: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.biometricPromptShown, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.biometricPromptShown, value)
        }

    var notificationPromptShown: Boolean
        get() = instance!!.getBoolean(PreferenceKeys.notificationPromptShown, false)
        set(value) {
            instance!!.putBoolean(PreferenceKeys.notificationPromptShown, value)
        }

    /** Push is on once the device is registered with notifications allowed; biometrics once activated. */
    fun isNotificationActive() = AppSettings.getBoolean(CyroTorApplication.getContext(), "PERMISSION_ENABLED")
    fun isBiometryActive() = AppSettings.getBoolean(CyroTorApplication.getContext(), "HAS_ACTIVATED_BIOMETRIC")

    /** Opens a group of settings writes; [commitEdit] writes the group to disk at once. */
    fun startEdit() {
        // This only raises pendingEdit. None of the property setters read it.
        pendingEdit = true
    }

    fun commitEdit() {
        // A fresh editor is committed only if startEdit was called since the last commitEdit.
        // commit writes synchronously on the calling thread. The flag is cleared either way, so a
        // second call does nothing.
        if (pendingEdit) getPreferences().edit().commit()
        pendingEdit = false
    }

    /**
     * This flag belongs to the object startEdit is called on, unlike the stored values, which go
     * through the shared instance.
     */
    private var pendingEdit = false

    /**
     * settings is another name for getInstance and returns the same object.
     */
    companion object SettingsStoreCompanion {
        private var instance: SessionManager? = null
        /**
         * Creates the instance on the first call and returns that same object afterwards.
         */
        fun getInstance() : SessionManager {
            if (instance == null)
                instance = SessionManager()

            return instance!!
        }

        /** The notification and prompt settings, kept in the same store. */
        val settings: SessionManager
            get() = getInstance()
    }
}
