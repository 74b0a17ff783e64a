// Stand-in for the card SDK's facade (the card maker's library, not served anywhere): the one
// object that the screens call as AppSettings. It keeps the operation's parameters, drives the NFC
// reader and the card (nfccard.StandInCard) and makes the login calls to the identity server
// through app.network2.AuthnApi.
package config

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import app.cie.storage.SecureStorage
import app.network2.AuthnApi
import events.CheckStatusEventType
import events.EventType
import events.RecoveryEvent
import events.RecoveryEventType
import events.TagEventType
import it.synonor.cieidsdk.exceptions.BlockedPinException
import it.synonor.cieidsdk.exceptions.BlockedPukCieException
import it.synonor.cieidsdk.exceptions.PinNotValidException
import it.synonor.cieidsdk.exceptions.PukNotValidException
import nfccard.StandInCard
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.net.URLEncoder
import java.util.Base64
import kotlin.concurrent.thread

object AppSettings {
    private var operation = NfcOperation.NONE
    private var listener: PukListener? = null
    private var activity: Activity? = null
    @Volatile private var reading = false
    private var pin = ""
    private var newPin = ""
    private var oldPin = ""
    private var puk = ""
    private var cardSerial = ""
    private var idpUrl = "https://idserver.servizicie.interno.gov.it/idp/"
    private var pinSaved = false
    private var biometricEnabled = false
    private var pinAttempts = -1
    private var cardRegistered = false
    private var cardIndex = -1

    // The login request that a service (a link, or another app) hands over: set by setLoginRequest.
    private var authnRequest: String? = null
    private var hybrid = false
    private var appToApp = false
    private var serviceName = ""
    // What the request carries for the PIN screen: its text (a login's instruction, a hybrid login's authorization) and the service's logo
    private var text: String? = null
    private var logo: String? = null

    fun setLoginRequest(request: String?, serviceName: String = "", hybrid: Boolean = false, appToApp: Boolean = false, text: String? = null, logo: String? = null) {
        authnRequest = request; this.serviceName = serviceName; this.hybrid = hybrid; this.appToApp = appToApp; this.text = text; this.logo = logo
        outcomeSent = false // a new request's outcome is yet to be sent
    }
    fun isAuthentication() = authnRequest != null && !hybrid
    fun isHybrid() = authnRequest != null && hybrid
    fun isAppToAppFlow() = appToApp && authnRequest != null
    fun getAuthServiceName() = serviceName
    fun getHybridServiceName() = serviceName
    fun getAuthLogoUrl() = logo
    fun getHybridLogoUrl() = logo
    fun getAuthPinText() = text
    fun getHybridAuthorizationText() = text
    fun getConversationId() = authnRequest ?: ""

    // Flow state of the credential logins (level 1/2 outcome screens, device certification).
    private var outcomeSent = false
    private var flowInProgress = false
    private var cancelled = false
    private var certificationPending = false
    private var certificationDeviceId = -1
    fun isLoginVisible() = isOidcEnabled()
    fun isOidcFlow() = isOidcEnabled()
    fun isOutcomeSent() = outcomeSent
    fun setOutcomeSent(value: Boolean) { outcomeSent = value }
    fun isReturnToCaller() = isAppToAppFlow()
    /** The address handed back once the login of the pending request succeeded on [host]; null without one. */
    fun formatMessage(host: String): String? =
        authnRequest?.let { "https://${host}Authn/app?conversation=${URLEncoder.encode(it, "UTF-8")}" }
    fun commitSettings() {}
    fun setFlowInProgress(value: Boolean) { flowInProgress = value }
    fun setCancelled(value: Boolean) { cancelled = value }
    fun setCertificationPending(value: Boolean) { certificationPending = value }
    fun setCertificationDeviceId(value: Int) { certificationDeviceId = value }

    fun isOidcEnabled() = false
    fun isTestEnvironment() = false
    fun setIdpUrl(url: String) { idpUrl = url }
    fun getIdpUrl() = idpUrl
    fun getTestIdpUrl() = idpUrl
    fun setLoginFlag(flag: Boolean) {}

    fun setPin(value: String) { pin = value }
    fun getPin() = pin
    fun setNewPin(value: String) { newPin = value }
    fun getNewPin() = newPin
    fun setOldPin(value: String) { oldPin = value }
    fun setPuk(value: String) { puk = value }
    fun getCardSerial() = cardSerial
    fun setPinSaved(value: Boolean) { pinSaved = value }
    fun setBiometricEnabled(value: Boolean) { biometricEnabled = value }
    fun setPinAttempts(value: Int) { pinAttempts = value }
    fun setCardRegistered(value: Boolean) { cardRegistered = value }
    fun setCardIndex(value: Int) { cardIndex = value }

