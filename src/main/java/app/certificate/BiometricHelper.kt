/*
 * Decides how device certification continues around the notification permission, and asks for that
 * permission. requestNotificationPermission picks one of two callbacks from the current permission
 * state. registerPermissionLauncher shows the system request and records that it was shown, and
 * requestNotificationPermission reads that record on later runs.
 */
package app.certificate

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

object BiometricHelper {
    fun requestNotificationPermission(
        context: Context,
        activity: FragmentActivity,
        continueCertificationWithActivePush: () -> Unit,
        continueCertificationWithNameDevice: (Boolean) -> Unit
    ) {
        // Before Android 13 there is no runtime notification permission, and the active-push path
        // is always taken.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // check if permission already granted
            when {
                ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED -> {
                    // The device-naming path is called with false here, and with true when the
                    // system dialog was already shown without a rationale.
                    continueCertificationWithNameDevice.invoke(false)
                }
                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS) -> {
                    continueCertificationWithActivePush.invoke()
                }
                else -> {
                    if (AppSettings.getBoolean(
                            context,
                            "SYSTEM_NOTIFICATION_PERMISSION_DIALOG_SHOWN",
                            false
                        )
                    ) {
                        continueCertificationWithNameDevice.invoke(true)
                    } else {
                        continueCertificationWithActivePush.invoke()
                    }
                }
            }
        }else{
            continueCertificationWithActivePush.invoke()
        }
    }

    /**
     * context must be a ComponentActivity, or the cast throws. registerForActivityResult also
     * requires the call before the activity reaches STARTED.
     */
    fun registerPermissionLauncher(
        context: Context,
        setNameDeviceNavigation: () -> Unit
    ) {
        (context as ComponentActivity).registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { isGranted ->
            onPermissionResult(setNameDeviceNavigation, isGranted)
        }.apply {
            // The flag is written before launching, so it is set even if no result ever arrives.
            AppSettings.putBoolean(context, "SYSTEM_NOTIFICATION_PERMISSION_DIALOG_SHOWN", true)
            launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
        }
    }

    /**
     * The grant map is ignored. Navigation continues whether or not the permission was granted.
     */
    private fun onPermissionResult(
        setNameDeviceNavigation: () -> Unit,
        isGranted: Map<*, *>?)
    {
        setNameDeviceNavigation.invoke()
    }
}
