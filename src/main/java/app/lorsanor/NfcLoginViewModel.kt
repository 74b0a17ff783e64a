/*
 * Turns one NFC card operation into shared settings and a stream of LoginStatus values for
 * observers. At construction, init reads the operation's mode and either stores PINs, PUK or
 * recovery data in AppSettings or posts a first status. After that, as a PukListener, the class
 * receives exceptions through onError and recovery, certificate, tag, PIN and APDU events through
 * onEvent. It translates each one into a StatusCode and posts it to the single StatusLiveData that
 * statusLiveData exposes.
 */
package app.lorsanor

import android.app.Application
import android.nfc.TagLostException

import androidx.lifecycle.AndroidViewModel

import app.certificate.StatusLiveData
import app.lorsanor.LoginStatus.StatusCode

import com.google.firebase.crashlytics.FirebaseCrashlytics

import logging.Logger

import it.synonor.cyrotor.nfc.NFCActivity
import it.synonor.cyrotor.nfc.NFCActivity.NfcType
import it.synonor.cyrotor.nfc.NFCActivity.NfcType.NfcMode
import it.synonor.cieidsdk.exceptions.BlockedPinException
import it.synonor.cieidsdk.exceptions.BlockedPukCieException
import it.synonor.cieidsdk.exceptions.NoCieException
import it.synonor.cieidsdk.exceptions.PinNotValidException
import it.synonor.cieidsdk.exceptions.PukNotValidException
import it.synonor.cieidsdk.exceptions.UnexpectedAuthHybridResponse

import java.security.ProviderException

import config.AppSettings
import config.PukListener

import events.ApduEventType
import events.CertificateEventType
import events.CheckStatusEventType
import events.PinEventType
import events.RecoveryEvent
import events.RecoveryEventType
import events.TagEventType

/**
 * The nfcType argument is read only during init and is not kept as a field, so the operation is
 * fixed for the life of this instance.
 */
