package it.synonor.cyrotor.authentication

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import browser.UrlLauncher
import callback.UrlCallback
import app.databinding.AuthenticationLevel1Binding
import it.synonor.cyrotor.R

/**
 * Hosts the level 1 authentication flow: the initial fragment is replaced in, and later fragments
 * from OutcomeLiveDataHolder are stacked on the back stack.
 */
class AuthenticationLevel1Activity : HiltAuthenticationLevel1Activity(), UrlCallback {

	//region Life-Cycle Callbacks

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Binding is set up before the fragments are added, so the fragment container exists when
		// the first transaction commits.
		val binding = DataBindingUtil.setContentView<AuthenticationLevel1Binding>(this, R.layout.activity_authentication_level1)
		binding.viewModel = this.viewModel
		binding.lifecycleOwner = this
		this.binding = binding

		// Only on the first creation: after recreation the fragment manager restores the step shown.
		if (savedInstanceState == null) this.addInitialFragment()
		this.observeOutcome()
	}

	//endregion

	//region UrlCallback Interface

	override fun onUrlSelected(url: String) {
		// The activity is finished right after the URL is opened, so the flow does not remain
		// behind the launched page.
		UrlLauncher.open(this, url)
		this.finish()
		this.closeActivity()
	}

	//endregion

	//region Private Properties

	private val viewModel by viewModels<AuthenticationLevel1ViewModel>()
	private lateinit var binding: AuthenticationLevel1Binding

	//endregion

	//region Private Functions

	/**
	 * Adds the initial [AuthenticationFragment] to the fragment container.
	 */
	private fun addInitialFragment() {
		val extras = this.intent.extras
		// A missing extra or an absent bundle gives a null opId, which is passed through
		// unchanged.
		val opId = extras?.getString(IntentParams.OP_ID)
		val fragment = AuthenticationFragment.newInstance(requestLev2Auth = false, opId = opId)
		this.supportFragmentManager.beginTransaction()
			.replace(R.id.fragment_container, fragment, fragment.javaClass.name)
			.commit()
	}

	/**
	 * Starts to observe changes in the [OutcomeLiveDataHolder].
	 */
	private fun observeOutcome() {

		// Each fragment emitted is pushed onto the back stack with its class name as the tag, so
		// Back returns to the previous step.
		OutcomeLiveDataHolder.fragmentEvent.observe(this) { fragment ->
			this.supportFragmentManager.beginTransaction()
				.addToBackStack(fragment.javaClass.name)
				.replace(R.id.fragment_container, fragment, fragment.javaClass.name)
				.commit()
		}

		OutcomeLiveDataHolder.loadingEvent.observe(this) { isLoading ->
			if (isLoading) {
				this.showLoading()
			} else {
				this.hideLoading()
			}
		}
	}

	//endregion

	//region Companion Object

	companion object {

		object IntentParams {
			const val OP_ID = "OP_ID"
		}

		/**
		 * Starts the [AuthenticationLevel1Activity] from the passed [activity].
		 */
		fun launch(activity: Activity, opId: String?) {
			val intent = Intent(activity, AuthenticationLevel1Activity::class.java)
			intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
			intent.putExtra(IntentParams.OP_ID, opId)
			activity.startActivity(intent)
		}
	}

	//endregion
}
