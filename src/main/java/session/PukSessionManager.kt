package session

import android.app.Activity
import android.content.Context
import app.cie.storage.SecureStorage
import app.cyrotor.CyroTorPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import config.AppSettings

/**
 * The PUK-recovery session: the registered card's holder id, what the user typed (card number
 * NUN, e-mail or phone), what the card step gave (NIS, recovery procedure id) and the recovered
 * PUK. One per process; [persistSession] keeps it in the app's preferences, [loadSession] reads it
 * back.
 */
class PukSessionManager private constructor() {
    var userId: String? = null
    private var nun: String? = null
    private var email: String? = null
    private var phone: String? = null
    private var nis: String? = null
    private var procedureId: String? = null
    private var puk: String? = null

    /** The registered card's holder id (the stored one when none was set). */
    fun getUserId(context: Context): String {
        // An unset or empty id falls back to the stored one, and the result is cached for later
        // calls.
        if (userId.isNullOrEmpty()) userId = SecureStorage.getUserId(context.applicationContext as android.app.Application)
        return userId ?: ""
    }

    /** A recovery can start only for a card registered in this app. */
    fun isValid(context: Context) = getUserId(context).isNotEmpty()

    /**
     * C, one letter, five digits, two letters: for example "CA12345BC".
     */
    fun isValidNun(nun: String) = Regex("^C[A-Z][0-9]{5}[A-Z]{2}$").matches(nun)
    /**
     * Needs a single @ and a last dot-separated part of at least two characters; no whitespace is
     * allowed.
     */
    fun isValidEmail(email: String) = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}$").matches(email)
    /**
     * A leading + and 8 to 15 digits, with no spaces or separators.
     */
    fun isValidPhone(phone: String) = Regex("^\\+[0-9]{8,15}$").matches(phone)
    fun isOtpValid(otp: String) = Regex("^[0-9]{6}$").matches(otp)

    /**
     * Only the NUN is written at once; e-mail and phone wait for the next persistSession.
     */
    fun saveNun(activity: Activity, nun: String) {
        this.nun = nun
        persistSession(activity)
    }

    /**
     * Choosing e-mail drops the phone, so only one contact is held at a time.
     */
    fun saveEmail(email: String) {
        this.email = email
        phone = null
    }

    fun savePhone(phone: String) {
        this.phone = phone
        email = null
    }

    /**
     * The PUK is held in memory only and is never persisted.
     */
    fun savePuk(puk: String) {
        this.puk = puk
    }

    fun getNun(context: Context) = nun ?: ""
    fun getEmail() = email
    fun getPhone() = phone
    fun getPuk() = puk
    /**
     * The card serial when it is known, otherwise the holder id, otherwise empty.
     */
    fun getNis() = nis ?: userId ?: ""

    /** The recovery contact the user named (e-mail or phone): the address the server writes to. */
    fun getUserName(context: Context) = email ?: phone ?: ""

    /** The recovery procedure the card step opened. */
    fun getToken() = procedureId ?: ""

    /** The card number (NUN) that identifies the holder to the recovery server. */
    fun getSessionId() = nun ?: ""

    fun maskEmail(email: String): String {
        val at = email.indexOf('@')
        return if (at <= 2) email else email.take(2) + "*".repeat(at - 2) + email.substring(at)
    }

    fun maskPhone(phone: String) =
        if (phone.length <= 6) phone else phone.take(3) + "*".repeat(phone.length - 6) + phone.takeLast(3)

    fun getEmailOrTelHidden() = email?.let { maskEmail(it) } ?: phone?.let { maskPhone(it) } ?: ""

    /** Takes the card step's results (the card's NIS, the procedure it opened) into the session. */
    fun attachDatas(activity: Activity) {
        // An empty card serial keeps the NIS already held.
        nis = AppSettings.getCardSerial().ifEmpty { nis }
        // A null procedure id keeps the one already held.
        AppSettings.getProcedureId()?.let { procedureId = it }
    }

    /** Writes the session, and the request in progress (procedure id, date), to the preferences. */
    fun persistSession(activity: Activity) {
        prefs(activity).edit().putString("userId", userId).putString("nun", nun).putString("email", email)
            .putString("phone", phone).putString("nis", nis).putString("procedureId", procedureId).apply()
        // The request record is written only once a procedure exists, dated with the day of
        // writing in dd/MM/yyyy.
        if (!procedureId.isNullOrEmpty()) CyroTorPreferences.getInstance(activity).apply {
            procedureIdPuk = procedureId
            requestDate = SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(Date())
            setRepukNis(nis)
        }
    }

    fun loadSession(context: Context) {
        val p = prefs(context)
        // A stored value wins. A key that is missing keeps what memory holds, and a field
        // persisted as null removes its key.
        userId = p.getString("userId", userId)
        nun = p.getString("nun", nun)
        email = p.getString("email", email)
        phone = p.getString("phone", phone)
        nis = p.getString("nis", nis)
        procedureId = p.getString("procedureId", procedureId)
    }

    /** Ends the session: nothing of it, nor the request in progress, is kept. */
    fun clear(context: Context) {
        userId = null; nun = null; email = null; phone = null; nis = null; procedureId = null; puk = null
        // Wipes the whole puk_session file, not only the keys written here.
        prefs(context).edit().clear().apply()
        CyroTorPreferences.getInstance(context).apply {
            procedureIdPuk = null
            requestDate = null
        }
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("puk_session", Context.MODE_PRIVATE)

    companion object {
        // One instance per process; it is loaded from the preferences on first access.
        private var session: PukSessionManager? = null

        @Synchronized
        fun getSession(context: Context): PukSessionManager =
            session ?: PukSessionManager().also { session = it; it.loadSession(context) }
    }
}
