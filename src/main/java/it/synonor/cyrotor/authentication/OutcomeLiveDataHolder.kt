/*
 * Shared singleton holding a fragment event and a loading event.
 */
package it.synonor.cyrotor.authentication

import androidx.fragment.app.Fragment

import app.certificate.LiveEvent

object OutcomeLiveDataHolder {
	val fragmentEvent = LiveEvent<Fragment>()
	val loadingEvent = LiveEvent<Boolean>()
}
