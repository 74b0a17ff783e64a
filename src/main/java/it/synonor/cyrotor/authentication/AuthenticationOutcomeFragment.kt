/*
 * Shows the result screen of an authentication, built from arguments that newInstance bundles and
 * onCreate pushes into AuthenticationOutcomeViewModel. onCreateView binds the view model and a
 * presenter to the layout, renders the description as HTML, wires the observers and asks the view
 * model to refresh its biometric proposal. When the proposal LiveData turns true, a
 * BiometricProposalFragment dialog is shown under a request key, and a true answer returned as a
 * fragment result starts the biometric prompt, whose success is stored in PreferenceStore. The
 * view model's close event opens HomeActivity, while the back button finishes the hosting
 * activity. Outcomes that are not errors also request a Play in-app review.
 */
package it.synonor.cyrotor.authentication

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.biometric.BiometricPrompt
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels

import com.google.android.play.core.review.ReviewManagerFactory

import app.databinding.AuthenticationOutcomeBinding

import it.synonor.cyrotor.R
import callback.UrlCallback
import it.synonor.cyrotor.home.HomeActivity

import logging.Logger

import it.synonor.cyrotor.R.id as ViewIds

import config.AppSettings

import app.ui.linkifyUrls

import app.certificate.AuthenticationOutcomePresenter
import app.certificate.BiometricAuthEvents
import app.certificate.HtmlTextUtils
import app.certificate.AppSettings as PreferenceStore

/**
 * Argument keys written by newInstance and read back in onCreate; both sides must use the same
 * constants.
 */
private const val IS_ERROR = "IS_ERROR"
private const val ICON = "ICON"
private const val TITLE = "TITLE"
private const val DESCRIPTION = "DESCRIPTION"
private const val BUTTON_TEXT = "BUTTON_TEXT"
private const val IS_DEVICE_CERTIFICATION = "IS_DEVICE_CERTIFICATION"
private const val SUGGESTION = "SUGGESTION"
private const val IS_TITLE_VISIBLE = "IS_TITLE_VISIBLE"
private const val IS_PUSH = "IS_PUSH"
/**
 * Shared with BiometricProposalFragment: the dialog sends its answer under this key, and
 * registerBiometricProposalResult listens on it.
 */
private const val BIOMETRIC_PROPOSAL_REQUEST_KEY = "BIOMETRIC_PROPOSAL_REQUEST_KEY"
private const val TAG = "AuthenticationOutcomeFragment"
/**
 * PreferenceStore key, set to true only after a successful biometric prompt.
 */
private const val HAS_ACTIVATED_BIOMETRIC = "HAS_ACTIVATED_BIOMETRIC"

