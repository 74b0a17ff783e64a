package it.synonor.cyrotor.authentication

import android.app.Application
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import callback.UrlCallback
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeMessageStore
import config.AppSettings
import app.certificate.BiometricAuthEvents
import app.certificate.isBiometricAvailable
import app.certificate.LiveEvent
import app.certificate.AppSettings as PreferenceStore

/**
 * Holds the outcome screen state and sends the flow result either to the caller or to the home
 * screen.
 */
class AuthenticationOutcomeViewModel(application: Application) : AndroidViewModel(application) {

	//region Mutable Observables

	/**
	 * Wrapper to expose the property in order to close the flow.
	 */
	val closeEvent = LiveEvent<Unit?>()

	/**
	 * Whether the outcome is an error.
	 */
	val errorState = MutableLiveData<Boolean?>()

	/**
	 * Set only by refreshBiometricProposal; it stays null until that is called.
	 */
	val biometricProposal = MutableLiveData<Boolean?>()

	/**
	 * Wrapper to expose the property to the fragment in order to trigger the biometric authentication.
	 */
	val biometricPromptEvent = LiveEvent<BiometricPrompt.AuthenticationResult>()

	/**
	 * Wrapper to expose the property to the fragment in order to trigger an error event related to biometric authentication.
	 */
	val biometricErrorEvent = LiveEvent<BiometricAuthEvents.BiometricError>()

	/**
	 * Whether the outcome belongs to a device certification.
	 */
	val deviceCertification = MutableLiveData<Boolean?>()

	/**
	 * Icon resource of the outcome.
	 */
	val iconRes = MutableLiveData<Int?>()

	/**
	 * Title of the outcome.
	 */
	val titleText = MutableLiveData<String?>()

	/**
	 * Button label of the outcome.
	 */
	val buttonLabel = MutableLiveData<String?>()

	//endregion

	//region Private Properties

	private var outcomeCallback: UrlCallback? = null
	var isVisibleSuggestion: Boolean? = false
		private set
	var isTitleVisible: Boolean? = false
		private set
	private var isPush: Boolean = false

	//endregion

	//region Public Functions

	/**
	 * Sets observable properties to proper values.
	 */
	fun update(
		isError: Boolean?,
		icon: Int?,
		title: String?,
		description: String?,
		buttonText: String?,
		isDeviceCertification: Boolean?,
		isVisibleSuggestion: Boolean?,
		isTitleVisible: Boolean?,
		isPush: Boolean
	) {
		this.errorState.value = isError
		this.iconRes.value = icon
		this.titleText.value = title
		this.buttonLabel.value = buttonText
		this.deviceCertification.value = isDeviceCertification
		this.isVisibleSuggestion = isVisibleSuggestion
		this.isTitleVisible = isTitleVisible
		this.isPush = isPush
	}

	/**
	 * Dispatch the outcome related to the current flow.
	 */
	fun dispatchOutcome() {
		// A null errorState or deviceCertification skips sending, because only an explicit false
		// passes.
		if (this.errorState.value == false && this.deviceCertification.value == false) {
			// Push outcomes and outcomes already marked as sent are never dispatched.
			if (!AppSettings.isOutcomeSent() && !this.isPush) {
				val message = if (AppSettings.isOidcFlow()) {
					AppSettings.formatMessage(this.getApplication<CyroTorApplication>().getString(R.string.idp_oidc))
				} else {
					AppSettings.formatMessage(this.getApplication<CyroTorApplication>().getString(R.string.idp))
				}
				// A null formatted message sends nothing, yet the settings below are still
				// written.
				if (message != null) {
					if (AppSettings.isReturnToCaller()) {
						// registerOutcomeCallback must have received a non-null callback first, or
						// this throws.
						this.outcomeCallback!!.onUrlSelected(message)
					} else {
						HomeMessageStore.messages.value = message
					}
				}
				AppSettings.setOutcomeSent(true)
				AppSettings.commitSettings()
			}
		}
		// These resets and the close event run on every path, including errors and device
		// certifications.
		AppSettings.setFlowInProgress(false)
		AppSettings.setCancelled(false)
		this.closeEvent.emitNull()
	}

	fun refreshBiometricProposal() {
		// A null deviceCertification counts as not a certification, so the proposal can still
		// show.
		this.biometricProposal.value = this.shouldShowBiometric(isDeviceCertification = this.deviceCertification.value ?: false)
	}

	fun registerOutcomeCallback(callback: UrlCallback?) {
		this.outcomeCallback = callback
	}

	//endregion

	//region Private Functions

	private fun shouldShowBiometric(isDeviceCertification: Boolean): Boolean {
		// Shown only when biometrics are available, not yet activated, not a certification, and
		// the outcome is an explicit success.
		return isBiometricAvailable(this.getApplication<Application>()) && PreferenceStore.getBoolean(
			this.getApplication<Application>(),
			"HAS_ACTIVATED_BIOMETRIC", false
		).not() && isDeviceCertification.not() && this.errorState.value == false
	}

	//endregion
}
