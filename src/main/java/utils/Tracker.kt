/*
 * Maps each card operation to a fixed event name and passes it to Analytics. Boolean outcomes
 * become SUCCESS or FAILURE with no error code, while the error reporters always record FAILURE
 * with the given code, which may be null. No method here produces PARTIAL_FAILURE.
 */
package utils

import tracking.Analytics
import tracking.AnalyticsEvent
import tracking.AnalyticsStatus

/** Outcome tracking of the card operations, recorded through the app's [Analytics]. */
object Tracker {
    private fun outcome(name: String, success: Boolean) =
        Analytics.track(AnalyticsEvent(name, null, if (success) AnalyticsStatus.SUCCESS else AnalyticsStatus.FAILURE))

    private fun failure(name: String, code: String?) = Analytics.track(AnalyticsEvent(name, code, AnalyticsStatus.FAILURE))

    fun trackRegistration(success: Boolean) = outcome("registration", success)
    fun trackChangePin(success: Boolean) = outcome("change_pin", success)
    fun trackAuthentication(success: Boolean) = outcome("authentication", success)
    fun trackHybrid(success: Boolean) = outcome("hybrid_authentication", success)
    fun trackSslError(error: String?) = failure("ssl_error", error)
    fun trackIasError(error: String?) = failure("ias_error", error)
    /**
     * These two carry no error code, so only the event name tells them apart.
     */
    fun trackPinInputError() = failure("pin_input_error", null)
    fun trackNoExtendedApdu() = failure("no_extended_apdu", null)
}
