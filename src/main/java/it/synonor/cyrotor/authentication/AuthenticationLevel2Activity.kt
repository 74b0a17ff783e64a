/*
 * Hosts the second authentication step. newIntent packs the caller's options into extras, launch
 * and start open the screen, and on first creation addInitialFragment reads those extras to show
 * either a device-certification error outcome or the personal code entry. From then on
 * Level2LiveDataHolder drives the screen: each fragment it posts replaces the current one on the
 * back stack, its loading flag toggles the progress display, and a certification event opens
 * DeviceCertificationActivity. start first checks the Android keystore for the device key and
 * treats a missing key like an uncertified device.
 */
package it.synonor.cyrotor.authentication

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import browser.UrlLauncher
import callback.UrlCallback
import app.databinding.AuthenticationLevel2Binding
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.certification.DeviceCertificationActivity
import app.personalcode.PersonalCodeAccessFragment

class AuthenticationLevel2Activity : HiltAuthenticationLevel2Activity(), UrlCallback {

	//region Life-Cycle Callbacks

	override fun onCreate(savedInstanceState: Bundle?) {
		// Runs first so the fragment manager restores any saved fragments before the
		// savedInstanceState check below.
		super.onCreate(savedInstanceState)

		val binding = DataBindingUtil.setContentView<AuthenticationLevel2Binding>(this, R.layout.activity_authentication_level2)
		binding.viewModel = this.viewModel
		// Without a lifecycle owner, LiveData used in the layout (such as shouldShowLev1Title)
		// would not refresh the views.
		binding.lifecycleOwner = this
		this.binding = binding

		// The comparison with true turns missing extras (null) into false.
		this.viewModel.shouldShowLev1Title.value = this.intent.extras?.getBoolean(IntentParams.SHOULD_SHOW_LEV_1_AUTH_TITLE) == true

		// Only on the first creation: after recreation the fragment manager restores the step shown.
		if (savedInstanceState == null) this.addInitialFragment()
		// Observers are registered on every creation, including recreation, because they are tied
		// to this instance's lifecycle.
		this.observeOutcome()
	}

	//endregion

	//region UrlCallback Interface

	override fun onUrlSelected(url: String) {
		// Hosted fragments call this through UrlCallback; the activity finishes after opening the
		// URL, so it does not stay on the stack.
		UrlLauncher.open(this, url)
		this.finish()
		this.closeActivity()
	}

	//endregion

	//region Private Properties

	private val viewModel by viewModels<AuthenticationLevel2ViewModel>()
	private lateinit var binding: AuthenticationLevel2Binding

	//endregion

	//region Companion Object

	companion object {

		/**
		 * The keys are private, so callers must go through newIntent, launch or start to fill
		 * these extras.
		 */
		private object IntentParams {
			const val OP_ID = "OP_ID"
			const val CHALLENGE = "CHALLENGE"
			const val SHOULD_SHOW_CERTIFICATION_MISSING_ALERT = "SHOULD_SHOW_CERTIFICATION_MISSING_ALERT"
			const val SHOULD_SHOW_LEV_1_AUTH_TITLE = "SHOULD_SHOW_LEV_1_AUTH_TITLE"
			const val IS_HYBRID = "IS_HYBRID"
			const val CONFIRM_PERSONA_CODE_FOR_BIOMETRY = "CONFIRM_PERSONA_CODE_FOR_BIOMETRY"
		}

		/**
		 * Returns the [AuthenticationLevel2Activity] associated [Intent] built on the passed [context].
		 */
		@JvmStatic
		fun newIntent(
			context: Context,
			opId: String?,
			challenge: String?,
			shouldShowCertificationAlert: Boolean?,
			shouldShowLev1AuthenticationTitle: Boolean = false,
			isHybrid: Boolean = false,
			confirmPersonalCodeForBiometry: Boolean = false
		): Intent {
			val intent = Intent(context, AuthenticationLevel2Activity::class.java)
			// CLEAR_TOP removes activities above an existing instance in the task; FORWARD_RESULT
			// passes the caller's reply target on to this activity.
			intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
			intent.putExtra(IntentParams.OP_ID, opId)
			intent.putExtra(IntentParams.CHALLENGE, challenge)
			// A null value is stored as an absent value, and addInitialFragment then reads it back
			// as false.
			intent.putExtra(IntentParams.SHOULD_SHOW_CERTIFICATION_MISSING_ALERT, shouldShowCertificationAlert)
			intent.putExtra(IntentParams.SHOULD_SHOW_LEV_1_AUTH_TITLE, shouldShowLev1AuthenticationTitle)
			intent.putExtra(IntentParams.CONFIRM_PERSONA_CODE_FOR_BIOMETRY, confirmPersonalCodeForBiometry)
			// launch never passes isHybrid, so this is false on that path.
			intent.putExtra(IntentParams.IS_HYBRID, isHybrid)
			return intent
		}

		/**
		 * Starts level 2 for a key use (biometrics activation confirms the personal code); without
		 * the device key under [alias] the device is not certified, so the certification alert shows.
		 */
		fun start(activity: Activity, alias: String, password: CharArray?, isDeviceCertification: Boolean, isBiometricKeyActivation: Boolean) {
			// A KeyStore must be loaded before getKey can be called; load(null) is how the Android
			// keystore is opened.
			val keyStore = java.security.KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
			// getKey returns null when no entry exists under alias.
			val hasKey = keyStore.getKey(alias, password) != null
			// With isDeviceCertification false and the key present, the alert flag is false and
			// the personal code screen shows; if the key is missing, the flag is true and the
			// certification outcome shows.
			launch(activity, null, null, isDeviceCertification || !hasKey, confirmPersonalCodeForBiometry = isBiometricKeyActivation)
		}

		/**
		 * Starts the [AuthenticationLevel2Activity] from the passed [activity].
		 */
		fun launch(
			activity: Activity,
			opId: String?,
			challenge: String?,
			shouldShowCertificationAlert: Boolean?,
			shouldShowLev1AuthenticationTitle: Boolean = false,
			confirmPersonalCodeForBiometry: Boolean = false
		) {
			// isHybrid keeps its default of false here.
			activity.startActivity(
				newIntent(activity, opId, challenge, shouldShowCertificationAlert, shouldShowLev1AuthenticationTitle, confirmPersonalCodeForBiometry = confirmPersonalCodeForBiometry)
			)
		}
	}

