/*
 * Drives a four-digit one-time-code screen in a device certification flow: it collects the digits,
 * sends them with the session id to the repository's step-two call, and turns the reply into the
 * next screen or an inline error. submitOtp and resendOtp each post loading true on
 * CertificationEvents, then call the repository with a private LiveEvent as the outcome. The
 * mapped deviceCertOutcome and resendOutcome read those events, post loading false, and then push
 * a fragment to CertificationEvents.fragmentChannel or write a log line. LiveData.map runs only
 * while its result is observed, so the screen must observe both outcomes for replies to have any
 * effect. The session and user fields are shared state and must be filled before a successful
 * reply is mapped, because they are copied into the next fragment.
 */
package it.synonor.cyrotor.authentication.otp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.certificate.CertificateHelper
import app.certificate.LiveEvent
import app.network.AuthenticationRepository
import app.personalcode.PersonalCodeSelectionFragment
import logging.Logger
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.AuthenticationOutcomeFragment
import it.synonor.cyrotor.authentication.certification.CertificationEvents
import it.synonor.cyrotor.authentication.network.request.DeviceCertStep2Request
import it.synonor.cyrotor.authentication.network.request.ResendSmsRequest
import it.synonor.cyrotor.authentication.network.response.AuthenticationResponse
import it.synonor.cyrotor.authentication.network.response.MessageType
import it.synonor.cyrotor.authentication.network.response.OtpResendResponse
import it.synonor.cyrotor.authentication.network.response.OtpResendStatus
import it.synonor.cyrotor.authentication.network.response.Status
import it.synonor.cyrotor.authentication.network.response.StatusType

class OtpViewModel(application: Application, private val authenticationRepository: AuthenticationRepository): AndroidViewModel(application) {
    /**
     * The session id goes into every step-two and resend request, and the rest of these fields are
     * copied into the next fragment on success; any of them is null if never set.
     */
    val sessionId = MutableLiveData<String>()
    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val phoneNumber = MutableLiveData<String>()
    val nis = MutableLiveData<String>()
    val firstName = MutableLiveData<String>()

    /**
     * Each field holds one digit from the view; submitOtp treats an empty string and null alike as
     * missing.
     */
    val otpDigit1 = MutableLiveData<String>()
    val otpDigit2 = MutableLiveData<String>()
    val otpDigit3 = MutableLiveData<String>()
    val otpDigit4 = MutableLiveData<String>()

    /**
     * errorShown and errorMessage are always set together by the retryable failure branch and
     * cleared together by resetErrorState.
     */
    val errorShown = MutableLiveData(false)
    val errorMessage = MutableLiveData<String?>()

    /**
     * Fired by submitOtp just before the step-two request is sent; it carries no data.
     */
    val deviceCertEvent = LiveEvent<Unit>()
    val resendEvent = LiveEvent<Unit>()

    /**
     * The apply block clears the four digits and the error state once, while the view model is
     * built, so the screen opens empty and with no error shown.
     */
    private val deviceCertStep2Response = LiveEvent<AuthenticationResponse>().apply {
        clearOtpDigits()
        resetErrorState()
    }

    private fun resetErrorState() {
        errorShown.value = false
        errorMessage.value = null
    }

    /**
     * A null reply leads to the generic error fragment through the elvis branch below. An OK
     * status opens personal code selection with the reply's challenge and the stored fields, and
     * username is passed as the card number. INFO or FAILURE messages are split by status type
     * below. Any other reply, including one with no statusInfo, gets the generic error fragment.
     */
    val deviceCertOutcome: LiveData<Unit> = deviceCertStep2Response.map {
        CertificationEvents.loadingChannel.postValue(false)
        it?.let {

            //check deviceCertStep2 response
            if(it.statusInfo?.status == Status.OK) {

                //fragment: user to enter pin or puk
                CertificationEvents.fragmentChannel.setValue(
                    PersonalCodeSelectionFragment.newInstance(
                        sessionToken = sessionId.value,
                        challenge  = it.challenge,
                        cardNumber = username.value,
                        password = password.value,
                        nis      = nis.value,
                        firstName      = firstName.value
                    ),
                )

            }
            else if((it.statusInfo?.messageType == MessageType.INFO) || (it.statusInfo?.messageType == MessageType.FAILURE)){
                //info or failure message

                when(val type = it.statusInfo!!.statusType){
                    // These statuses end the flow with server title and text. For example, EXPIRED
                    // shows icon_timeout and LOCKED shows icon_error.
                    StatusType.EXPIRED, StatusType.LOCKED, StatusType.UNQUALIFIED, StatusType.SESSION_EXPIRED -> {
                        CertificationEvents.fragmentChannel.setValue(
                            AuthenticationOutcomeFragment.newInstance(
                                isError = true, isDeviceCertification = true,
                                icon              = iconForStatus(type),
                                title             = it.statusInfo!!.messageTitle,
                                description       = it.statusInfo!!.messageText,
                                buttonText        = getApplication<CyroTorApplication>().getString(R.string.close)
                            )
                        )
                    }
                    else -> {
                        // Any other status type keeps the user on this screen with the server text
                        // shown inline so they can retry. The !! is reached only after messageType
                        // matched, so statusInfo is not null here.
                        errorShown.value = true
                        errorMessage.value = it.statusInfo!!.messageText
                    }
                }
            }
            else{
                //fragment: generic error with close certification button
                CertificationEvents.fragmentChannel.setValue(
                    AuthenticationOutcomeFragment.newInstance(
                        isError = true, isDeviceCertification = true,
                        icon              = R.drawable.icon_timeout,
                        title             = application.getString(R.string.generic_error_dialog_title),
                        description       = application.getString(R.string.generic_error_dialog_subtitle),
                        buttonText        = application.getString(R.string.close)
                    )
                )
            }
        }

        ?:
        //fragment: generic error with close certification button
        CertificationEvents.fragmentChannel.setValue(
            AuthenticationOutcomeFragment.newInstance(
                isError = true, isDeviceCertification = true,
                icon              = R.drawable.icon_timeout,
                title             = application.getString(R.string.generic_error_dialog_title),
                description       = application.getString(R.string.generic_error_dialog_subtitle),
                buttonText        = application.getString(R.string.close)
            )
        )
    }

