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
    val sessionId = MutableLiveData<String>()
    val username = MutableLiveData<String>()
    val deviceId = MutableLiveData<String>()
    val phoneNumber = MutableLiveData<String>()
    val pin = MutableLiveData<String>()
    val puk = MutableLiveData<String>()

    val otpDigit1 = MutableLiveData<String>()
    val otpDigit2 = MutableLiveData<String>()
    val otpDigit3 = MutableLiveData<String>()
    val otpDigit4 = MutableLiveData<String>()

    val loading = MutableLiveData(false)
    val errorMessage = MutableLiveData<String?>()

    val deviceCertEvent = LiveEvent<Unit>()
    val resendEvent = LiveEvent<Unit>()

    /**
     * The apply block clears the four digits and the error state once, while the view model is
     * built, so the screen opens empty and not loading.
     */
    private val deviceCertStep2Response = LiveEvent<AuthenticationResponse?>().apply {
        clearOtpDigits()
        resetErrorState()
    }

    private fun resetErrorState() {
        loading.o(false)
        errorMessage.o(null)
    }

    /**
     * Each server reply to step 2 is turned into a screen change on CertificationEvents; the
     * mapped value itself is Unit, so this only runs while something observes deviceCertOutcome.
     */
    val deviceCertOutcome: LiveData<Unit> = deviceCertStep2Response.map {
        // The progress flag raised in submitOtp is lowered before any branch, so it is cleared on
        // success, on error and on a null reply alike.
        CertificationEvents.booleanChannel.m(false)
        it?.let {

            //check deviceCertStep2 response
            if(it.statusInfo?.status == Status.OK) {

                //fragment: user to enter pin or puk
                CertificationEvents.fragmentChannel.o(
                    PersonalCodeSelectionFragment.newInstance(
                        sessionId = sessionId.f(),
                        challenge  = it.challenge,
                        username = username.f(),
                        deviceId = deviceId.f(),
                        pin      = pin.f(),
                        puk      = puk.f()
                    ),
                )

            }
            else if((it.statusInfo?.messageType == MessageType.INFO) || (it.statusInfo?.messageType == MessageType.FAILURE)){
                //info or failure message

                when(val type = it.statusInfo!!.statusType){
                    // These four statuses end the certification: an outcome screen with a close
                    // button replaces the OTP screen, with an icon chosen by iconForStatus.
                    StatusType.EXPIRED, StatusType.LOCKED, StatusType.UNQUALIFIED, StatusType.SESSION_EXPIRED -> {
                        CertificationEvents.fragmentChannel.o(
                            AuthenticationOutcomeFragment.newInstance(
                                exitCertification = true,
                                iconRes           = iconForStatus(type),
                                title             = it.statusInfo!!.messageTitle,
                                subtitle          = it.statusInfo!!.messageText,
                                buttonText        = getApplication<CyroTorApplication>().getString(R.string.close)
                            )
                        )
                    }
                    else -> {
                        // Other INFO or FAILURE statuses keep the user on this screen and show the
                        // server's message text inline so the code can be retyped.
                        loading.o(true)
                        errorMessage.o(it.statusInfo!!.messageText)
                    }
                }
            }
            else{
                //fragment: generic error with close certification button
                CertificationEvents.fragmentChannel.o(
                    AuthenticationOutcomeFragment.newInstance(
                        exitCertification = true,
                        iconRes           = R.drawable.icon_timeout,
                        title             = application.getString(R.string.generic_error_dialog_title),
                        subtitle          = application.getString(R.string.generic_error_dialog_subtitle),
                        buttonText        = application.getString(R.string.close)
                    )
                )
            }
        }

        ?:
        //fragment: generic error with close certification button
        CertificationEvents.fragmentChannel.o(
            AuthenticationOutcomeFragment.newInstance(
                exitCertification = true,
                iconRes           = R.drawable.icon_timeout,
                title             = application.getString(R.string.generic_error_dialog_title),
                subtitle          = application.getString(R.string.generic_error_dialog_subtitle),
                buttonText        = application.getString(R.string.close)
            )
        )
    }

    private val resendResponse = LiveEvent<OtpResendResponse?>()
    /**
     * As with deviceCertOutcome, the reply is only logged and the progress flag cleared; a failed
     * resend changes nothing on screen.
     */
    val resendOutcome: LiveData<Unit> = resendResponse.map {
        CertificationEvents.booleanChannel.m(false)
        if(it?.statusInfo?.resendStatus == OtpResendStatus.OK){
            Logger.debug("otp code ok")
        }
        else{
            Logger.error("Cannot retrieve sms")
        }
    }

    fun resendOtp(){
        CertificationEvents.booleanChannel.m(true)
        authenticationRepository.resendSms(
            context  = viewModelScope,
            body     = ResendSmsRequest(sessionId.f()),
            response = resendResponse
        )
    }

    /**
     * Returns false without any network call unless all four digit fields hold a non-blank value.
     */
    fun submitOtp() : Boolean{
        val isActionEnabled =
            !otpDigit1.f().isNullOrBlank() &&
            !otpDigit2.f().isNullOrBlank() &&
            !otpDigit3.f().isNullOrBlank() &&
            !otpDigit4.f().isNullOrBlank()
        if(isActionEnabled) {

            // The previous inline error is cleared before a new attempt, so a stale message never
            // shows next to a fresh code.
            resetErrorState()
            deviceCertEvent.call()

            // The digits are joined in field order, for example "1", "2", "3", "4" gives "1234",
            // and only the encoded form from CertificateHelper is sent.
            val otp = "${otpDigit1.f()}${otpDigit2.f()}${otpDigit3.f()}${otpDigit4.f()}"
            CertificationEvents.booleanChannel.m(true)
            authenticationRepository.deviceCertificationStep2(
                context  = viewModelScope,
                body     = DeviceCertStep2Request(sessionId = sessionId.f(), cipheredOtpCode = CertificateHelper.encode(otp)),
                response = deviceCertStep2Response
            )

        }
        return isActionEnabled
    }

    /**
     * Returns the screen to its opening state: no error, not loading, and all digit fields empty.
     */
    fun reset(){
        resetErrorState()
        clearOtpDigits()
    }

    private fun clearOtpDigits() {
        otpDigit1.o("")
        otpDigit2.o("")
        otpDigit3.o("")
        otpDigit4.o("")
    }

    fun resetResendEvent(){
        resendEvent.call()
    }

    /**
     * Timeouts and expired sessions get the timeout icon; every other status, null included, gets
     * the error icon.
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
