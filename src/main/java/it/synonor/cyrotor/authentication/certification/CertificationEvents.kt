package it.synonor.cyrotor.authentication.certification

import androidx.fragment.app.Fragment
import app.certificate.LiveEvent
import it.synonor.cyrotor.authentication.network.response.OtpStatusInfo
import it.synonor.cyrotor.authentication.network.response.UserDataToProceed

/**
 * The certification flow's process-wide events, observed by DeviceCertificationActivity: the
 * progress flag, the next screen, the user data to confirm and the OTP status. One-shot, so a new
 * certification never replays the last run's screen.
 */
object CertificationEvents {
    /**
     * True while a request runs; the step 3 reply sets it false whatever its status.
     */
    val loadingChannel = LiveEvent<Boolean>()
    /**
     * Carries a built screen, so observers only show it.
     */
    val fragmentChannel = LiveEvent<Fragment>()
    val userDataChannel = LiveEvent<UserDataToProceed>()
    val otpStatusChannel = LiveEvent<OtpStatusInfo>()
}
