/*
 * Runs device certification in one activity whose fragment container is swapped as the flow
 * advances. Started normally, it arms the SMS User Consent listener, observes the
 * CertificationEvents channels and shows the authentication fragment. Those events then swap
 * fragments, toggle loading, show OTP errors or hand user data to the credential activation
 * screen, whose OK result leads on to the OTP fragment. Started from a push message, it shows only
 * a success or error outcome fragment. An SMS consent round trip puts a four-digit code into
 * smsLiveData, and a back press either goes home or asks for confirmation first.
 */
package it.synonor.cyrotor.authentication.certification

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.gson.Gson
import app.databinding.DeviceCertificationBinding
import androidx.core.content.ContextCompat
import it.synonor.cyrotor.R
import it.synonor.cyrotor.authentication.AuthenticationFragment
import it.synonor.cyrotor.authentication.AuthenticationOutcomeFragment
import it.synonor.cyrotor.authentication.activation.ActivationCredentialActivity
import it.synonor.cyrotor.authentication.network.response.OtpResendStatus
import it.synonor.cyrotor.authentication.network.response.OtpStatusInfo
import it.synonor.cyrotor.authentication.network.response.UserDataToProceed
import it.synonor.cyrotor.home.HomeActivity
import logging.Logger
import app.otp.OtpFragment
import app.certificate.DialogHelper

class DeviceCertificationActivity : DeviceCertificationActivityBase() {

    private lateinit var binding: DeviceCertificationBinding
    private val viewModel: DeviceCertificationViewModel by viewModels()

    /**
     * Both push flags are read once from the launching intent in onCreate. They decide the whole
     * screen setup and how back presses behave.
     */
    private var fromPushFlow: Boolean = false
    private var fromPushFlowWithError: Boolean = false

