package it.synonor.cyrotor.home

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import app.cie.storage.SecureStorage
import app.certificate.AppSettings
import app.certificate.isBiometricAvailable
import app.certificate.CertificationUtils
import app.certificate.LiveEvent
import app.certificate.SessionManager
import app.network.PushCertificateManager
import app.push.DeviceApi
import app.response.UpdateDeviceResponse
import cartoon.CartoonEvent
import cartoon.CartoonObject
import cartoon.RowType
import it.synonor.cyrotor.CyroTorApplication
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.network.response.Status
import java.util.concurrent.TimeUnit

/**
 * ViewModel for the home screen.
 *
 * ## Responsibilities
 *  - Builds and exposes the home-screen button list ([buttons]) and the device status.
 *  - Decides when the notification / biometric permission prompt and banner are needed.
 *  - Tracks the selected id.
 *  - Registers the device for push notifications with the backend.
 *  - Publishes the current [HomeState] (certified / not-certified).
 */
class HomeViewModel(
    application: Application,
    private val pushRepository: DeviceApi,
) : AndroidViewModel(application) {

    /**
     * Holds the last id passed to setSelectedId; null is allowed.
     */
    val selectedId = LiveEvent<Int?>()

    /** Emits banner events. */
    val bannerState = LiveEvent<CartoonEvent>()

    /** True when biometry is available and already enabled. */
    private val biometricEnabled = AppSettings.getBoolean(application, "HAS_ACTIVATED_BIOMETRIC")
            && isBiometricAvailable(application)

    /** True when biometrics have not been enabled yet but the device supports them. */
    private val biometricPromptEligible get() = !AppSettings.getBoolean(getApplication<CyroTorApplication>(), "HAS_ACTIVATED_BIOMETRIC")
            && isBiometricAvailable(getApplication<CyroTorApplication>())
    val deviceStatusText = MutableLiveData("")
    val actionVisible = MutableLiveData(false)
    val buttons = MutableLiveData<List<HomeButton>>(ArrayList())

    /** Signals whether notification or biometric permission must be requested. */
    val biometricPromptNeeded = LiveEvent<Boolean>()

    private val registrationStatus = LiveEvent<UpdateDeviceResponse>()

    val deviceImageRes = MutableLiveData(0)
    val deviceButtonText = MutableLiveData("")
    val deviceSubtitle = MutableLiveData("")

    /**
     * The mapping runs only while the result has an observer; the private key is saved only when a
     * certificate is already stored, but the certificate is marked as stored on any OK status.
     */
    val registrationResult: LiveData<Unit> = registrationStatus.map { response ->
        val status = response?.statusInfo?.status
        if (status == Status.OK) {
            if (AppSettings.getCertificate(application) != null) {
                val newPrivateKey = PushCertificateManager.getKeyPair()?.private
                AppSettings.savePrivateKey(application, newPrivateKey, PushCertificateManager.getCertificateExpiry())
            }
            AppSettings.markCertificateStored(getApplication<CyroTorApplication>())
        }
    }

    // ------------------------- Public API ------------------------------

    /**
     * Triggers push-notification device registration with the backend.
     *
     * If a stored push request with client info and device id and a user identifier exist,
     * the registration is performed via [CertificationUtils.registerDeviceWithOutcome].
     * Otherwise [CertificationUtils.checkCertificateExpiration] is called.
     */
    fun registerForPushNotifications() {
        val application = getApplication<CyroTorApplication>()
        val pushRequest = AppSettings.getUpdateRequest(application)
        val identifier = AppSettings.getUserIdentifier(getApplication<CyroTorApplication>())

        // All three values must be present to register; any missing one falls back to the
        // certificate expiration check.
        if (pushRequest?.clientInfo != null && pushRequest.deviceId != null && identifier != null) {
            CertificationUtils.registerDeviceWithOutcome(
                getApplication<CyroTorApplication>(),
                pushRepository,
                viewModelScope,
                registrationStatus,
                pushRequest.deviceId,
                identifier,
                {},
            )
        } else {
            CertificationUtils.checkCertificateExpiration(
                getApplication<Application>(),
                pushRepository,
                {},
            )
        }
    }

    /**
     * Rebuilds the button list and status text based on the current device state.
     */
    fun updateHomeButtons(hasNfc: Boolean) {
        val application = getApplication<CyroTorApplication>()

        val isCertified = SecureStorage.hasPinFile(application)
        val hasPersonalCode = AppSettings.getString(application, "PERSONAL_CODE")
            ?.let { !it.isBlank() } ?: false

        val buttonsList = mutableListOf<HomeButton>()

        // The prompt decision is computed before the buttons, from the same personal code and
        // certification reads.
        updateBiometricPrompt(
            isCertified = isCertified,
            hasCard = hasPersonalCode,
            notificationsEnabled = hasNotificationPermission(),
            hasNfc = hasNfc
        )

        // Branch order is significant: later cases rely on earlier ones having failed, so case 4
        // implies NFC and case 5 implies NFC, no personal code and a certified PIN file.
        when {
            // Case 1: No NFC, no card
            !hasPersonalCode && !hasNfc -> {
                actionVisible.value = false
                ScanStateHolder.state.value = HomeState.NotCertifiedState

                deviceStatusText.value = application.getString(R.string.home_device_not_certified_not_NFC_new)

                val buttonCertification = application.getString(R.string.device_certification_button)
                val subtitleCertification = application.getString(R.string.no_device_no_card_device_subtitle)
                val certifyButton = HomeButton(
                    id = 2,
                    drawableRes = R.drawable.phone,
                    title = buttonCertification,
                    subTitle = subtitleCertification,
                    isPrimary = true
                )
                buttonsList.add(certifyButton)
            }

            // Case 2: No NFC but personal code
            !hasNfc -> {
                actionVisible.value = true
                ScanStateHolder.state.value = HomeState.CertifiedState

                deviceImageRes.value = R.drawable.card_phone_registered
                deviceButtonText.value = application.getString(R.string.device_certification_button)
                deviceSubtitle.value = application.getString(R.string.certified_subtitle)
                deviceStatusText.value = application.getString(R.string.home_device_certified_not_NFC_new)
            }

            // Case 3: NFC, no personal code and device not certified
            !hasPersonalCode && !isCertified -> {
                actionVisible.value = false
                ScanStateHolder.state.value = HomeState.NotCertifiedState

                deviceStatusText.value =
                    application.getString(R.string.home_device_not_certified_not_registered_card_new)

                val certifyButton = HomeButton(
                    id = 2,
                    drawableRes = R.drawable.phone,
                    title = application.getString(R.string.device_certification_button),
                    subTitle = application.getString(R.string.no_device_no_card_device_subtitle),
                    isPrimary = true
                )
                buttonsList.add(certifyButton)

                val registerCardButton = HomeButton(
                    id = 1,
                    drawableRes = R.drawable.card_new,
                    title = application.getString(R.string.access_with_card),
                    subTitle = application.getString(R.string.no_device_no_card_card_subtitle),
                    isPrimary = true
                )

                buttonsList.add(registerCardButton)
            }

            // Case 4: NFC and personal code but no certified PIN file
            hasPersonalCode && !isCertified -> {
                actionVisible.value = true
                ScanStateHolder.state.value = HomeState.CertifiedCardNotRegisteredState

                deviceImageRes.value = R.drawable.phone_certified
                deviceButtonText.value = application.getString(R.string.device_certification_button)
                deviceSubtitle.value = application.getString(R.string.certified_subtitle)
                deviceStatusText.value = application.getString(R.string.home_device_certified_not_registered_card_new)

                val registerCardButton = HomeButton(
                    id = 1,
                    drawableRes = R.drawable.card_new,
                    title = application.getString(R.string.access_with_card),
                    subTitle = application.getString(R.string.no_device_no_card_card_subtitle),
                    isPrimary = true
                )

                buttonsList.add(registerCardButton)
            }

            // Case 5: NFC and no personal code but device certified
            !hasPersonalCode -> {
                actionVisible.value = true
                ScanStateHolder.state.value = HomeState.NotCertifiedCardRegisteredState

                deviceImageRes.value = R.drawable.card_registered
                deviceButtonText.value = application.getString(R.string.access_with_card)
                deviceSubtitle.value = application.getString(R.string.certified_subtitle)
                deviceStatusText.value =
                    application.getString(R.string.home_device_not_certified_registered_card_new)

                val certifyButton = HomeButton(
                    id = 2,
                    drawableRes = R.drawable.phone,
                    title = application.getString(R.string.device_certification_button),
                    subTitle = application.getString(R.string.no_device_no_card_device_subtitle),
                    isPrimary = true
                )
                buttonsList.add(certifyButton)
            }
            // Case 6: NFC, personal code and device certified
            else -> {
                actionVisible.value = true
                ScanStateHolder.state.value = HomeState.CertifiedState

                deviceImageRes.value = R.drawable.card_phone_registered
                deviceButtonText.value = application.getString(R.string.card_phone_registered_title)
                deviceSubtitle.value = application.getString(R.string.certified_subtitle)
                deviceStatusText.value = application.getString(R.string.home_device_certified_registered_card_new)
            }
        }

        // The list is always replaced as a whole, so buttons from a previous call never remain.
        buttons.value = buttonsList
    }

    /**
     * Posts the auto-dismissing notification banner when all of these hold:
     *  1. a personal code is stored
     *  2. biometrics can still be enabled OR notifications are off
     *  3. [shouldRequestNotificationPermission] allows a new request
     */
    fun showNotificationBannerIfNeeded(hasNfc: Boolean) {
        val application = getApplication<CyroTorApplication>()
        val hasPersonalCode = AppSettings.getString(application, "PERSONAL_CODE")
            ?.let { !it.isBlank() } ?: false

        // Notification permission is checked before the rate limit, so the prompt time is only
        // updated when a banner could actually be shown.
        if (hasPersonalCode && (biometricPromptEligible || !hasNotificationPermission())) {
            if (shouldRequestNotificationPermission()) {
                postNotificationBanner(hasNfc)
            }
        }
    }

    /**
     * Posts the banner content without auto-dismiss. No stored state is written.
     */
    fun postBannerWithoutAutoDismiss(hasNfc: Boolean) {
        // Unlike the auto-dismiss path, this ignores the rate limit and posts even when the
        // content is the empty case.
        val content = buildBannerContent(hasNfc)
        bannerState.value = CartoonEvent.ShowCartoonObject(
            CartoonObject(content.textCartoon, content.rowType, openCartoon = false)
        )
    }

    /**
     * Updates the selected item ID.
     */
    fun setSelectedId(id: Int?) {
        selectedId.value = id
    }

    // ----------------------- Notification banner --------------------------

    /**
     * Returns `true` if the notification permission is granted; otherwise `true` only when
     * notifications are enabled at the OS level and the internal flag is set.
     */
    private fun hasNotificationPermission(): Boolean {
        val notificationManager = NotificationManagerCompat.from(getApplication<CyroTorApplication>())
        val notificationPermission = ContextCompat.checkSelfPermission(
            getApplication<CyroTorApplication>(),
            Manifest.permission.POST_NOTIFICATIONS
        )
        val notificationsEnabled = notificationManager.areNotificationsEnabled()
        // When the runtime permission is not granted, the OS switch alone is not enough; the
        // stored PERMISSION_ENABLED flag must also be set.
        return if (notificationPermission != PackageManager.PERMISSION_GRANTED) {
            val appNotificationPermission =
                notificationsEnabled && AppSettings.getBoolean(getApplication<CyroTorApplication>(), "PERMISSION_ENABLED")
            appNotificationPermission
        } else true
    }

    /**
     * Decides whether the app should ask the user for push notification permission:
     * on the first call, or when more minutes than the configured `notificationPermissionTime`
     * have passed since the stored request time.
     */
    private fun shouldRequestNotificationPermission(): Boolean {
        val settings = SessionManager.settings
        val first = settings.notificationPermissionTime == 0L
        val now = System.currentTimeMillis()

        // A stored time of 0 means no request has been recorded yet; the time is set here before
        // the elapsed check so the first call is not judged against the epoch.
        if (first) {
            settings.notificationPermissionTime = now
        }

        val last = settings.notificationPermissionTime
        // The stored time was just set to now on a first call, so the elapsed minutes start at 0
        // and the interval check is false until the configured span passes; the comparison is
        // strict, so with a limit of 60 a gap of exactly 60 minutes does not count.
        val moreThanInterval = TimeUnit.MILLISECONDS.toMinutes(now - last) > CyroTorApplication.config().getLong("notificationPermissionTime")

        // Order matters: a first call returns true without saving again, while a later call past
        // the interval saves now and so restarts the wait.
        return when {
            !first && !moreThanInterval -> false
            moreThanInterval -> {
                saveNotificationPermissionTime(now)
                true
            }
            else -> true
        }
    }

    /**
     * Updates [biometricPromptNeeded]: a prompt is needed when a card is registered and either
     * biometrics can be enabled and their prompt was not shown yet, or notifications are off
     * and their prompt was not shown yet.
     */
    private fun updateBiometricPrompt(isCertified: Boolean, hasCard: Boolean, notificationsEnabled: Boolean, hasNfc: Boolean) {
        // Once notifications count as enabled, the banner flag is cleared so a later loss of
        // permission can show the banner again.
        if (notificationsEnabled) {
            SessionManager.settings.bannerShown = false
        }
        // Both needs also require a stored personal code, so without a card no prompt is ever
        // requested.
        val needBiometric = hasCard && biometricPromptEligible && !SessionManager.settings.biometricPromptShown
        val needNotification = hasCard && !notificationsEnabled && !SessionManager.settings.notificationPromptShown
        val shouldPrompt = needBiometric || needNotification
        biometricPromptNeeded.value = shouldPrompt

    }

    /** Persists the given timestamp as the last notification-permission prompt time and last banner time. */
    private fun saveNotificationPermissionTime(time: Long) {
        // The prompt time is written inside a start/commit edit pair, while the banner time is set
        // after the commit.
        SessionManager.settings.startEdit()
        SessionManager.settings.notificationPermissionTime = time
        SessionManager.settings.commitEdit()
        SessionManager.settings.lastBannerTime = time
    }

    /**
     * Builds the [CartoonObject] text and row layout for the notification banner.
     * With a stored personal code, content depends on what is missing:
     *  - Notifications missing and biometrics available → [RowType.BothRow]
     *  - Notifications missing only → [RowType.FirstRow]
     *  - Biometrics available only → [RowType.SecondRow]
     *  - Otherwise → empty (banner not shown)
     */
    private fun buildBannerContent(hasFeatureNFC: Boolean): CartoonObject {
        val application = getApplication<CyroTorApplication>()
        val hasPersonalCode = AppSettings.getString(application, "PERSONAL_CODE")
            ?.let { !it.isBlank() } ?: false

        // The first case is checked first because the case without biometrics would also match
        // when both are missing.
        val (text, row, show) = when {
            hasPersonalCode && !hasNotificationPermission() && biometricPromptEligible -> {
                Triple(application.getString(R.string.push_cartoon_description_empty), RowType.BothRow, true)
            }
            hasPersonalCode && !hasNotificationPermission() -> {
                Triple(
                    application.getString(R.string.push_cartoon_description_only_notification),
                    RowType.FirstRow,
                    true
                )
            }
            hasPersonalCode && biometricPromptEligible -> {
                Triple(
                    application.getString(R.string.push_cartoon_description_only_biometry),
                    RowType.SecondRow,
                    true
                )
            }
            else -> {
                // With nothing missing the text is empty and the show flag is false.
                Triple("", RowType.Nothing, false)
            }
        }
        return CartoonObject(text, row, show)
    }

    /**
     * Posts an auto-dismissing banner whose lifetime comes from `notificationBannerLifeSecs`.
     */
    private fun postNotificationBanner(hasNfc: Boolean) {
        val content = buildBannerContent(hasNfc)
        // The lifetime is read from config on each post, in seconds as the key name says.
        bannerState.value = CartoonEvent.ShowAutomatically(
            CyroTorApplication.config().getLong("notificationBannerLifeSecs"),
            content.textCartoon,
            content.rowType
        )
    }

    companion object

}