    // --- the NFC reader ---
    fun initNfc(activity: Activity) { this.activity = activity }
    fun hasNfc(context: Context) = context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
    fun isNfcEnabled(context: Context) = hasNfc(context) && NfcAdapter.getDefaultAdapter(context)?.isEnabled == true
    fun openNfcSettings(activity: Activity) = activity.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
    fun setOperation(op: NfcOperation) { operation = op }
    fun setupNfcReader(activity: Activity, listener: PukListener) { this.activity = activity; this.listener = listener }
    fun disableNfcReader(activity: Activity) { if (this.activity === activity) reading = false }

    /** While reading is enabled the reader finds the card on it and runs the operation once. */
    @Synchronized
    fun enableNfcReader(activity: Activity) {
        val listener = listener
        if (reading || operation == NfcOperation.NONE || listener == null) return
        reading = true
        val op = operation
        // The card is never reached over NFC here. The thread starts at once and sends
        // ON_TAG_DISCOVERED without a tag being held to the device, then takes the card from
        // StandInCard.current. A reader on Android instead waits for NfcAdapter to report a tag.
        thread(name = "nfc-reader") {
            if (!reading) return@thread
            listener.onEvent(RecoveryEvent(TagEventType.ON_TAG_DISCOVERED))
            try {
                val card = StandInCard.current!!
                cardSerial = card.serial
                val result = runOperation(card, op, activity)
                if (reading) listener.onEvent(result)
            } catch (e: StandInCard.WrongCode) {
                if (reading) listener.onError(if (op == NfcOperation.SBLOCCA_CARTA) PukNotValidException(e.attemptsLeft) else PinNotValidException(e.attemptsLeft))
            } catch (e: StandInCard.Blocked) {
                if (reading) listener.onError(if (op == NfcOperation.SBLOCCA_CARTA) BlockedPukCieException() else BlockedPinException())
            } catch (e: Exception) {
                if (reading) listener.onError(e)
            } finally {
                reading = false
            }
        }
    }

    private fun runOperation(card: StandInCard, op: NfcOperation, activity: Activity): RecoveryEvent = when (op) {
        NfcOperation.REGISTRAZIONE -> {
            val stored = SecureStorage.getUserId(activity.application)
            if (stored.isNotEmpty() && stored != card.serial) event(RecoveryEventType.REGISTRATION_FAILED)
            else {
                card.verifyPin(pin)
                SecureStorage.storeCertificate(activity, card.serial, card.certificate.encoded, pin)
                event(CheckStatusEventType.REGISTRATION_SUCCESS)
            }
        }
        NfcOperation.AUTENTICAZIONE, NfcOperation.IBRIDO -> {
            if (card.serial != SecureStorage.getUserId(activity.application)) event(TagEventType.ON_TAG_DISCOVERED_NOT_CIE_REGISTERED)
            else login(card, op == NfcOperation.IBRIDO)
        }
        NfcOperation.CAMBIO_PIN -> { card.changePin(oldPin, newPin); event(CheckStatusEventType.CHANGEPIN_SUCCESS) }
        NfcOperation.SBLOCCA_CARTA -> { card.unlock(puk, newPin); event(CheckStatusEventType.UNLOCKCARD_SUCCESS) }
        else -> recoveryStep(card, op)
    }

    private fun event(type: EventType, value: String? = null) = RecoveryEvent(type, value)

    /** The card signs the login request; the identity server checks the certificate and signature. */
    private fun login(card: StandInCard, hybridLogin: Boolean): RecoveryEvent {
        val request = authnRequest ?: return event(RecoveryEventType.AUTHENTICATION_ERROR)
        val b64 = Base64.getEncoder()
        val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
        val fields = mutableMapOf(
            AuthnApi.authnRequestValue to enc(request),
            "certificate" to enc(b64.encodeToString(card.certificate.encoded)),
            "signature" to enc(b64.encodeToString(card.sign(request.toByteArray(), pin)))
        )
        if (hybridLogin) fields[AuthnApi.generateCodeValue] = "1"
        val api = Retrofit.Builder().baseUrl(idpUrl).addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build().create(AuthnApi::class.java)
        val response: Response<ResponseBody> = (if (hybridLogin) api.loginX509(fields) else api.loginSsl(fields)).blockingFirst()
        val body = response.body()?.string() ?: response.errorBody()?.string() ?: ""
        return when {
            !response.isSuccessful -> event(if (hybridLogin) RecoveryEventType.HYBRID_ERROR else RecoveryEventType.AUTHENTICATION_ERROR, body)
            hybridLogin -> event(CheckStatusEventType.HYBRID_SUCCESS, body)
            else -> event(CheckStatusEventType.AUTHENTICATION_SUCCESS, body)
        }
    }

