/*
 * Turns the user's accept or decline choice into one-shot LiveEvents; each tap emits Unit on the
 * matching event.
 */
package it.synonor.cyrotor.authentication

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.certificate.LiveEvent

class BiometricProposalViewModel(application: Application) : AndroidViewModel(application) {

	val acceptEvent = LiveEvent<Unit>()
	val declineEvent = LiveEvent<Unit>()

	fun onAccept(): Unit = this.acceptEvent.setValue(Unit)

	fun onDecline(): Unit = this.declineEvent.setValue(Unit)

	companion object
}
