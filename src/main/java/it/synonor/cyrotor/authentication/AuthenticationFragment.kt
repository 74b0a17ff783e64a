/*
 * Inflates the login form through data binding and copies its launch arguments into the view model
 * before binding it. It then subscribes to the view model's LiveData for the error banner, the
 * error text, links, closing the activity and alerts. The fragment is meant to be made by
 * newInstance, since onCreateView calls requireArguments, which throws when no arguments were set.
 */
package it.synonor.cyrotor.authentication

import alert.AlertFragment
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.databinding.AuthenticationFragmentBinding
import browser.UrlLauncher
import it.synonor.cyrotor.R

/**
 * Username and password form of the level-1 login and of device certification's first step; the
 * view model asks the server for the salt, logs in and posts the outcome.
 */
class AuthenticationFragment : HiltAuthenticationFragment() {

    private val viewModel: AuthenticationFragmentViewModel by viewModels()
    private lateinit var binding: AuthenticationFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_authentication, container, false)
        val args = requireArguments()
        // Set before setViewModel so the first binding pass sees them; a missing flag reads as
        // false and a missing id as null.
        viewModel.getDeviceCertificationFlow().value = args.getBoolean(IS_DEVICE_CERTIFICATION)
        viewModel.getOpId().value = args.getString(OP_ID)
        binding.setViewModel(viewModel)
        binding.setPasswordTransformation(PasswordTransformationMethod.getInstance())
        // Needed so that binding expressions reading LiveData refresh when values change.
        binding.lifecycleOwner = viewLifecycleOwner
        // The username field has no two-way binding: its text goes to the view model here.
        binding.usernameInput.doAfterTextChanged { viewModel.getUsername().value = it?.toString() }
        observe()
        return binding.root
    }

    private fun observe() {
        // Uses the view's lifecycle, not the fragment's, so a recreated view after back navigation
        // does not add a second set of observers.
        val owner = viewLifecycleOwner
        // The outcome handlers are mapped LiveData: they run only while observed.
        listOf(viewModel.getSaltResult(), viewModel.getSaltErrorMessage(), viewModel.getLoginResult(), viewModel.getDeviceCertResult())
            .forEach { it.observe(owner) { } }
        viewModel.getErrorFlag().observe(owner) { binding.errorContainer.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.getErrorMessage().observe(owner) { binding.errorTitleText.text = it }
        viewModel.getUrlEvent().observe(owner) { UrlLauncher.open(requireActivity(), it) }
        // Cancel and close both just finish the hosting activity.
        viewModel.getCancelEvent().observe(owner) { requireActivity().finish() }
        viewModel.getCloseEvent().observe(owner) { requireActivity().finish() }
        // The alert is shown in the parent fragment manager, tagged with its class name.
        viewModel.getAlertEvent().observe(owner) { body ->
            AlertFragment().apply { setAlertBody(body) }.show(parentFragmentManager, AlertFragment::class.java.name)
        }
    }

    companion object {
        private const val REQUEST_LEV2_AUTH = "REQUEST_LEV2_AUTH"
        private const val OP_ID = "OP_ID"
        private const val IS_DEVICE_CERTIFICATION = "IS_DEVICE_CERTIFICATION"

        /**
         * Every parameter has a default, so newInstance() alone gives false, null and false.
         */
        fun newInstance(requestLev2Auth: Boolean = false, opId: String? = null, isDeviceCertification: Boolean = false) =
            AuthenticationFragment().apply {
                arguments = bundleOf(REQUEST_LEV2_AUTH to requestLev2Auth, OP_ID to opId, IS_DEVICE_CERTIFICATION to isDeviceCertification)
            }
    }
}
