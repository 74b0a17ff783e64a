/*
 * Collects a device name from the user and passes it to a view model, together with a challenge
 * and session token received as arguments; the view model's live-data channels then drive the
 * screen. Arguments are read in onCreate, so the credentials reach the view model before the view
 * exists. onCreateView binds the layout, subscribes to the channels and wires up the field and
 * buttons. A proceed signal opens a biometric proposal dialog, whose answer returns as a fragment
 * result that either starts a biometric prompt or saves session data without biometrics. A
 * feedback signal opens the home screen with the task cleared.
 */
package it.synonor.cyrotor.authentication.namedevicecertification

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import app.certificate.BiometricAuthEvents
import app.databinding.NameDeviceCertificationBinding
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.BiometricProposalFragment
import it.synonor.cyrotor.home.HomeActivity

class NameDeviceCertificationFragment : NameDeviceCertificationFragmentBase() {

    private val viewModel: NameDeviceCertificationViewModel by viewModels()
    private lateinit var binding: NameDeviceCertificationBinding
    
    /**
     * Kept in the fragment rather than the view model and handed over on each confirm click; both
     * stay null if arguments are missing or lack these keys.
     */
    private var challenge: String? = null
    private var sessionToken: String? = null

    companion object {
        private const val CHALLENGE = "CHALLENGE"
        private const val SESSION_TOKEN = "SESSION_TOKEN"
        private const val PERSONAL_CODE = "PERSONAL_CODE"
        private const val CARD_NUMBER = "CARD_NUMBER"

        /**
         * Packs every value into the arguments bundle so the system can rebuild the fragment with
         * them; onCreate reads them back under the same keys.
         */
        fun newInstance(
            challenge: String?, 
            sessionToken: String?,
            personalCode: String,
            cardNumber: String
        ): NameDeviceCertificationFragment {
            return NameDeviceCertificationFragment().apply {
                arguments = Bundle().apply {
                    putString(CHALLENGE, challenge)
                    putString(SESSION_TOKEN, sessionToken)
                    putString(PERSONAL_CODE, personalCode)
                    putString(CARD_NUMBER, cardNumber)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, neither field is set and setCredentials is never called.
        arguments?.let {
            challenge = it.getString(CHALLENGE)
            sessionToken = it.getString(SESSION_TOKEN)
            viewModel.setCredentials(
                it.getString(PERSONAL_CODE),
                it.getString(CARD_NUMBER)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate<NameDeviceCertificationBinding>(inflater, R.layout.fragment_certification_insert_name, container, false)
        binding.setViewModel(viewModel)
        binding.setLifecycleOwner(viewLifecycleOwner)
        
        // Runs after binding is assigned, since setupViews touches its views. Observers tied to
        // viewLifecycleOwner are dropped when the view is destroyed and registered again on the
        // next onCreateView, so no duplicates build up.
        observeViewModel()
        setupViews()

        return binding.root
    }

    private fun observeViewModel() {
        viewModel.feedbackChannel.observe(viewLifecycleOwner) {
            navigateToHome(it)
        }
        
        viewModel.authenticationResult.observe(viewLifecycleOwner) { 
            onAuthenticationResult(it) 
        }
        
        viewModel.pushRegistrationResult.observe(viewLifecycleOwner) { 
            onPushRegistrationResult(it) 
        }
        
        viewModel.biometricAuthResult.observe(viewLifecycleOwner) { 
            onBiometricAuthResult(it) 
        }
        
        viewModel.biometricErrorResult.observe(viewLifecycleOwner) { 
            onBiometricErrorResult(it) 
        }

        viewModel.proceedChannel.observe(viewLifecycleOwner) {
            showBiometricProposal(it)
        }

        viewModel.biometricActivationChannel.observe(viewLifecycleOwner) {
            showBiometricError(it)
        }
    }
    
    private fun showBiometricProposal(unit: Unit) {
        // If the fragment is detached from its activity, no dialog appears and the signal is lost.
        // The request key must match the one registered in registerBiometricListener, or the
        // user's choice never returns here.
        activity?.supportFragmentManager?.let {
            val biometricProposal = BiometricProposalFragment.newInstance(
                requestKey = "BIOMETRIC_PROPOSAL_REQUEST_KEY"
            )
            biometricProposal.show(it, "NameDeviceCertificationFragment")
        }
    }
    
    private fun showBiometricError(unit: Unit) {
        Toast.makeText(
            requireContext(),
            getString(R.string.biometric_prompt_error_message),
            Toast.LENGTH_SHORT
        ).show()
    }
    
    private fun navigateToHome(unit: Unit) {
        HomeActivity.startClearTask(requireActivity())
    }
    
    private fun onAuthenticationResult(unit: Unit) {}
    private fun onPushRegistrationResult(unit: Unit) {}
    private fun onBiometricAuthResult(unit: Unit) {}
    private fun onBiometricErrorResult(unit: Unit) {}

    private fun setupViews() {
        registerBiometricListener()
        
        // Set default device name
        binding.deviceNameField.setText(Build.MODEL)
        
        // An explicit call is needed because the watcher is added only after setText. The default
        // model name would otherwise not update the button's state.
        updateConfirmEnabled()

        binding.continueButton.setOnClickListener { onConfirmClick(it) }
        binding.cancelButton.setOnClickListener { onBackClick(it) }
        
        binding.deviceNameField.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateConfirmEnabled()
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun registerBiometricListener() {
        // A missing boolean reads as false, so a result without the flag falls through to
        // saveSessionData(false).
        setFragmentResultListener("BIOMETRIC_PROPOSAL_REQUEST_KEY") { _, bundle ->
            val shouldShowBiometricPrompt = bundle.getBoolean("SHOULD_SHOW_BIOMETRIC_PROMPT")
            if (shouldShowBiometricPrompt) {
                // Whatever the prompt produces, success or error, is pushed into the view model's
                // two channels. The view model then reports back through biometricAuthResult or
                // biometricErrorResult.
                BiometricAuthEvents.authenticate(
                    fragment = this,
                    title = getString(R.string.biometric_prompt_title),
                    subtitle = "",
                    description = "",
                    negativeButton = getString(R.string.cancel),
                    viewModel.biometricAuthChannel,
                    viewModel.biometricErrorChannel
                )
            } else {
                viewModel.saveSessionData(false)
            }
        }
    }

    private fun onConfirmClick(view: View) {
        // The text is sent untrimmed, although updateConfirmEnabled trims it before its length
        // check.
        val deviceName = binding.deviceNameField.text.toString()
        viewModel.submitDeviceName(
            deviceName = deviceName,
            challenge = challenge,
            sessionToken = sessionToken
        )
    }

    /**
     * If the host is not a NameDeviceCertificationActivity, the safe cast yields null and the
     * click does nothing.
     */
    private fun onBackClick(view: View?) {
        (requireActivity() as? NameDeviceCertificationActivity)?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Enables the button only when the trimmed name has more than 3 characters. For example, "
     * abc " trims to length 3 and stays disabled, while "abcd" enables it. Null text counts as
     * empty.
     */
    fun updateConfirmEnabled() {
        val name = binding.deviceNameField.text?.trim() ?: ""
        binding.continueButton.isEnabled = name.length > 3
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
