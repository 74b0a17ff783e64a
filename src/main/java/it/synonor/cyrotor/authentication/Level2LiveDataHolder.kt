package it.synonor.cyrotor.authentication

import androidx.fragment.app.Fragment
import app.certificate.LiveEvent

/**
 * The level 2 channels: the next screen, the loading state and the request to certify the device.
 * Process-wide, so observers must be lifecycle-bound.
 */
object Level2LiveDataHolder {
	/**
	 * Observers receive a built Fragment to show, not a screen id.
	 */
	val outcome = LiveEvent<Fragment>()
	val loading = LiveEvent<Boolean>()
	val certification = LiveEvent<Unit?>()
}
