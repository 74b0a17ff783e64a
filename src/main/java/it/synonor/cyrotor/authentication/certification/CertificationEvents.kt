package it.synonor.cyrotor.authentication.certification

import androidx.fragment.app.Fragment
import app.certificate.LiveEvent
import it.synonor.cyrotor.authentication.network.response.OtpStatusInfo
import it.synonor.cyrotor.authentication.network.response.UserDataToProceed

/**
 * The certification flow's process-wide events, observed by DeviceCertificationActivity: the
 * progress flag, the next screen, the user data to confirm and the OTP status. One-shot, so a new
 * certification never replays the last run's screen. Fields, with getters for the callers that
 * use them.
 */
object CertificationEvents {
    @JvmField val booleanChannel = LiveEvent<Boolean>()
    @JvmField val fragmentChannel = LiveEvent<Fragment>()
    @JvmField val userDataChannel = LiveEvent<UserDataToProceed>()
    @JvmField val otpStatusChannel = LiveEvent<OtpStatusInfo>()

    fun getBooleanChannel() = booleanChannel
    fun getFragmentChannel() = fragmentChannel
    fun getUserDataChannel() = userDataChannel
}
