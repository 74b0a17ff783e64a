package it.synonor.cyrotor.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.databinding.DataBindingUtil
import app.certificate.SessionManager
import app.databinding.ActivityHomeBinding
import app.network.PushCertificateManager
import app.network2.AuthnApi
import config.AppSettings
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.AuthenticationLevel1Activity
import it.synonor.cyrotor.authentication.AuthenticationLevel2Activity
import it.synonor.cyrotor.credits.CreditsActivity
import it.synonor.cyrotor.help.HelpActivity
import it.synonor.cyrotor.intro.NewIntroActivity
import it.synonor.cyrotor.pin.PinActivity
import link.qr.DeepLinkInfo

/**
 * The home screen and the app's launcher: on a first run it hands over to the tutorial; afterwards
 * it shows the toolbar, the drawer and the cards of [HomeFragment].
 */
class HomeActivity : HomeActivityBase() {

    private val viewModel: HomeViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A login that a service asks for by link (or another app by intent): the card SDK takes the
        // request and the PIN screen follows; an operation goes to level 1 (username and password) or
        // level 2 (personal code, or the certification alert). An app that asked for a result gets it from there.
        intent.data?.let { link ->
            val info = link::getQueryParameter.let { DeepLinkInfo(it("name"), it("authnRequest"), it("value"), it("opText"), it("nextUrl"), it("host"), it("logo"), it("opId"), it("challenge"), it("level"), it("SPName"), it("SPLogo")) }
            // An opId goes before an authnRequest; either path finishes Home before any layout is
            // set.
            if (!info.opId.isNullOrEmpty()) {
                // Certified: the device has the key that level 2 signs with
                val certified = PushCertificateManager.getDeviceKey(this) != null
                // Level 1 uses username and password only on an uncertified device; otherwise
                // level 2 runs, told whether to show the certification alert and the level 1
                // title.
                if (info.level == "1" && !certified) AuthenticationLevel1Activity.launch(this, info.opId)
                else AuthenticationLevel2Activity.launch(this, info.opId, info.challenge, !certified, shouldShowLev1AuthenticationTitle = info.level == "1")
                finish()
                return
            }
            if (!info.authnRequest.isNullOrEmpty()) {
                // callingActivity is non-null only when Home was started for a result, so the flag
                // records whether a caller waits for an answer.
                AppSettings.setLoginRequest(info.authnRequest, info.name.orEmpty(), info.value == AuthnApi.generateCodeValue, callingActivity != null, info.opText, info.logo)
                PinActivity.start(this)
                finish()
                return
            }
        }
        // Until the intro has been shown, Home hands over and ends; links are handled before this
        // check.
        if (!SessionManager.getInstance().introShown) {
            NewIntroActivity.start(this, true)
            finish()
            return
        }
        val binding = DataBindingUtil.setContentView<ActivityHomeBinding>(this, R.layout.activity_home)
        binding.lifecycleOwner = this
        binding.setActivity(this)
        binding.setViewModel(viewModel)
        binding.toolbar.setNavigationOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }
        binding.tutorialText.setOnClickListener { NewIntroActivity.start(this, false) }
        binding.creditsText.setOnClickListener { CreditsActivity.start(this) }
        binding.helpText.setOnClickListener { HelpActivity.start(this) }
        binding.privacyText.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url))))
        }
        // Only on a fresh start; after recreation the restored HomeFragment stays.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.content_frame, HomeFragment()).commit()
        }
    }

    /** True when the device has NFC and it is switched on. */
    fun isNfcEnabled(): Boolean = NfcAdapter.getDefaultAdapter(this)?.isEnabled == true

    /** True when the device has NFC at all. */
    fun hasNfc(): Boolean = packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)

    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        }

        /** Starts Home on a new task, so every screen is rebuilt from the current state. */
        @JvmStatic
        fun startClearTask(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }
}
