/*
 * Drives the push notification opt-in screen. setupPermissionState gives the main button one of
 * three behaviours: retry registration, ask for POST_NOTIFICATIONS through Dexter, or open the
 * system app details page. It chooses from the API level, the permission rationale flag and two
 * AppSettings flags. A grant, or a return from settings with notifications enabled, calls the view
 * model's registerForPushNotifications. The fragment answers backToHome by storing
 * PERMISSION_ENABLED and restarting HomeActivity with a cleared task.
 */
package it.synonor.cyrotor.authentication.notificationactivation

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.certificate.AppSettings
import app.certificate.SessionManager
import app.databinding.NotificationActivationBinding
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import it.synonor.cyrotor.R
import it.synonor.cyrotor.home.HomeActivity

class NotificationActivationFragment : NotificationActivationFragmentBase() {

    private lateinit var binding: NotificationActivationBinding
    /**
     * Scoped to this fragment, so the observers in observeViewModel and the data binding share one
     * instance.
     */
    private val viewModel: NotificationActivationViewModel by viewModels()

    private fun showGoToSettingsButton() {
        with(binding) {
            goToSettingsButton.text = getString(R.string.certification_push_go_to_settings)
            goToSettingsButton.setOnClickListener {
                openAppSettings(it)
            }
        }
    }

    /**
     * Opens this app's own details page, where the user can switch notifications on by hand.
     */
    private fun openAppSettings(view: View) {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", requireActivity().packageName, null)
        }
        settingsLauncher.launch(intent)
    }

    /**
     * Registered in a property initializer, so it exists before the fragment starts, as the
     * Activity Result API requires. The result code is ignored, and only the current notification
     * setting decides between registering and going home.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // Handle result if needed when returning from the settings screen
            val notificationManager = NotificationManagerCompat.from(requireContext())
            if (notificationManager.areNotificationsEnabled()) {
                // Permission has been granted
                viewModel.registerForPushNotifications()
            } else {
                HomeActivity.startClearTask(requireActivity())
            }
        }

    /**
     * Observers are bound to viewLifecycleOwner, so they are removed when the view is destroyed
     * and added again on the next onCreateView.
     */
    private fun observeViewModel() {
        viewModel.backToHome.observe(viewLifecycleOwner) {
            if (it) {
                AppSettings.putBoolean(this.requireContext(), "PERMISSION_ENABLED", true)
                HomeActivity.startClearTask(requireActivity())
            }
        }
        // homeResult is a map over the registration event, and its transform runs only while it is
        // observed. Without this observer, the server response would never reach
        // onRegistrationResult. onHomeResult itself does nothing.
        viewModel.homeResult.observe(
            viewLifecycleOwner,
            { onHomeResult(it) }
        )
    }

    private fun showActivePushButton() {
        with(binding) {
            goToSettingsButton.text = getString(R.string.certification_active_push)
            subtitleText.text = getString(R.string.certification_subtitle)
            goToSettingsButton.setOnClickListener {
                requestNotificationPermission(it)
            }
        }
    }

    private fun requestNotificationPermission(view: View) {
        val permissionListener = object : BasePermissionListener() {
            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                super.onPermissionDenied(response)
                // Denial closes the hosting activity instead of going to HomeActivity.
                requireActivity().finish()
            }

            @SuppressLint("MissingPermission")
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                super.onPermissionGranted(response)
                viewModel.registerForPushNotifications()
            }
        }
        // Written before the request so that a later visit can combine it with ALREADY_DENIED and
        // offer the settings page instead.
        AppSettings.putBoolean(this.requireContext(), "SYSTEM_NOTIFICATION_PERMISSION_DIALOG_SHOWN", true)
        Dexter.withContext(requireContext())
            .withPermission(Manifest.permission.POST_NOTIFICATIONS)
            .withListener(permissionListener)
            .check()
    }

    private fun setupPermissionState() {
        val notificationManager = NotificationManagerCompat.from(requireContext())
        with(binding) {
            val shouldShowRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.POST_NOTIFICATIONS
                )
            // The branches are checked in order. On API 32 with notifications on, the first branch
            // runs. On API 33 after one refusal, rationale is true, so the denial is recorded and
            // the permission is asked for again. After a further refusal, rationale is false but
            // both flags are set, so only the settings page is offered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && notificationManager.areNotificationsEnabled()) {
                // Permission is already granted
                goToSettingsButton.text = getString(R.string.certification_active_push)
                subtitleText.text = getString(R.string.certification_subtitle)
                goToSettingsButton.setOnClickListener {
                    retryRegistration(it)
                }
            } else if (shouldShowRationale) {
                AppSettings.putBoolean(requireContext(), "SYSTEM_NOTIFICATION_PERMISSION_ALREADY_DENIED", true)
                showActivePushButton()
            } else if (AppSettings.getBoolean(
                    requireContext(),
                    "SYSTEM_NOTIFICATION_PERMISSION_DIALOG_SHOWN",
                    false
                ) && AppSettings.getBoolean(
                    requireContext(),
                    "SYSTEM_NOTIFICATION_PERMISSION_ALREADY_DENIED",
                    false
                )
            ) {
                showGoToSettingsButton()
            } else {
                // Below API 33 there is no runtime permission to request, so disabled
                // notifications can only be switched on from settings.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    showGoToSettingsButton()
                } else {
                    // Permission is not granted, request permission
                    showActivePushButton()
                }
            }
            notNowButton.setOnClickListener {
                onBackClicked(it)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentBinding =
            DataBindingUtil.inflate<NotificationActivationBinding>(
                inflater, R.layout.fragment_notification_activation,
                container, false
            )

        binding = fragmentBinding
        // Lets the layout's bindings to the view model follow the view lifecycle.
        fragmentBinding.setLifecycleOwner(viewLifecycleOwner)

        fragmentBinding.setViewModel(viewModel)
        // Set each time the view is created, even if the user leaves without choosing.
        SessionManager.getInstance().notificationPromptShown = true
        observeViewModel()
        return fragmentBinding.root
    }

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {
        super.onViewCreated(root, savedInstanceState)
        setupPermissionState()
    }

    private fun retryRegistration(view: View) {
        viewModel.registerForPushNotifications()
    }

    private fun onBackClicked(view: View) {
        this.requireActivity().onBackPressed()
    }

    private fun onHomeResult(arg: Unit): Unit {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        fun newInstance() = NotificationActivationFragment()
    }
}