    // --- PUK recovery ---
    // The recovery server's calls (app.network2.RecoveryApi, messages A01-A08) and the two card steps.
    // The request in progress (procedure id, card serial, NUN, the device's key) is kept as the SDK
    // keeps it, in its own preferences; the screens hear the outcome on the main thread.
    private var nun = ""
    private var totp = ""
    private var pukRecoveryUrl = "https://recuperopuk.servizicie.interno.gov.it/repuk/api/"
    fun setNun(value: String) { nun = value }
    fun setTotp(value: String) { totp = value }
    fun setPukRecoveryUrl(url: String) { pukRecoveryUrl = url }

    /** The holder whose request the status screen asks about (the registered card's serial). */
    var userId: String? = null
    private var userName = ""
    private var context: Context? = null
    fun setBaseUrl(url: String) { pukRecoveryUrl = url }
    fun setContext(context: Context) { this.context = context.applicationContext }
    fun setPukListener(listener: PukListener) { this.listener = listener }
    /** The recovery contact: an e-mail address or a phone number. */
    fun setUserName(value: String) { userName = value }

    private fun store() = (context ?: activity!!.applicationContext).getSharedPreferences("repuk_sdk", Context.MODE_PRIVATE)
    fun getProcedureId(): String? = store().getString("procedureId", null)
    private fun recoveryNun() = nun.ifEmpty { store().getString("nun", "")!! }

    /** Forgets the request in progress. */
    fun clearAppSettings() { store().edit().clear().apply(); nun = ""; totp = ""; userName = "" }
    fun clearPreferences(context: Context) { setContext(context); clearAppSettings() }
    /** Forgets the codes held in memory. */
    fun clearCache() { pin = ""; newPin = ""; oldPin = ""; puk = "" }