/**
 * A simple [Fragment] subclass.
 * Use the [AuthenticationOutcomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AuthenticationOutcomeFragment: HiltAuthenticationOutcomeFragment() {
    /**
     * Assigned in onCreateView, so it must not be read before the view is created.
     */
    private lateinit var binding: AuthenticationOutcomeBinding

    private val viewModel: AuthenticationOutcomeViewModel by viewModels()
    /**
     * Kept outside the view model because onViewCreated reads it to decide whether to ask for a
     * review.
     */
    private var isError = false
    private var suggestion = false
    /**
     * Stays empty when the argument is missing, and the subtitle is then rendered empty.
     */
    private var description = ""

    // Back press closes the hosting activity
    private val backCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }

    /**
     * Asks Play for a ReviewInfo asynchronously and launches the review flow only if that request
     * succeeded. The flow's completion is ignored.
     */
    private fun launchInAppReview() {
        val manager: com.google.android.play.core.review.ReviewManager = ReviewManagerFactory.create(requireContext())
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                val reviewInfo = task.result
                // The fragment may have been detached before the task completes, and in that case
                // the flow is skipped.
                val activity = this.activity
                if (activity != null) {
                    val flow = manager.launchReviewFlow(activity, reviewInfo)
                    flow.addOnCompleteListener { _ ->
                    }
                }
            } else {
                // There was some problem, log or handle the error code.
                Logger.log("There was some problem in launchInAppReview flow")
            }
        }
    }

    /**
     * Both registrations are tied to the view lifecycle, so they are dropped in onDestroyView and
     * added again for a new view.
     */
    private fun observeFinishEvent() {
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        viewModel.closeEvent.observe(viewLifecycleOwner) {
            onFinishEvent()
        }
    }

    private fun onFinishEvent() {
        val activity = this.activity
        activity?.also {
            // The comparison with true counts a null value as false, so the flags are reset only
            // for an explicit device certification.
            val isDeviceCertification = viewModel.deviceCertification.value == true
            if (isDeviceCertification) {
                //reset dei flag
                AppSettings.setCertificationPending(false)
                AppSettings.setCertificationDeviceId(-1)
            }
            HomeActivity.start(it)
        }
    }

    /**
     * The result listener is registered before the proposal observer can show the dialog, so an
     * answer from the dialog has a receiver.
     */
    private fun setupObservers() {
        registerBiometricProposalResult()
        viewModel.biometricProposal.observe(viewLifecycleOwner) {
            // A null value is treated like false, and each emission of true shows a new dialog.
            onShowBiometricProposal(it == true)
        }
        //biometric auth
        viewModel.biometricPromptEvent.observe(viewLifecycleOwner) {
            onBiometricAuthenticated(it)
        }
    }

    private fun onShowBiometricProposal(show: Boolean) {
        if (show) {
            val activity = this.activity
            activity?.also {
                // The dialog's fragment result goes through this activity-level manager.
                // registerBiometricProposalResult receives it only while this fragment is also
                // added to that manager.
                val fragmentManager = it.supportFragmentManager
                fragmentManager?.also { fm ->
                    val proposalFragment = BiometricProposalFragment.newInstance(BIOMETRIC_PROPOSAL_REQUEST_KEY)
                    proposalFragment.show(fm, TAG)
                }
            }
        }
    }

    //Biometric
    private fun onBiometricAuthenticated(result: BiometricPrompt.AuthenticationResult) {
        val context = requireContext()
        PreferenceStore.putBoolean(context, HAS_ACTIVATED_BIOMETRIC, true)
    }

    /**
     * Reached only when the proposal dialog answers true through the fragment result.
     */
    private fun showBiometricPrompt() {
        val title = getString(R.string.biometric_prompt_title)
        val cancel = getString(R.string.cancel)
        // Subtitle and description are left empty. Success and error are delivered to the view
        // model's LiveData, and biometricPromptEvent is observed in setupObservers.
        BiometricAuthEvents.authenticate(this, title,"","", cancel, viewModel.biometricPromptEvent, viewModel.biometricErrorEvent)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Without arguments the view model is not updated, and isError keeps its false default, so
        // the review is still requested.
        arguments?.also {
            isError = it.getBoolean(IS_ERROR)
            description = it.getString(DESCRIPTION, "")
            suggestion = it.getBoolean(SUGGESTION)
            // A missing ICON reads as 0, and a missing title, description or button text reads as
            // null.
            viewModel.update(it.getBoolean(IS_ERROR), it.getInt(ICON), it.getString(TITLE), it.getString(DESCRIPTION), it.getString(BUTTON_TEXT),it.getBoolean(IS_DEVICE_CERTIFICATION), it.getBoolean(SUGGESTION),it.getBoolean(IS_TITLE_VISIBLE),it.getBoolean(IS_PUSH))
        }
        // The app-to-app redirect applies only when the hosting activity implements
        // UrlCallback.
        if(activity is UrlCallback){
            viewModel.registerOutcomeCallback(activity as UrlCallback)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate<AuthenticationOutcomeBinding>(
            inflater,
            R.layout.fragment_authentication_outcome,
            container,
            false
        )!!
        binding.setOutcomeViewModel(viewModel)
        binding.setOutcomePresenter(AuthenticationOutcomePresenter(requireActivity()))
        binding.lifecycleOwner = viewLifecycleOwner
        // Descriptions without links get their URLs turned into links first
        if (description.contains("href", true)) {
            binding.subtitleText.text = HtmlTextUtils.fromHtml(description)
        } else {
            binding.subtitleText.text = HtmlTextUtils.fromHtml(description.linkifyUrls)
        }

        setupObservers()
        observeFinishEvent()
        // The refreshed proposal value reaches the biometricProposal observer registered above.
        viewModel.refreshBiometricProposal()
        return binding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Error outcomes never trigger the review request.
        if (!isError) {
            launchInAppReview()
        }

        val imageLink = requireView().findViewById<AppCompatTextView>(ViewIds.showImageLink)
        imageLink.setOnClickListener {
            showImageDialog()
        }


    }

    /**
     * Inflates dialog_image into a dialog that has no title and a null window background, so only
     * the layout's own content is drawn.
     */
    fun showImageDialog() {
        val dialogBuilder = AlertDialog.Builder(context)
        val dialog = dialogBuilder.create()
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_image, null)
        dialog.setView(dialogLayout)
        // The title feature has to be requested before show() installs the content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        val window = dialog.getWindow()
        window!!.setBackgroundDrawable(null);

        dialog.show()
    }

    //Biometric Proposal Result
    private fun registerBiometricProposalResult() {
        setFragmentResultListener(BIOMETRIC_PROPOSAL_REQUEST_KEY) { requestKey: String, result: Bundle ->
            val hasPassedProposal = result.getBoolean("SHOULD_SHOW_BIOMETRIC_PROMPT")
            if (hasPassedProposal) {
                showBiometricPrompt()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The trailing flags default to false, and a null title, description or button text is
         * stored as null.
         */
        fun newInstance(
            isError: Boolean,
            icon: Int,
            title: String?,
            description: String?,
            buttonText: String?,
            isDeviceCertification: Boolean = false,
            suggestion: Boolean = false,
            isTitleVisible: Boolean = false,
            isPush: Boolean = false
        ): AuthenticationOutcomeFragment {
            val fragment = AuthenticationOutcomeFragment()
            val bundle = Bundle()
            bundle.putBoolean(IS_ERROR, isError)
            bundle.putInt(ICON, icon)
            bundle.putString(TITLE, title)
            bundle.putString(DESCRIPTION, description)
            bundle.putString(BUTTON_TEXT, buttonText)
            bundle.putBoolean(IS_DEVICE_CERTIFICATION, isDeviceCertification)
            bundle.putBoolean(SUGGESTION, suggestion)
            bundle.putBoolean(IS_TITLE_VISIBLE, isTitleVisible)
            bundle.putBoolean(IS_PUSH, isPush)
            fragment.arguments = bundle
            return fragment
        }
    }
}
