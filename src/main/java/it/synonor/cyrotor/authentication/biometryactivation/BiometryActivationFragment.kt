package it.synonor.cyrotor.authentication.biometryactivation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.biometric.BiometricPrompt
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import config.AuthConfig
import databinding.FragmentBiometryActivationBinding
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.AuthenticationLevel2Activity
import it.synonor.cyrotor.home.HomeActivity
import utils.AppPreferences
import utils.AppSettings

class BiometryActivationFragment : BiometryActivationFragmentBase() {

    private lateinit var binding: FragmentBiometryActivationBinding
    private val viewModel: BiometryActivationViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate<FragmentBiometryActivationBinding>(inflater, R.layout.fragment_biometry_activation, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@BiometryActivationFragment.viewModel
        }

        // Imposto il flag per indicare che sto visualizzando il fragment BiometryActivationFragment
        AppPreferences.getInstance().isBiometryActivationsFragmentDisplayed = true

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    private fun setupListeners() {
        viewModel.authenticationResult.observe(viewLifecycleOwner) { result ->
            onBiometricSuccess(result)
        }

        binding.activateButton.setOnClickListener { openLevel2Authentication(it) }
        binding.closeButton.setOnClickListener { onCloseClick(it) }
    }

    private fun onBiometricSuccess(result: BiometricPrompt.b_2) {
        // The flag is written before navigating so that the home screen reads it as already set.
        AppSettings.putBoolean(requireContext(), "HAS_ACTIVATED_BIOMETRIC", true)
        // Vado direttamente alla HomeActivity
        HomeActivity.launcher.startClearTask(requireActivity())
    }

    private fun openLevel2Authentication(view: View) {
        // Starts level 2 authentication in biometric key activation mode, not device
        // certification; the result comes back through authenticationResult, not here.
        AuthenticationLevel2Activity.start(
            activity = requireActivity(),
            alias = AuthConfig.alias(),
            password = AuthConfig.password(),
            isDeviceCertification = false,
            isBiometricKeyActivation = true
        )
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
