/*
 * Collects a six-character personal code across six single-character inputs and starts device
 * certification with it. onCreate reads the arguments written by newInstance and tries to create
 * the device certificate for the card number. Any failure is routed to an error outcome screen.
 * onCreateView binds the layout and wires the input listeners through setupCharInputs, and
 * onViewCreated wires the next button. Each input's text watcher re-validates through the view
 * model and moves focus forward, while key listeners use per-field backspace flags to move focus
 * back. Biometric proposal answers return through a fragment result listener keyed by the same
 * string used to show the proposal.
 */
package app.personalcode

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import app.certificate.ActivityHelper
import app.certificate.BiometricAuthEvents
import app.certificate.BiometricHelper
import app.certificate.nullToEmpty
import app.otp.BaseFragment
import app.cie.storage.SecureStorage
import app.cyrotor.CyroTorPreferences
import app.databinding.PersonalCodeSelectionBinding
import app.network.PushCertificateManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.AuthenticationOutcomeFragment
import it.synonor.cyrotor.authentication.BiometricProposalFragment
import it.synonor.cyrotor.authentication.CertificationFragment
import it.synonor.cyrotor.authentication.certification.CertificationEvents
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationActivity
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceEvents
import it.synonor.cyrotor.authentication.personalCode.PersonalCodeSelectionViewModel
import it.synonor.cyrotor.exception.DeviceCertificateException
import logging.Logger

/**
 * The view model is bound into the layout, so the six code parts, form validity and biometric
 * events all live there rather than in this fragment.
 */
class PersonalCodeSelectionFragment : BaseFragment() {

    private lateinit var binding: PersonalCodeSelectionBinding
    
    private val viewModel: PersonalCodeSelectionViewModel by viewModels()
    /**
     * Filled from NIS_USER in onCreate. While it or firstName is empty, a saved device name
     * neither updates preferences nor clears stored user files.
     */
    private var nisUser: String = ""
    private var firstName: String = ""