    private val recoveryApi get() = Retrofit.Builder().baseUrl(pukRecoveryUrl)
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build().create(app.network2.RecoveryApi::class.java)
    private fun enc(s: String?) = URLEncoder.encode(s.orEmpty(), "UTF-8")
    private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)
    private fun unb64(text: String?) = Base64.getDecoder().decode(text.orEmpty())
    private const val LNG = "it"
    private const val OAEP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding"

    /** Runs one server call off the main thread; the listener set now hears its outcome. */
    private fun recoveryCall(call: () -> RecoveryEvent) {
        val listener = listener
        thread(name = "repuk") {
            val outcome: Any = try { call() } catch (e: Exception) {
                if (e is java.io.IOException || e.cause is java.io.IOException) event(RecoveryEventType.ON_NO_INTERNET_CONNECTION) else e
            }
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                if (outcome is RecoveryEvent) listener?.onEvent(outcome) else listener?.onError(outcome as Throwable)
            }
        }
    }

    private fun ok(r: it.synonor.cieidsdk.network.recoverypukdto.RecoveryResponse?) = r?.result == "OK"

    /** A08: the contact address for the request the card step opened. */
    fun configure(token: String, sessionId: String, listener: PukListener) {
        this.listener = listener
        nun = sessionId
        store().edit().putString("nun", sessionId).apply()
        val nis = store().getString("nis", "")
        recoveryCall {
            val email = userName.takeIf { '@' in it }.orEmpty()
            val sms = userName.takeIf { '@' !in it }.orEmpty()
            val r = recoveryApi.step2Recovery08(enc(token), enc(sessionId), enc(nis), enc(sms), enc(email), LNG).blockingFirst().body()
            if (ok(r)) event(CheckStatusEventType.ADDRESS_SEND_SUCCESSFULL)
            else RecoveryEvent(RecoveryEventType.ADDRESS_SEND_ERROR, message = r?.msg)
        }
    }

    /** A05: the state of the request in progress. */
    fun checkPukRecoveryStatus() = recoveryCall {
        val r = recoveryApi.getRecoveryStatus(enc(getProcedureId()), enc(recoveryNun()), LNG).blockingFirst().body()
        when {
            r?.result != "OK" -> RecoveryEvent(RecoveryEventType.PUK_CHECK_STATUS_ERROR, message = r?.msg, infoMessage = r?.msg)
            r.reason == "CANCELLED" || r.reason == "CLOSED" -> RecoveryEvent(RecoveryEventType.PUK_CHECK_STATUS_ERROR,
                message = r.msg, infoMessage = r.msg, brokerResponseStatus = if (r.reason == "CANCELLED") "REFUSED" else r.reason)
            else -> RecoveryEvent(CheckStatusEventType.PUK_CHECK_STATUS_SUCCESS, message = r.msg, infoMessage = r.msg,
                isAvailable = r.reason == "READY", brokerResponseStatus = r.reason)
        }
    }

    /** A07: cancels the request in progress. */
    fun cancelPukRecovery() = recoveryCall {
        val r = recoveryApi.cancelRecovery(enc(getProcedureId()), enc(recoveryNun()), LNG).blockingFirst().body()
        if (ok(r)) RecoveryEvent(CheckStatusEventType.CANCEL_PUK_RECOVERY_SUCCESS, message = r?.msg, infoMessage = r?.msg)
        else RecoveryEvent(RecoveryEventType.CANCEL_PUK_RECOVERY_ERROR, message = r?.msg, infoMessage = r?.msg)
    }

    /** A06: the server sends the one-time code to the recovery contact. */
    fun start() = recoveryCall {
        val r = recoveryApi.getRecoveryOtp(enc(getProcedureId()), enc(recoveryNun()), LNG).blockingFirst().body()
        if (ok(r)) event(CheckStatusEventType.RESEND_OTP_SUCCESS) else RecoveryEvent(RecoveryEventType.RESEND_OTP_ERROR, message = r?.msg)
    }

    /** The card steps of the PUK recovery (RECUPERO_PUK_STEP_1/2). */
    private fun recoveryStep(card: StandInCard, op: NfcOperation): RecoveryEvent {
        activity?.let { context = it.applicationContext }
        return if (op == NfcOperation.RECUPERO_PUK_STEP_1) recoveryStep1(card) else recoveryStep2(card)
    }

    /** A01 + A02: opens a request with the card's key and document, then the card answers the challenge. */
    private fun recoveryStep1(card: StandInCard): RecoveryEvent {
        val device = java.security.KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val key = card.internalPublicKey
        val request = it.synonor.cieidsdk.network.recoverypukdto.RecoveryRequest01(
            it.synonor.cieidsdk.network.recoverypukdto.Kpubint(b64(key.modulus.toByteArray()), b64(key.publicExponent.toByteArray())),
            b64(device.public.encoded), b64(card.certificate.encoded))
        val opened = recoveryApi.startRecovery(request, enc(card.serial), LNG).blockingFirst().body()
        if (!ok(opened)) return event(RecoveryEventType.PUK_STEP1_ERROR, opened?.msg)
        val id = opened!!.procedureId.orEmpty()
        val proof = b64(card.internalAuthenticate(unb64(opened.randomCode)))
        val confirmed = recoveryApi.confirmRecoveryCode(enc(id), enc(proof), LNG).blockingFirst().body()
        if (!ok(confirmed)) return event(RecoveryEventType.PUK_STEP1_ERROR, confirmed?.msg)
        store().edit().clear().putString("procedureId", id).putString("nis", card.serial)
            .putString("deviceKey", b64(device.private.encoded)).apply()
        return event(CheckStatusEventType.PUK_STEP1_SUCCESS, id)
    }

    /** A03 + A04: the one-time code, the card's answer, then the PUK halves (card key, device key). */
    private fun recoveryStep2(card: StandInCard): RecoveryEvent {
        val id = enc(getProcedureId())
        val hash = java.security.MessageDigest.getInstance("SHA-256").digest(totp.toByteArray()).joinToString("") { "%02x".format(it) }
        val checked = recoveryApi.updateRecovery(id, it.synonor.cieidsdk.network.recoverypukdto.RecoveryRequest03(hash), enc(nun), LNG).blockingFirst().body()
        val failed = { r: it.synonor.cieidsdk.network.recoverypukdto.RecoveryResponse? ->
            event(if (r?.closed == true) RecoveryEventType.PUK_STEP2_ERROR_CLOSED else RecoveryEventType.PUK_STEP2_ERROR, r?.msg) }
        if (!ok(checked)) return failed(checked)
        val proof = b64(card.internalAuthenticate(unb64(checked!!.randomCode)))
        val halves = recoveryApi.updateLantaDex(id, enc(nun), enc(proof), LNG).blockingFirst().body()
        if (!ok(halves)) return failed(halves)
        val deviceKey = java.security.KeyFactory.getInstance("RSA")
            .generatePrivate(java.security.spec.PKCS8EncodedKeySpec(unb64(store().getString("deviceKey", ""))))
        val second = javax.crypto.Cipher.getInstance(OAEP).run { init(javax.crypto.Cipher.DECRYPT_MODE, deviceKey); doFinal(unb64(halves!!.pukSecondHalfEncrypted)) }
        val first = card.decipher(unb64(halves!!.pukFirstHalfEncrypted))
        return event(CheckStatusEventType.PUK_STEP2_SUCCESS, String(first) + String(second))
    }
}