    private val resendResponse = LiveEvent<OtpResendResponse>()
    /**
     * Loading is turned off and the result is only logged; no fragment is pushed either way.
     */
    val resendOutcome: LiveData<Unit> = resendResponse.map {
        CertificationEvents.loadingChannel.postValue(false)
        // A null reply or missing statusInfo does not equal OK, so it is logged as an error.
        if(it?.statusInfo?.getResendStatus() == OtpResendStatus.OK){
            Logger.debug("otp code ok")
        }
        else{
            Logger.error("Cannot retrieve sms")
        }
    }

    fun resendOtp(){
        // The request carries the current session id, which may be null.
        CertificationEvents.loadingChannel.postValue(true)
        authenticationRepository.resendSms(
            scope  = viewModelScope,
            resendSmsRequest     = ResendSmsRequest(sessionId.value),
            outcomeEvent = resendResponse
        )
    }

    /**
     * Returns true only when all four digits are filled; for "1", "2", "3", "" it returns false
     * and sends nothing.
     */
    fun submitOtp() : Boolean{
        val isActionEnabled =
            !otpDigit1.value.isNullOrBlank() &&
            !otpDigit2.value.isNullOrBlank() &&
            !otpDigit3.value.isNullOrBlank() &&
            !otpDigit4.value.isNullOrBlank()
        if(isActionEnabled) {

            // A stale message is cleared before the new attempt, so any inline error comes only
            // from the new reply.
            resetErrorState()
            deviceCertEvent.value = Unit

            // The digits "1", "2", "3", "4" give "1234". That value goes through
            // CertificateHelper.encode and is sent as otpHashB64 in place of the plain digits.
            val otp = "${otpDigit1.value}${otpDigit2.value}${otpDigit3.value}${otpDigit4.value}"
            CertificationEvents.loadingChannel.postValue(true)
            // deviceCertStep2Response is passed as the outcome event, and whatever is delivered
            // into it is what deviceCertOutcome maps.
            authenticationRepository.deviceCertificationStep2(
                scope  = viewModelScope,
                deviceCertStep2Request     = DeviceCertStep2Request(sessionToken = sessionId.value, otpHashB64 = CertificateHelper.encode(otp)),
                outcomeEvent = deviceCertStep2Response
            )

        }
        return isActionEnabled
    }

    /**
     * Returns the screen to its opening state: no error shown and all digit fields empty.
     */
    fun reset(){
        resetErrorState()
        clearOtpDigits()
    }

    /**
     * Sets the digits to empty strings, not null; submitOtp rejects both.
     */
    private fun clearOtpDigits() {
        otpDigit1.value = ""
        otpDigit2.value = ""
        otpDigit3.value = ""
        otpDigit4.value = ""
    }

    /**
     * Only fires resendEvent; no state is reset here.
     */
    fun resetResendEvent(){
        resendEvent.value = Unit
    }

    /**
     * A null status type falls to the else branch and gets icon_error.
     */
    private fun iconForStatus(statusType: StatusType?): Int =
        when(statusType){
            StatusType.EXPIRED, StatusType.SESSION_EXPIRED -> {
                R.drawable.icon_timeout
            }
            else -> {
                R.drawable.icon_error
            }
        }

    companion object {
        private const val TAG = "javaClass"
    }
}