    companion object {
        /**
         * The bundle keys written here are exactly the ones onCreate reads back. Null arguments
         * are stored as null, and onCreate turns the two user fields into empty strings in that
         * case.
         */
        fun newInstance(sessionToken: String?, challenge: String?, cardNumber: String?, password: String?, nis: String?, firstName: String?): PersonalCodeSelectionFragment {
            val fragment = PersonalCodeSelectionFragment()
            val bundle = Bundle()
            bundle.putString("SESSION_TOKEN", sessionToken)
            bundle.putString("CHALLENGE", challenge)
            bundle.putString("CARD_NUMBER", cardNumber)
            bundle.putString("PASSWORD", password)
            bundle.putString("NIS_USER", nis)
            bundle.putString("FIRST_NAME_USER", firstName)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Set after a backspace on an empty field; the next backspace moves focus to the previous field
    private var secondCharCleared = false
    private var thirdCharCleared = false
    private var fourthCharCleared = false
    private var fifthCharCleared = false
    private var sixthCharCleared = false

    private fun openCertificationFragment() {
        // Joins the six parts in field order, so parts "4","8","1","5","9","2" give "481592", the
        // code CertificationFragment receives.
        val personalCode = viewModel.personalCodePart1.value.nullToEmpty() +
            viewModel.personalCodePart2.value.nullToEmpty() +
            viewModel.personalCodePart3.value.nullToEmpty() +
            viewModel.personalCodePart4.value.nullToEmpty() +
            viewModel.personalCodePart5.value.nullToEmpty() +
            viewModel.personalCodePart6.value.nullToEmpty()
        // documentNumber holds the CHALLENGE argument and serialNumber the SESSION_TOKEN argument,
        // as set in onCreate.
        val certificationFragment = CertificationFragment.newInstance(viewModel.documentNumber.value, viewModel.serialNumber.value, personalCode, viewModel.cardNumber.value, nisUser, firstName)
        // Replaces whatever is in fragment_container without adding a back stack entry, tagging
        // the new fragment with its class name.
        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, certificationFragment, certificationFragment.javaClass.name).commit()
    }

    private fun launchNameDeviceCertification(pushPermissionsActive: Boolean) {
        // Builds the code the same way as openCertificationFragment; the two must stay in step so
        // both routes certify the same value.
        val personalCode = viewModel.personalCodePart1.value.nullToEmpty() + viewModel.personalCodePart2.value.nullToEmpty() + viewModel.personalCodePart3.value.nullToEmpty() + viewModel.personalCodePart4.value.nullToEmpty() + viewModel.personalCodePart5.value.nullToEmpty() + viewModel.personalCodePart6.value.nullToEmpty()
        NameDeviceCertificationActivity.launch(requireActivity(), viewModel.documentNumber.value, viewModel.serialNumber.value, pushPermissionsActive, personalCode, viewModel.cardNumber.value, nisUser, firstName)
    }

    private fun setupCharInputs() {
        registerBiometricResultListener()
        // Observed with the fragment, not the view, as owner, so this reacts for the fragment's
        // whole lifecycle.
        NameDeviceEvents.successChannel.observe(this) { isSaved ->
            if (isSaved) {
                if (nisUser != "" && firstName != "") {
                    CyroTorPreferences.getInstance(requireActivity()).setFirstName(firstName)
                    CyroTorPreferences.getInstance(requireActivity()).setRepukNis(nisUser)
                    // The first name and NIS are written to preferences first. The stored user
                    // files are then deleted only when that NIS differs from the normalized user
                    // id held in secure storage.
                    if (nisUser != SecureStorage.getNormalizedUserId(requireActivity().getApplication())) {
                        clearStoredCredentials()
                    }
                }
            }
        }
        binding.inputOne.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                viewModel.updateValidation()
                if (viewModel.isPersonalCodeComplete()) {
                    // Reassigning the unchanged value still notifies formValid's observers, which
                    // runs the observer below that hides the keyboard and clears focus from all
                    // six inputs.
                    viewModel.formValid.value = viewModel.formValid.value
                } else if (editable != null && editable.length > 0) {
                    // Only a non-empty field advances focus, so deleting its character leaves
                    // focus where it is.
                    binding.inputTwo.requestFocus()
                }
                viewModel.resetIfEmpty()
            }
        })
        // Acts only on backspace in an empty second field. The first press arms secondCharCleared
        // and lets the event pass; the next press moves focus to the first field and consumes the
        // event. Any other key, or any key in a non-empty field, is passed on unconsumed.
        binding.inputTwo.setOnKeyListener { _, _, keyEvent ->
            if (keyEvent.keyCode != KeyEvent.KEYCODE_DEL || !binding.inputTwo.text.isNullOrEmpty()) {
                return@setOnKeyListener false
            }
            if (secondCharCleared) {
                resetBackspaceFlags()
                binding.inputOne.requestFocus()
                return@setOnKeyListener true
            }
            // Disarms every other field's flag so an armed press elsewhere cannot carry over. For
            // example, backspace on empty field 5 and then on empty field 2 leaves only field 2
            // armed.
            resetBackspaceFlagsFrom(2)
            secondCharCleared = true
            false
        }
        binding.inputTwo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                viewModel.updateValidation()
                if (viewModel.isPersonalCodeComplete()) {
                    viewModel.formValid.value = viewModel.formValid.value
                } else if (editable != null && editable.length > 0) {
                    binding.inputThree.requestFocus()
                }
                viewModel.resetIfEmpty()
            }
        })
        // Same two-press backspace rule as field two, stepping focus back to field two.
        binding.inputThree.setOnKeyListener { _, _, keyEvent ->
            if (keyEvent.keyCode != KeyEvent.KEYCODE_DEL || !binding.inputThree.text.isNullOrEmpty()) {
                return@setOnKeyListener false
            }
            if (thirdCharCleared) {
                resetBackspaceFlags()
                binding.inputTwo.requestFocus()
                return@setOnKeyListener true
            }
            resetBackspaceFlagsFrom(3)
            thirdCharCleared = true
            false
        }
        binding.inputThree.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                viewModel.updateValidation()
                if (viewModel.isPersonalCodeComplete()) {
                    viewModel.formValid.value = viewModel.formValid.value
                } else if (editable != null && editable.length > 0) {
                    binding.inputFour.requestFocus()
                }
                viewModel.resetIfEmpty()
            }
        })
        // Same two-press rule, stepping back to field three.
        binding.inputFour.setOnKeyListener { _, _, keyEvent ->
            if (keyEvent.keyCode != KeyEvent.KEYCODE_DEL || !binding.inputFour.text.isNullOrEmpty()) {
                return@setOnKeyListener false
            }
            if (fourthCharCleared) {
                resetBackspaceFlags()
                binding.inputThree.requestFocus()
                return@setOnKeyListener true
            }
            resetBackspaceFlagsFrom(4)
            fourthCharCleared = true
            false
        }
        binding.inputFour.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                viewModel.updateValidation()
                if (viewModel.isPersonalCodeComplete()) {
                    viewModel.formValid.value = viewModel.formValid.value
                } else if (editable != null && editable.length > 0) {
                    binding.inputFive.requestFocus()
                }
                viewModel.resetIfEmpty()
            }
        })
        // Same two-press rule, stepping back to field four.
        binding.inputFive.setOnKeyListener { _, _, keyEvent ->
            if (keyEvent.keyCode != KeyEvent.KEYCODE_DEL || !binding.inputFive.text.isNullOrEmpty()) {
                return@setOnKeyListener false
            }
            if (fifthCharCleared) {
                resetBackspaceFlags()
                binding.inputFour.requestFocus()
                return@setOnKeyListener true
            }
            resetBackspaceFlagsFrom(5)
            fifthCharCleared = true
            false
        }
        binding.inputFive.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                viewModel.updateValidation()
                if (viewModel.isPersonalCodeComplete()) {
                    viewModel.formValid.value = viewModel.formValid.value
                } else if (editable != null && editable.length > 0) {
                    binding.inputSix.requestFocus()
                }
                viewModel.resetIfEmpty()
            }
        })
        // Same two-press rule, stepping back to field five.
        binding.inputSix.setOnKeyListener { _, _, keyEvent ->
            if (keyEvent.keyCode != KeyEvent.KEYCODE_DEL || !binding.inputSix.text.isNullOrEmpty()) {
                return@setOnKeyListener false
            }
            if (sixthCharCleared) {
                resetBackspaceFlags()
                binding.inputFive.requestFocus()
                return@setOnKeyListener true
            }
            resetBackspaceFlagsFrom(6)
            sixthCharCleared = true
            false
        }
        binding.inputSix.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                viewModel.updateValidation()
                if (viewModel.isPersonalCodeComplete()) {
                    viewModel.formValid.value = viewModel.formValid.value
                }
                viewModel.resetIfEmpty()
            }
        })
        // Runs on every formValid emission, including the forced re-emissions from the text
        // watchers, whatever value is emitted.
        viewModel.formValid.observe(viewLifecycleOwner) { _ ->
            binding.inputContainer.requestFocus()
            ActivityHelper.hideKeyboard(this)
            binding.inputOne.clearFocus()
            binding.inputTwo.clearFocus()
            binding.inputThree.clearFocus()
            binding.inputFour.clearFocus()
            binding.inputFive.clearFocus()
            binding.inputSix.clearFocus()
        }
        // Each emission shows the proposal dialog. The request key string matches the one
        // registerBiometricResultListener listens on, and the two must stay identical.
        viewModel.biometricSuccessEvent.observe(viewLifecycleOwner) { _ ->
            val activity = activity
            if (activity != null) {
                val supportFragmentManager = activity.supportFragmentManager 
                if (supportFragmentManager != null) {
                    val biometricProposalFragment = BiometricProposalFragment.newInstance("BIOMETRIC_PROPOSAL_REQUEST_KEY")
                    biometricProposalFragment.show(supportFragmentManager, "PersonalCodeSelectionFragment")
                }
            }
        }
        viewModel.biometricFailedEvent.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), getString(R.string.biometric_prompt_error_message), Toast.LENGTH_SHORT).show()
        }
        viewModel.deviceCertificationResult.observe(viewLifecycleOwner) {
        }
        viewModel.pushRegistrationResult.observe(viewLifecycleOwner) {
        }
        viewModel.biometricFailedResult.observe(viewLifecycleOwner) {
        }
        viewModel.personalCodeHint.observe(viewLifecycleOwner) {
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // With no arguments at all, the view model fields and both user strings keep their
        // defaults.
        val arguments = arguments
        if (arguments != null) {
            // SESSION_TOKEN goes into serialNumber and CHALLENGE into documentNumber, and both are
            // passed on in that mapping by the two certification launchers.
            viewModel.serialNumber.value = arguments.getString("SESSION_TOKEN")
            viewModel.documentNumber.value = arguments.getString("CHALLENGE")
            val cardNumber = arguments.getString("CARD_NUMBER")
            if (cardNumber != null) {
                // If certificate creation throws, the message is logged and an error outcome is
                // published, but the card number is still stored below.
                try {
                    PushCertificateManager.createDeviceCertificate(cardNumber, requireContext())
                } catch (e: Exception) {
                    Logger.error("DeviceCertificateException : " + e.message)
                    showCertificateError(e.message.toString())
                }
                viewModel.cardNumber.value = cardNumber
            } else {
                // Without a card number the error outcome is published and cardNumber stays unset
                // in the view model.
                showCertificateError("cardNumber is null")
            }
            // The default also applies when the key holds null, so nisUser and firstName never
            // become null.
            nisUser = arguments.getString("NIS_USER", "")
            firstName = arguments.getString("FIRST_NAME_USER", "")
        }
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val binding = DataBindingUtil.inflate<PersonalCodeSelectionBinding>(layoutInflater, R.layout.fragment_personal_code_selection, viewGroup, false)
        this.binding = binding
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        // binding must be assigned before this call, because every listener set up there reads the
        // binding's views.
        setupCharInputs()
        return this.binding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        binding.nextButton.setOnClickListener {
            val notificationManager = NotificationManagerCompat.from(requireContext())
            // With notifications already enabled, the certification fragment opens directly.
            // Otherwise BiometricHelper receives both routes: opening the fragment, or launching
            // the device-naming activity with the boolean it reports.
            if (notificationManager.areNotificationsEnabled()) {
                openCertificationFragment()
            } else {
                BiometricHelper.requestNotificationPermission(requireContext(), requireActivity(), { openCertificationFragment() }) {
                    launchNameDeviceCertification(it)
                }
            }
        }
        binding.helpText.setOnClickListener {
            // The help text acts as a back action for the hosting activity.
            activity?.onBackPressed()
        }
    }

    /**
     * Called once a backspace has moved focus back, so the next empty-field backspace anywhere
     * needs two presses again.
     */
    private fun resetBackspaceFlags() {
        secondCharCleared = false
        thirdCharCleared = false
        fourthCharCleared = false
        fifthCharCleared = false
        sixthCharCleared = false
    }

    // Clears every backspace flag except the one of the given field
    private fun resetBackspaceFlagsFrom(fromField: Int) {
        // Field one has no flag because it has no key listener and no earlier field. Any other
        // value leaves all flags unchanged.
        when (fromField) {
            2 -> { thirdCharCleared = false; fourthCharCleared = false; fifthCharCleared = false; sixthCharCleared = false }
            3 -> { secondCharCleared = false; fourthCharCleared = false; fifthCharCleared = false; sixthCharCleared = false }
            4 -> { secondCharCleared = false; thirdCharCleared = false; fifthCharCleared = false; sixthCharCleared = false }
            5 -> { secondCharCleared = false; thirdCharCleared = false; fourthCharCleared = false; sixthCharCleared = false }
            6 -> { secondCharCleared = false; thirdCharCleared = false; fourthCharCleared = false; fifthCharCleared = false }
        }
    }

    private fun showCertificateError(message: String) {
        // Records the message as a non-fatal Crashlytics exception. It then builds a generic error
        // outcome and publishes it on CertificationEvents.fragmentChannel instead of showing it
        // from this fragment.
        FirebaseCrashlytics.getInstance().recordException(DeviceCertificateException(message))
        val certificationOutcomeFragment = AuthenticationOutcomeFragment.newInstance(true, R.drawable.icon_error, getString(R.string.generic_error_dialog_title), getString(R.string.generic_error_dialog_subtitle), getString(R.string.close))
        CertificationEvents.fragmentChannel.value = certificationOutcomeFragment
    }

    private fun clearStoredCredentials() {
        val application = requireActivity().application
        SecureStorage.deleteUserFiles(application)
    }
    private fun registerBiometricResultListener() {
        // Receives the answer from the proposal dialog shown by the biometricSuccessEvent
        // observer. getBoolean reads a missing flag as false, so only an explicit true opens the
        // biometric prompt; anything else saves credentials with false.
        setFragmentResultListener("BIOMETRIC_PROPOSAL_REQUEST_KEY") { _, bundle ->
            val shouldShow = bundle.getBoolean("SHOULD_SHOW_BIOMETRIC_PROMPT")
            if (shouldShow) {
                val promptTitle = getString(R.string.biometric_prompt_title)
                val buttonTitle = getString(R.string.cancel)
                // The subtitle and description are passed as empty strings. The view model's
                // success and failure events are handed over for the prompt's outcome.
                BiometricAuthEvents.authenticate(this@PersonalCodeSelectionFragment, promptTitle, "", "", buttonTitle, viewModel.biometricSuccessEvent, viewModel.biometricFailedEvent)
            } else {
                viewModel.saveCredentials(false)
            }
        }
    }
}
