/*
 * Shows the activation prompt in one of two modes and turns the user's choice into the host
 * activity's result before finishing it. onCreate reads the arguments set by newInstance or
 * newNfcInstance, and in normal mode parses the JSON to get a session token. The next button and
 * back press both run onContinue, the action text runs onCancel, and each branches on the NFC
 * flag. In NFC mode, continuing deletes stored user files and cancelling reinitializes
 * certification utilities. In normal mode, continuing fires a credential request through the view
 * model and then reinitializes, while cancelling hands the JSON back to the caller.
 */
package it.synonor.cyrotor.authentication.activation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.certificate.CertificationUtils
import app.cie.storage.SecureStorage
import app.databinding.ActivationCredentialBinding
import com.google.gson.Gson
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.network.response.UserDataToProceed

class ActivationCredentialFragment : HiltActivationFragment() {

    companion object {
        private const val ARG_USER_DATA_TO_PROCEED_JSON = "USER_DATA_TO_PROCEED_JSON"
        private const val ARG_FROM_NFC_ACTIVITY = "FROM_NFC_ACTIVITY"

        fun newInstance(userDataToProceedJson: String?): ActivationCredentialFragment {
            val fragment = ActivationCredentialFragment()
            val args = Bundle()
            args.putString(ARG_USER_DATA_TO_PROCEED_JSON, userDataToProceedJson)
            fragment.arguments = args

            return fragment
        }

        fun newNfcInstance(): ActivationCredentialFragment {
            val fragment = ActivationCredentialFragment()
            val args = Bundle()
            args.putBoolean(ARG_FROM_NFC_ACTIVITY, true)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: ActivationCredentialBinding
    private val viewModel: ActivationCredentialViewModel by viewModels()

    private var fromNfcActivity: Boolean = false
    private var userDataToProceed: UserDataToProceed? = null
    private var userDataToProceedJson: String = ""
    private var userToken: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            userDataToProceedJson = it.getString(ARG_USER_DATA_TO_PROCEED_JSON, "")
            // Gson returns null for the empty string read in NFC mode, which leaves userToken
            // empty; malformed JSON throws here instead.
            userDataToProceed = Gson().fromJson(userDataToProceedJson, UserDataToProceed::class.java)
            userToken = userDataToProceed?.sessionToken ?: ""
            fromNfcActivity = it.getBoolean(ARG_FROM_NFC_ACTIVITY, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_credential_activation,
                container,
                false
            )
        // Ties the binding's LiveData observation to the view's lifecycle rather than to the
        // fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setViewModel(viewModel)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Back navigation behaves like the continue button
    fun onBackRequested() {
        onContinue()
    }

    private fun setupView() {
        binding.nextButton.setOnClickListener {
            onContinue()
        }

        binding.actionText.setOnClickListener {
            onCancel()
        }

        // Only the texts differ between modes; both listeners are wired the same way and branch
        // when clicked.
        if (fromNfcActivity) {
            binding.subtitle.text = getString(R.string.manage_identity_subtitle_identity)
            binding.bodyText.text = getString(R.string.are_already_credentials_associated)
        } else {
            binding.subtitle.text = getString(R.string.manage_identity_subtitle_cie)
            binding.bodyText.text = getString(R.string.is_already_card_associated)
        }
    }

    private fun onContinue() {
        if (fromNfcActivity) {
            // requireActivity throws if the fragment is detached, so this must run while it is
            // attached.
            SecureStorage.deleteUserFiles(requireActivity().application)

            finishNfcActivity(false)
        } else {
            // An empty token means no session was parsed, so no request is sent, but the activity
            // still finishes as cancelled.
            if (userToken != "") {
                viewModel.loadCredentials(userToken, CyroTorApplication.getLanguage())
            }

            clearCachedData()

            // The activity finishes right after the request is started, without waiting for its
            // outcome.
            finishWithResult(false)
        }
    }

    private fun onCancel() {
        if (fromNfcActivity) {
            // In both modes the action text reports RESULT_OK and continuing reports
            // RESULT_CANCELED.
            clearCachedData()
            finishNfcActivity(true)
        } else {
            // The returned string is whatever newInstance received, or empty if that was null.
            finishWithResult(true)
        }
    }

    private fun clearCachedData() {
        val app = requireActivity().application
        CertificationUtils.initialize(app)
    }

    private fun finishWithResult(isConfirmed: Boolean) {
        val activity = requireActivity()

        if (isConfirmed) {
            val data = Intent().apply {
                // Sent back unparsed under this literal key, not the argument key used in the
                // bundle.
                putExtra("userDataToProceedJson", userDataToProceedJson)
            }
            activity.setResult(Activity.RESULT_OK, data)
        } else {
            activity.setResult(Activity.RESULT_CANCELED)
        }

        activity.finish()
        // Zero resources suppress the exit animation; the NFC finish path keeps the default one.
        activity.overridePendingTransition(0, 0)
    }

    private fun finishNfcActivity(isConfirmed: Boolean) {
        val activity = requireActivity()

        if (isConfirmed) {
            activity.setResult(Activity.RESULT_OK)
        } else {
            activity.setResult(Activity.RESULT_CANCELED)
        }

        activity.finish()
    }
}