	//endregion

	//region Private Functions

	/**
	 * Builds the initial fragment based on the intent extras.
	 */
	private fun addInitialFragment() {
		// Reads the certification-alert extra; when it is true, the certification outcome is shown
		// instead of the personal code.
		val isLev2AuthenticationMissing = this.intent.extras?.getBoolean(IntentParams.SHOULD_SHOW_CERTIFICATION_MISSING_ALERT) == true
		val fragment: Fragment = if (isLev2AuthenticationMissing) {
			// An error outcome whose button leads toward device certification, with the title and
			// suggestion hidden.
			AuthenticationOutcomeFragment.newInstance(
				isError = true,
				icon = R.drawable.icon_error,
				title = this.getString(R.string.certify_device_title),
				description = this.getString(R.string.certify_device_subtitle),
				buttonText = this.getString(R.string.certify_device_button_label),
				isTitleVisible = false,
				suggestion = false
			)
		} else {
			val opId = this.intent.extras?.getString(IntentParams.OP_ID)
			val challenge = this.intent.extras?.getString(IntentParams.CHALLENGE)
			// Stays null when the activity has no extras, and is passed to the fragment as is.
			val isHybrid = this.intent.extras?.getBoolean(IntentParams.IS_HYBRID)
			PersonalCodeAccessFragment.newInstance(opId, challenge, isHybrid, this.intent.extras?.getBoolean(IntentParams.CONFIRM_PERSONA_CODE_FOR_BIOMETRY))
		}
		// Not added to the back stack, so pressing back from this first step leaves the activity.
		this.supportFragmentManager.beginTransaction()
			.replace(R.id.fragment_container, fragment, fragment.javaClass.name)
			.commit()
	}

	/**
	 * Starts to observe changes in the [Level2LiveDataHolder].
	 */
	private fun observeOutcome() {

		// Each posted fragment goes on the back stack under its class name, so back returns to the
		// previous step.
		Level2LiveDataHolder.outcome.observe(this) { fragment ->
			this.supportFragmentManager.beginTransaction()
				.addToBackStack(fragment.javaClass.name)
				.replace(R.id.fragment_container, fragment, fragment.javaClass.name)
				.commit()
		}

		// Only routes the flag to the activity's show and hide loading methods.
		Level2LiveDataHolder.loading.observe(this) { isLoading ->
			if (isLoading) {
				this.showLoading()
			} else {
				this.hideLoading()
			}
		}
		// The emitted value is ignored; any emission opens device certification.
		Level2LiveDataHolder.certification.observe(this) {
			DeviceCertificationActivity.start(this)
		}
	}

	//endregion
}