    /**
     * The launchers are registered in property initializers because registerForActivityResult must
     * be called before the activity reaches STARTED.
     */
    private val activationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onActivationResult(result)
    }
    private val smsConsentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onSmsConsentResult(result)
    }

    /**
     * Receives the code pulled from a consented SMS. It is set only when extractOtp returns a
     * non-empty value.
     */
    val smsLiveData = MutableLiveData<String>()

    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                // A broadcast without extras or status is ignored.
                val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return

                // Any status other than SUCCESS or TIMEOUT falls through without action.
                when (smsRetrieverStatus.statusCode) {
                    CommonStatusCodes.SUCCESS -> {
                        // The consent intent opens the system dialog that asks the user to share
                        // the message. Its result returns to onSmsConsentResult.
                        val consentIntent = extras!!
                            .getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        try { smsConsentLauncher.launch(consentIntent) }
                        catch (e: ActivityNotFoundException) { Logger.error(e) }
                    }

                    CommonStatusCodes.TIMEOUT -> Logger.warn("SMS grabbing timed out")
                }

                // The consent listener handles a single message or timeout, so it is started again
                // here to catch a later SMS, such as one from an OTP resend.
                startSmsRetriever()
            }
        }
    }

    private fun registerSmsReceiver() {
        // The retriever is started before the receiver is registered. The consent request is in
        // flight by the time the receiver can get the broadcast.
        startSmsRetriever()
        val smsReceiverFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
        // Only a sender holding the retriever's send permission (Play services) reaches it
        ContextCompat.registerReceiver(this, smsReceiver, smsReceiverFilter, SmsRetriever.SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_device_certification)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = this
        binding.contentLayout.requestFocus()

        // Controllo se l'Activity è stata avviata da PushMessage
        intent.extras?.let { bundle ->
            fromPushFlow = bundle.getBoolean("FROM_PUSH_FLOW", false)
            fromPushFlowWithError = bundle.getBoolean("FROM_PUSH_FLOW_WITH_ERROR", false)
        }

        // In the push branch the SMS receiver is never registered and the CertificationEvents
        // channels are never observed. The screen then only shows an outcome and handles back.
        if (fromPushFlow) { // L'activity è stata avviata da una PushMessage
            if (fromPushFlowWithError) { // La notifica Push conteneva un errore
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        AuthenticationOutcomeFragment.newInstance(
                            isError = true,
                            icon = R.drawable.icon_error,
                            title = getString(R.string.generic_error_dialog_title),
                            description = getString(R.string.generic_error_dialog_subtitle),
                            buttonText = getString(R.string.close)
                        ),
                        AuthenticationOutcomeFragment::class.java.name
                    )
                    .commit()
            } else { // Flusso di successo avviato da una PushMessage
                supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        AuthenticationOutcomeFragment.newInstance(
                            isError = false,
                            icon = R.drawable.success_certification_img,
                            title = getString(R.string.success_certification),
                            description = getString(R.string.certification_success_subtitle),
                            buttonText = getString(R.string.close),
                            isDeviceCertification = true,
                            suggestion = false,
                            isTitleVisible = true
                        ),
                        AuthenticationOutcomeFragment::class.java.name
                    )
                    .commit()
            }
        }
        else { // Flusso standard di Certification
            // This order puts the SMS listener and the observers in place before the first
            // fragment can emit any event.
            registerSmsReceiver()
            observeViewModel()
            showCertificationFragment()
        }

        setupBackPressHandler()
    }

    private fun showCertificationFragment() {
        val certificateFragment = AuthenticationFragment.newInstance(isDeviceCertification = true)
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                certificateFragment,
                certificateFragment.javaClass.name
            )
            .commit()
    }

    private fun observeViewModel() {
        // All four channels are observed with the activity as owner. Values posted while the
        // activity is stopped are delivered once it is started again.
        CertificationEvents.fragmentChannel.observe(this) { showFragment(it) }
        CertificationEvents.userDataChannel.observe(this) { onUserDataProceed(it) }
        CertificationEvents.loadingChannel.observe(this) { handleShouldShow(it) }
        CertificationEvents.otpStatusChannel.observe(this) { showOtpError(it) }
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment, fragment.javaClass.name)
            .commit()
    }

    private fun onUserDataProceed(userDataToProceed: UserDataToProceed) {
        // The user data crosses to the next activity as a Gson JSON string.
        // ActivationCredentialActivity returns a JSON string under "userDataToProceedJson", which
        // onActivationResult reads.
        val serializedData = Gson().toJson(userDataToProceed)
        ActivationCredentialActivity.launch(this, serializedData, activationLauncher)
    }

    private fun handleShouldShow(shouldShow: Boolean) {
        if (shouldShow) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    private fun showOtpError(otpStatus: OtpStatusInfo) {
        // The dismiss action checks the resend status only when the button is pressed. Other
        // statuses just close the dialog.
        val onDismiss = { dialog: DialogInterface, _: Int ->
            when (otpStatus.getResendStatus()) {
                // This calls the companion startClearTask, which restarts certification from
                // scratch in a new cleared task.
                OtpResendStatus.FAIL -> startClearTask(this)
                else -> {
                }
            }
            dialog.dismiss()
        }

        val alertDialog = AlertDialog.Builder(this)
            .apply {
                setTitle(resources.getString(R.string.error_otp))
                setMessage(otpStatus.messageText)
                setCancelable(true)
                setPositiveButton(resources.getString(R.string.chiudi), onDismiss)
            }
            .create()


        alertDialog.show()
    }

    private fun onActivationResult(result: ActivityResult) {
        val resultOk = result.resultCode == Activity.RESULT_OK
        if (resultOk) {
            val userDataJson = result.data?.extras?.getString("userDataToProceedJson")
            // Writing to the shared channel, rather than replacing the fragment directly, sends
            // the OTP fragment through the same observer as every other fragment change. A missing
            // extra passes null to OtpFragment.newInstance.
            CertificationEvents.fragmentChannel.value = OtpFragment.newInstance(userDataJson)
        } else {
            // A cancelled or failed credential activation ends certification and clears the task
            // to home.
            HomeActivity.startClearTask(this)
        }
    }

    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(this)
        // A null sender number means the consent prompt accepts an SMS from any sender.
        client.startSmsUserConsent(null)
    }

    private fun onSmsConsentResult(result: ActivityResult) {
        // A denied consent or a result without data leaves smsLiveData unchanged.
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val message = result.data!!.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            val otp: String? = extractOtp(message)

            if (!otp.isNullOrEmpty()) {
                smsLiveData.value = otp
            }
        }
    }

    private fun extractOtp(text: String?): String? {
        var otp: String? = null

        if (!text.isNullOrEmpty()) {
            val pattern = """([0-9]{4})"""
            // The first run of four digits anywhere in the text is taken. For "Code 123456
            // expires", the match is "1234", since the pattern has no word boundaries.
            otp = pattern.toRegex().find(text)?.value

            // The result is null when the text is null or empty, and an empty string when the text
            // has no four-digit run.
            if (otp.isNullOrEmpty() || (otp.length < 4)) {
                otp = ""
            }
        }

        return otp
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // In the push flow the receiver was never registered, and unregisterReceiver then
            // throws IllegalArgumentException, which this catch absorbs.
            unregisterReceiver(smsReceiver)
        } catch (ignore: Exception) {
        }
    }

    private fun setupBackPressHandler() {
        // The callback is added in every flow and, while enabled, takes over the default back
        // behaviour, so back never just finishes this activity.
        onBackPressedDispatcher.addCallback(this) {
            if (fromPushFlow || fromPushFlowWithError) {
                HomeActivity.startClearTask(this@DeviceCertificationActivity)
            } else {
                // Only the confirm action leaves the flow, clearing the task to home; abort keeps
                // the current step.
                DialogHelper.showCertificationAbortDialog(
                    this@DeviceCertificationActivity,
                    confirmAction = {
                        HomeActivity.startClearTask(this@DeviceCertificationActivity)
                    },
                    abortAction = {
                        Logger.debug("Discarded back action")
                    }
                )
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, DeviceCertificationActivity::class.java)
            activity.startActivity(intent)
        }

        fun startClearTask(context: Context) {
            val intent = Intent(context, DeviceCertificationActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes the existing task's activities, so this
            // becomes the only activity in the task. It also lets a non-activity Context start it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }

        fun startFromPush(activity: Activity, isError: Boolean) {
            val intent = Intent(activity, DeviceCertificationActivity::class.java)
            intent.putExtra("FROM_PUSH_FLOW", true)
            intent.putExtra("FROM_PUSH_FLOW_WITH_ERROR", isError)
            // The flag and overridePendingTransition(0, 0) both suppress the transition animation,
            // so the outcome screen replaces the caller without any visible animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }
    }
}
