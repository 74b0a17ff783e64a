/*
 * Hosts the credential-activation screen in one of two modes: the caller either passes an
 * authentication response JSON string or flags the launch as coming from the NFC flow. onCreate
 * reads those extras and puts a single ActivationCredentialFragment into the container, built
 * either in NFC mode or with the JSON. That fragment sets the result the caller's launcher
 * receives and finishes this activity, and back presses are routed to it as well.
 */
package it.synonor.cyrotor.authentication.activation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.Toolbar
import app.certificate.SessionManager
import it.synonor.cyrotor.R.id as ViewIds
import it.synonor.cyrotor.R

class ActivationCredentialActivity : HiltActivationCredentialActivity() {

    private var fromNfcActivity: Boolean = false
    private var authResponseJson: String = ""

    companion object {
        private const val EXTRA_AUTH_RESPONSE_JSON = "AUTH_RESPONSE_JSON"
        private const val EXTRA_FROM_NFC_ACTIVITY = "FROM_NFC_ACTIVITY"

        /**
         * A null JSON is stored as a null extra, and onCreate reads it back as an empty string.
         */
        fun launch(
            context: Context,
            authResponseJson: String?,
            result: ActivityResultLauncher<Intent>
        ) {
            val intent = Intent(context, ActivationCredentialActivity::class.java).apply {
                putExtra(EXTRA_AUTH_RESPONSE_JSON, authResponseJson)
            }
            result.launch(intent)
        }

        fun launchFromNfc(
            context: Context,
            result: ActivityResultLauncher<Intent>
        ) {
            val intent = Intent(context, ActivationCredentialActivity::class.java).apply {
                putExtra(EXTRA_FROM_NFC_ACTIVITY, true)
            }
            result.launch(intent)
        }
    }

    override fun onBackPressed() {
        // Only the topmost fragment is checked; when it is the activation fragment, that fragment
        // decides what back does and the activity does not finish itself here.
        val fragment = supportFragmentManager.fragments.lastOrNull()
        if (fragment is ActivationCredentialFragment) {
            fragment.onBackRequested()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activation_credential)

        intent.extras?.let { bundle ->
            authResponseJson = bundle.getString(EXTRA_AUTH_RESPONSE_JSON, "")
            fromNfcActivity = bundle.getBoolean(EXTRA_FROM_NFC_ACTIVITY, false)
        }

        // The toolbar with its up arrow is installed only for a certified device; otherwise no
        // action bar is set from the layout's toolbar.
        if (SessionManager.getInstance().deviceCertified) {
            setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowTitleEnabled(false)
            }
        }

        val fragment = if (fromNfcActivity) {
            ActivationCredentialFragment.newNfcInstance()
        } else {
            ActivationCredentialFragment.newInstance(authResponseJson)
        }

        // Not added to the back stack, so a back press cannot pop the fragment and leave an empty
        // container.
        replaceFragment(
            fragment = fragment,
            tag = "ActivationCredentialFragment",
            addToBackStack = false,
            containerId = R.id.containerActivation
        )
    }
}
