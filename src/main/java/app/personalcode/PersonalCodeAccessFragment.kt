package app.personalcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.certificate.BiometricAuthEvents
import app.certificate.CertificationUtils
import app.databinding.PersonalCodeAccessBinding
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.personalCode.PersonalCodeAccessViewModel
import personalcode.PersonalCodeEvents

/**
 * Level 2: the six boxes of the personal code (or biometrics, where they are on). The view model
 * checks the code, signs the server's challenge with the device key and posts the outcome.
 */
class PersonalCodeAccessFragment : Fragment() {

    // Scoped to the host activity, whose Hilt factory builds it with its repository.
    private val viewModel: PersonalCodeAccessViewModel by activityViewModels()

    /**
     * The arguments are pushed into the view model on every view creation. Because the view model
     * is shared across the activity, the last fragment to create its view sets these values for
     * every screen of that activity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<PersonalCodeAccessBinding>(inflater, R.layout.fragment_personal_code_access, container, false)
        // Without a lifecycle owner, the binding does not follow the view model's LiveData, so the
        // code boxes would never update.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)
        val args = requireArguments()
        viewModel.identifier.value = args.getString(OP_ID)
        viewModel.challenge.value = args.getString(CHALLENGE)
        viewModel.setPushAuthentication(args.getBoolean(IS_HYBRID))
        viewModel.setBiometricRequested(args.getBoolean(CONFIRM_FOR_BIOMETRY))
        observe()
        return binding.root
    }

    private fun observe() {
        val owner = viewLifecycleOwner
        // The results are mapped lazily: observing them is what runs the login and the prompt.
        viewModel.loginL2Result.observe(owner) { }
        viewModel.biometricSuccessResult.observe(owner) { }
        viewModel.biometricErrorResult.observe(owner) { }
        // Only a true value empties the six boxes. False or null leave the typed digits in place.
        viewModel.inputError.observe(owner) { if (it == true) viewModel.clearInputs() }
        viewModel.resetEvent.observe(owner) { showBiometricPrompt() }
        // Three wrong codes (or a device the server no longer knows): the device is decertified.
        viewModel.lockedEvent.observe(owner) {
            // The locked state resets certification from the application context, so it still runs
            // as this screen goes away.
            CertificationUtils.initialize(requireActivity().application)
        }
        // Confirming mode: the code is right, the biometrics activation screen takes over.
        PersonalCodeEvents.pushConfirmation.observe(owner) {
            // This reads the argument again, so a confirmation finishes the activity only in
            // confirming mode.
            if (it == true && requireArguments().getBoolean(CONFIRM_FOR_BIOMETRY)) requireActivity().finish()
        }
    }

    private fun showBiometricPrompt() {
        // The prompt's outcome comes back only through the two view-model events passed last.
        BiometricAuthEvents.authenticate(this, getString(R.string.authentication_level_2_section_title), "",
            getString(R.string.personal_code_access_biometric), getString(R.string.close),
            viewModel.biometricSuccessEvent, viewModel.biometricErrorEvent)
    }

    companion object {
        private const val OP_ID = "OP_ID"
        private const val CHALLENGE = "CHALLENGE"
        private const val IS_HYBRID = "IS_HYBRID"
        private const val CONFIRM_FOR_BIOMETRY = "CONFIRM_FOR_BIOMETRY"

        /**
         * A null flag is stored as false, so callers may pass null for "not requested".
         */
        fun newInstance(opId: String?, challenge: String?, isHybrid: Boolean?, confirmForBiometry: Boolean?) =
            PersonalCodeAccessFragment().apply {
                arguments = Bundle().apply {
                    putString(OP_ID, opId)
                    putString(CHALLENGE, challenge)
                    putBoolean(IS_HYBRID, isHybrid == true)
                    putBoolean(CONFIRM_FOR_BIOMETRY, confirmForBiometry == true)
                }
            }
    }
}
