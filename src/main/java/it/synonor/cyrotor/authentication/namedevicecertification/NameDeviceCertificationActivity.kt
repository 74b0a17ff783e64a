/*
 * Hosts the last certification screens. onCreate subscribes to the shared certification events for
 * screen swaps and the loading indicator, and to the naming success event. Then, on a first start
 * only, it shows the naming fragment built from the launch extras. launch packs those extras under
 * the same keys onCreate reads back, so the two must change together.
 */
package it.synonor.cyrotor.authentication.namedevicecertification

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.cyrotor.CyroTorPreferences
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.certification.CertificationEvents

/**
 * The device-naming step of certification and what follows it (biometrics, outcome): hosts
 * NameDeviceCertificationFragment and the screens the flow's events bring.
 */
class NameDeviceCertificationActivity : NameDeviceCertificationActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_device_certification)
        // With no extras, an empty bundle makes every read below return null instead of throwing.
        val extras = intent.extras ?: Bundle()
        // Bound to this activity, so these observers are removed when it is destroyed.
        CertificationEvents.fragmentChannel.observe(this) { showFragment(it) }
        CertificationEvents.loadingChannel.observe(this) { if (it) showLoading() else hideLoading() }
        // A certification that ended well keeps the holder's first name and NIS.
        NameDeviceEvents.successChannel.observe(this) { saved ->
            if (saved) CyroTorPreferences.getInstance(this).apply {
                // The first name and NIS come from the launch extras; a missing key stores null.
                setFirstName(extras.getString(FIRST_NAME))
                setRepukNis(extras.getString(NIS))
            }
        }
        // After re-creation the fragment manager restores the shown fragment, so adding the first
        // one again would reset the flow to naming.
        if (savedInstanceState == null) {
            // Challenge and token may pass through as null, while personal code and card number
            // fall back to an empty string.
            showFragment(
                NameDeviceCertificationFragment.newInstance(
                    extras.getString(CHALLENGE),
                    extras.getString(SESSION_TOKEN),
                    extras.getString(PERSONAL_CODE).orEmpty(),
                    extras.getString(CARD_NUMBER).orEmpty()
                )
            )
        }
    }

    private fun showFragment(fragment: Fragment) {
        replaceFragment(fragment, fragment.javaClass.name, false, R.id.fragment_container)
    }

    companion object Launcher {
        private const val CHALLENGE = "CHALLENGE"
        private const val SESSION_TOKEN = "SESSION_TOKEN"
        private const val PUSH_ACTIVE = "PUSH_PERMISSIONS_ACTIVE"
        private const val PERSONAL_CODE = "PERSONAL_CODE"
        private const val CARD_NUMBER = "CARD_NUMBER"
        private const val NIS = "NIS_USER"
        private const val FIRST_NAME = "FIRST_NAME_USER"

        fun launch(
            activity: Activity, challenge: String?, sessionToken: String?, pushPermissionsActive: Boolean,
            personalCode: String?, cardNumber: String?, nis: String, firstName: String
        ) {
            activity.startActivity(Intent(activity, NameDeviceCertificationActivity::class.java).apply {
                putExtra(CHALLENGE, challenge)
                putExtra(SESSION_TOKEN, sessionToken)
                putExtra(PUSH_ACTIVE, pushPermissionsActive)
                putExtra(PERSONAL_CODE, personalCode)
                putExtra(CARD_NUMBER, cardNumber)
                putExtra(NIS, nis)
                putExtra(FIRST_NAME, firstName)
            })
        }
    }
}