class NfcLoginViewModel(application: Application, nfcType: NFCActivity.NfcType): AndroidViewModel(application),
    PukListener {
    /**
     * The single status holder shared by init, onError and onEvent; every outcome in this class is
     * reported by posting to it.
     */
    private val status: StatusLiveData<LoginStatus> = StatusLiveData()

    /**
     * Returns the same instance, so outside code cannot swap the holder, though it can still call
     * postValue on it.
     */
    val statusLiveData: StatusLiveData<LoginStatus>
        get() = status

    init {
        // Prepares the settings for the requested NFC operation
        when (nfcType.nfcType) {
            NfcMode.CAMBIO_PIN -> {
                // The cast throws ClassCastException inside the constructor if CAMBIO_PIN arrives
                // with any other NfcType subtype, as in the SBLOCCA_CARTA and RECUPERO_PUK_STEP_1
                // branches.
                val changePinType =
                    nfcType as NfcType.ChangePinType
                onChangePin(changePinType.vecchioPin, changePinType.nuovoPin)
            }
            // Besides AUTENTICAZIONE and IBRIDO, REGISTRAZIONE is the only mode that posts a
            // status during construction.
            NfcMode.REGISTRAZIONE -> {
                onRegistration()
            }
            NfcMode.SBLOCCA_CARTA -> {
                val unlockCardType =
                    nfcType as NfcType.UnlockCardType
                onUnlockCard(unlockCardType.puk, unlockCardType.pin)
            }
            NfcMode.AUTENTICAZIONE -> {
                onAuthentication()
            }
            NfcMode.IBRIDO -> {
                onHybrid()
            }
            NfcMode.RECUPERO_PUK_STEP_1 -> {
                // The nun, email and phoneNumber read here are handed to onLantaDexStep1, which
                // stores none of them in AppSettings.
                val step1Type =
                    nfcType as NfcType.LantaDexStep1Type
                onLantaDexStep1(step1Type.nun, step1Type.email, step1Type.phoneNumber)
            }
            NfcMode.RECUPERO_PUK_STEP_2 -> {
                // The cast succeeds only when the RECUPERO_PUK_STEP_2 mode comes with a
                // LantaDexStep2Type.
                val step2Type =
                    nfcType as NfcType.LantaDexStep2Type
                onLantaDexStep2(step2Type.nun, step2Type.totp)
            }
            else -> {
            }
        }
    }

    /**
     * Shared setup for AUTENTICAZIONE and IBRIDO: picks the IdP base address from the OIDC
     * setting, clears the login flag, then posts ON_CARD_LOGIN.
     */
    private fun onCardLogin() {
        // Selects the IdP endpoint depending on whether OIDC is enabled
        if (AppSettings.isOidcEnabled()) {
            AppSettings.setIdpUrl("https://oidc.idserver.servizicie.interno.gov.it/idp/")
        } else {
            AppSettings.setIdpUrl("https://idserver.servizicie.interno.gov.it/idp/")
        }
        AppSettings.setLoginFlag(false)
        status.postValue(LoginStatus(StatusCode.ON_CARD_LOGIN))
    }


    /**
     * Identical to onHybrid: both modes get the same settings and the same ON_CARD_LOGIN status,
     * so nothing in this class tells them apart.
     */
    private fun onAuthentication() {
        onCardLogin()
    }

    private fun onHybrid() {
        onCardLogin()
    }

    /**
     * Writes both PINs to AppSettings and posts no status, so observers hear of the result only
     * through a later CHANGEPIN_SUCCESS event or an error.
     */
    private fun onChangePin(oldPin: String, newPin: String) {
        Logger.debug("onChangePin()")
        AppSettings.setOldPin(oldPin)
        AppSettings.setNewPin(newPin)
    }

    /**
     * Sets the PUK recovery base address; both recovery steps call it, step 2 only after storing
     * its own values.
     */
    private fun openPukRecovery(){
        AppSettings.setPukRecoveryUrl("https://recuperopuk.servizicie.interno.gov.it/repuk/api/")
    }

    private fun onLantaDexStep1(nun: String?, email: String?, phoneNumber: String?) {
        Logger.debug("onLantaDexStep1()")
        openPukRecovery()
    }

    /**
     * Stores nun and totp before setting the recovery address; the result arrives later as
     * PUK_STEP2_SUCCESS or one of the PUK_STEP2 error events.
     */
    private fun onLantaDexStep2(nun: String, totp: String) {
        Logger.debug("onLantaDexStep2()")
        AppSettings.setNun(nun)
        AppSettings.setTotp(totp)
        openPukRecovery()
    }

    /**
     * Stores nothing and only posts ENROLLEMENT.
     */
    private fun onRegistration() {
        Logger.debug("onRegistration()")
        status.postValue(LoginStatus(StatusCode.ENROLLEMENT))
    }

    /**
     * The PIN goes into the same new-PIN setting that onChangePin fills, alongside the PUK; like
     * onChangePin, this posts no status.
     */
    private fun onUnlockCard(puk: String, pin: String) {
        Logger.debug("onUnlockCard()")
        AppSettings.setNewPin(pin)
        AppSettings.setPuk(puk)
    }

    /**
     * Maps an exception to a status, checking types top to bottom so that the first match wins.
     * PIN and PUK errors carry e.attempts in the error field: a PinNotValidException with attempts
     * 2 posts ON_PIN_ERROR with error 2 and an empty value.
     */
    override fun onError(e: Throwable) {
        when (e) {
            is PinNotValidException -> {
                Logger.error("PinNotValidException")
                status.postValue(
                    LoginStatus(
                        StatusCode.ON_PIN_ERROR,
                        e.attempts
                    )
                )
            }
            is PukNotValidException -> {
                Logger.error("PukNotValidException")
                status.postValue(
                    LoginStatus(
                        StatusCode.ON_PUK_ERROR,
                        e.attempts
                    )
                )
            }
            is NoCieException -> {
                Logger.error("NoCieException")
                status.postValue(LoginStatus(StatusCode.ON_TAG_DISCOVERED_NOT_CIE))
            }
            is BlockedPinException -> {
                Logger.error("BlockedPinCieException")
                status.postValue(LoginStatus(StatusCode.ON_CARD_PIN_LOCKED))
            }
            is BlockedPukCieException -> {
                Logger.error("BlockedPukCieException")
                status.postValue(LoginStatus(StatusCode.ON_CARD_PUK_LOCKED))
            }
             is TagLostException -> {
                 Logger.error("TagLostException")
                 status.postValue(LoginStatus(StatusCode.ON_TAG_LOST))
             }
            is ProviderException -> {
                Logger.error("ProviderException")
                status.postValue(LoginStatus(StatusCode.ON_TAG_LOST))
            }
            is UnexpectedAuthHybridResponse -> {
                Logger.error("UnexpectedAuthHybridResponse : " + e.message)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            else -> {
                Logger.error("GENERAL_ERROR")
                status.postValue(LoginStatus(StatusCode.GENERAL_ERROR))
            }
        }
    }

    /**
     * Maps an event type to a status through one chain of comparisons; the first match wins, and a
     * type that matches none posts nothing. Success events with a payload use event.value!!, so a
     * null value there throws NullPointerException instead of posting.
     */
    override fun onEvent(event: RecoveryEvent) {
        Logger.debug(event.toString())
        val type = event.type
        if (type == CheckStatusEventType.CHANGEPIN_SUCCESS) {
            status.postValue(LoginStatus(StatusCode.SUCCESS_CHANGE_PIN))
        } else if (type === CheckStatusEventType.AUTHENTICATION_SUCCESS) {
            // A String argument picks the value constructor, so error stays 0 and the payload
            // travels in value.
            status.postValue(
                LoginStatus(
                    StatusCode.SUCCESS_AUTHENTICATION,
                    event.value!!
                )
            )
        } else if (type === CheckStatusEventType.UNLOCKCARD_SUCCESS) {
            status.postValue(LoginStatus(StatusCode.SUCCESS_UNLOCK_CARD))
        } else if (type === CheckStatusEventType.REGISTRATION_SUCCESS) {
            status.postValue(LoginStatus(StatusCode.SUCCESS_REGISTRATION))
        } else if (type === CheckStatusEventType.HYBRID_SUCCESS) {
            status.postValue(
                LoginStatus(
                    StatusCode.SUCCESS_HYBRID,
                    event.value!!
                )
            )
        } else if (type === CheckStatusEventType.PUK_STEP1_SUCCESS) {
            status.postValue(
                LoginStatus(
                    StatusCode.SUCCESS_PUK_STEP_1,
                    event.value!!
                )
            )
        } else if (type === CheckStatusEventType.PUK_STEP2_SUCCESS) {
            status.postValue(
                LoginStatus(
                    StatusCode.SUCCESS_PUK_STEP_2,
                    event.value!!
                )
            )
        } else if (type === RecoveryEventType.AUTHENTICATION_ERROR) {
            status.postValue(LoginStatus(StatusCode.AUTHENTICATION_ERROR))
        } else if (type === RecoveryEventType.GENERAL_ERROR) {
            status.postValue(LoginStatus(StatusCode.GENERAL_ERROR))
        } else if (type === RecoveryEventType.ON_NO_INTERNET_CONNECTION) {
            status.postValue(LoginStatus(StatusCode.ON_NO_INTERNET_CONNECTION))
        } else if (type === RecoveryEventType.PIN_INPUT_ERROR) {
            status.postValue(LoginStatus(StatusCode.ON_PIN_INPUT_ERROR))
        }else if (type === RecoveryEventType.HYBRID_ERROR) {
            // Null and empty values both become the empty string, so with value null this posts
            // HYBRID_ERROR with error 0 and value "". The same normalisation is repeated for IAS,
            // both PUK steps, the closed PUK step 2 and SSL errors.
            val error = if (event.value.isNullOrEmpty()){ "" }else{ event.value!! }
            status.postValue(LoginStatus(StatusCode.HYBRID_ERROR, error))
        }else if (type === RecoveryEventType.IAS_ERROR) {
            val error = if (event.value.isNullOrEmpty()){ "" }else{ event.value!! }
            status.postValue(LoginStatus(StatusCode.IAS_ERROR, error))
        }else if (type === RecoveryEventType.PUK_STEP1_ERROR) {
            val error = if (event.value.isNullOrEmpty()){ "" }else{ event.value!! }
            status.postValue(LoginStatus(StatusCode.ERROR_PUK_STEP_1, error))
        }else if (type === RecoveryEventType.PUK_STEP2_ERROR) {
            val error = if (event.value.isNullOrEmpty()){ "" }else{ event.value!! }
            status.postValue(LoginStatus(StatusCode.ERROR_PUK_STEP_2, error))
        }else if (type === RecoveryEventType.PUK_STEP2_ERROR_CLOSED) {
            val error = if (event.value.isNullOrEmpty()){ "" }else{ event.value!! }
            status.postValue(LoginStatus(StatusCode.ERROR_PUK_STEP_2_CLOSED, error))
        }else if (type === RecoveryEventType.REGISTRATION_FAILED) {
            // A failed registration is reported as ERROR_DIFFERENT_CREDENTIALS, not as a general
            // error.
            status.postValue(LoginStatus(StatusCode.ERROR_DIFFERENT_CREDENTIALS))
        } else if (type === CertificateEventType.CERTIFICATE_EXPIRED) {
            status.postValue(LoginStatus(StatusCode.CERTIFICATE_EXPIRED))
        } else if (type === CertificateEventType.CERTIFICATE_REVOKED) {
            status.postValue(LoginStatus(StatusCode.CERTIFICATE_REVOKED))
        } else if (type === CertificateEventType.SSL_ERROR) {
            val error = if (event.value.isNullOrEmpty()){ "" }else{ event.value!! }
            status.postValue(LoginStatus(StatusCode.SSL_ERROR, error))
        } else if (type === TagEventType.ON_TAG_DISCOVERED) {
            status.postValue(LoginStatus(StatusCode.ON_TAG_DISCOVERED))
        } else if (type === TagEventType.ON_TAG_DISCOVERED_NOT_CIE) {
            status.postValue(LoginStatus(StatusCode.ON_TAG_DISCOVERED_NOT_CIE))
        } else if (type === TagEventType.ON_TAG_LOST) {
            status.postValue(LoginStatus(StatusCode.ON_TAG_LOST))
        } else if (type === TagEventType.ON_TAG_DISCOVERED_NOT_CIE_REGISTERED) {
            // A detected but unregistered card maps to ON_CARD_NOT_REGISTERED, a code that no
            // exception in onError produces.
            status.postValue(LoginStatus(StatusCode.ON_CARD_NOT_REGISTERED))
        } else if (type === PinEventType.ON_PIN_ERROR) {
            // attempts!! throws NullPointerException if the event has no count; the Int picks the
            // error constructor, as onError does for the same codes.
            status.postValue(LoginStatus(StatusCode.ON_PIN_ERROR, event.attempts!!))
        } else if (type === PinEventType.ON_PUK_ERROR) {
            status.postValue(LoginStatus(StatusCode.ON_PUK_ERROR, event.attempts!!))
        } else if (type === PinEventType.ON_CARD_PIN_LOCKED) {
            // No event here reports a locked PUK; ON_CARD_PUK_LOCKED comes only from
            // BlockedPukCieException in onError.
            status.postValue(LoginStatus(StatusCode.ON_CARD_PIN_LOCKED))
        }else if (type === ApduEventType.EXTENDED_APDU_NOT_SUPPORTED) {
            // NO_EXTENDED_APDU is posted nowhere else in this class.
            status.postValue(LoginStatus(StatusCode.NO_EXTENDED_APDU))
        }
    }

}
