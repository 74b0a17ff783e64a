/*
 * Runs biometric activation in three steps. First the user confirms with the personal code on the
 * level 2 authentication screen. When PersonalCodeEvents reports that confirmation, the fragment
 * opens the biometric prompt. A success delivered through the ViewModel's LiveEvent marks
 * biometrics as activated and clears the task to the home screen. The "not now" button only hands
 * control back to the activity's back handling.
 */
package it.synonor.cyrotor.authentication.biometryactivation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import config.AuthConfig
import app.databinding.BiometryActivationBinding
import app.certificate.BiometricAuthEvents
import personalcode.PersonalCodeEvents
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.AuthenticationLevel2Activity
import it.synonor.cyrotor.home.HomeActivity
import app.certificate.SessionManager
import app.certificate.AppSettings

class BiometryActivationFragment : BiometryActivationFragmentBase() {

    private lateinit var binding: BiometryActivationBinding
    private val viewModel: BiometryActivationViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding gets the view lifecycle owner so that its LiveData bindings stop when the
        // view is destroyed, while the fragment instance may live on.
        binding = DataBindingUtil.inflate<BiometryActivationBinding>(inflater, R.layout.fragment_biometry_activation, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
            setViewModel(this@BiometryActivationFragment.viewModel)
        }

        // Imposto il flag per indicare che sto visualizzando il fragment BiometryActivationFragment
        SessionManager.getInstance().biometricPromptShown = true

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are wired only after onCreateView, because they read the lateinit binding,
        // which would throw if it were not yet set.
        setupListeners()
    }

    private fun setupListeners() {
        // The outcome arrives through the ViewModel, so it survives a configuration change. The
        // observer is tied to the view lifecycle, so a recreated view does not stack duplicate
        // observers.
        viewModel.authenticationResult.observe(viewLifecycleOwner) { result ->
            onBiometricSuccess(result)
        }

        // Level 2 authentication runs in a separate activity. Its result comes back only through
        // PersonalCodeEvents, not as an activity result.
        binding.activeButton.setOnClickListener { openLevel2Authentication(it) }
        binding.notNowButton.setOnClickListener { onCloseClick(it) }
        // The personal code confirmed on level 2: the biometric prompt turns biometrics on.
        PersonalCodeEvents.pushConfirmation.observe(viewLifecycleOwner) {
            if (it == true) {
                // The value is reset before the prompt is shown. LiveData redelivers its last
                // value to new observers, so leaving it true would reopen the prompt each time the
                // view is recreated.
                PersonalCodeEvents.pushConfirmation.value = false
                showBiometricPrompt()
            }
        }
    }

    /**
     * Only the fact of success matters here; the AuthenticationResult contents are not read.
     */
    private fun onBiometricSuccess(result: BiometricPrompt.AuthenticationResult) {
        AppSettings.putBoolean(requireContext(), "HAS_ACTIVATED_BIOMETRIC", true)
        // Vado direttamente alla HomeActivity
        HomeActivity.startClearTask(requireActivity())
    }

    private fun openLevel2Authentication(view: View) {
        AuthenticationLevel2Activity.start(
            activity = requireActivity(),
            alias = AuthConfig.alias(),
            password = AuthConfig.password(),
            isDeviceCertification = false,
            isBiometricKeyActivation = true
        )
    }

    private fun showBiometricPrompt() {
        BiometricAuthEvents.authenticate(this, getString(R.string.biometry_activation_title), "",
            getString(R.string.biometry_activation_subtitle), getString(R.string.close),
            viewModel.authenticationResult, viewModel.authenticationError)
    }

    private fun onCloseClick(view: View) {
        requireActivity().onBackPressed()
    }

    companion object {
        fun newInstance(): BiometryActivationFragment {
            return BiometryActivationFragment()
        }
    }
}
