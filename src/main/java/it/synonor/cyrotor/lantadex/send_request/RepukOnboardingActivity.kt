/*
 * Starts PUK recovery. After a session check, the Next button launches the NFC step through an
 * activity-result launcher, and the status the NFC screen returns decides what happens next. A
 * success of step 1 or step 2 opens RepukInsertDatas. A failure shows an error dialog whose
 * buttons both go home. A missing status closes this screen. Each of the four step outcomes is
 * sent to Analytics before the user sees the result: step 2 in handleResult and step 1 in
 * showStepOneResult.
 */
package it.synonor.cyrotor.lantadex.send_request

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R
import app.cie.storage.SecureStorage
import app.dialogs.CustomTitleCancelDialog
import app.certificate.DialogHelper
import it.synonor.cyrotor.home.HomeActivity
import it.synonor.cyrotor.nfc.NFCActivity
import recovery.LantaDexStatus
import tracking.Analytics
import tracking.AnalyticsEvent
import tracking.AnalyticsStatus
import logging.Logger
import session.PukSessionManager

class RepukOnboardingActivity : BaseActivity() {

    /**
     * The launcher is registered as a property initializer because AndroidX requires
     * registerForActivityResult to be called before the activity reaches STARTED; registering it
     * later, for example inside the click listener, would throw.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            handleResult(result)
        }

    private fun handleResult(result: ActivityResult) {
        val data = result.data
        // A missing result Intent or missing "LantaDexStatus" extra, for example when the NFC
        // screen is backed out of, closes this onboarding screen.
        val status = data?.getParcelableExtra<LantaDexStatus>("LantaDexStatus")
        if (status != null) {
            Logger.log("status : %s", status)
            // A status other than the four step outcomes is dropped, and the screen stays open.
            when (status.statusValue) {
                LantaDexStatus.PukStepStatus.SUCCESS_STEP_1 -> showStepOneResult(true, status.value)
                LantaDexStatus.PukStepStatus.ERROR_STEP_1 -> showStepOneResult(false, status.value)
                LantaDexStatus.PukStepStatus.SUCCESS_STEP_2 -> {
                    Analytics[this]
                        .track(
                            AnalyticsEvent(
                                "repuk_success_step_2",
                                null,
                                AnalyticsStatus.SUCCESS
                            )
                        )
                    showStepTwoResult(true, status.value)
                }

                LantaDexStatus.PukStepStatus.ERROR_STEP_2 -> {
                    Analytics[this]
                        .track(
                            AnalyticsEvent(
                                "repuk_fail_step_2",
                                "repuk_generic_error",
                                AnalyticsStatus.FAILURE
                            )
                        )
                    showStepTwoResult(false, status.value)
                }

                else -> {}
            }
        } else {
            finish()
        }
    }


    private fun showStepOneResult(success: Boolean, message: String?) {
        if (success) {
            Analytics[this]
                .track(
                    AnalyticsEvent(
                        "repuk_start",
                        null,
                        AnalyticsStatus.SUCCESS
                    )
                )
            openInsertDatas()
        } else {
            // This failure event is recorded with AnalyticsStatus.FAILURE, like the step 2 failure.
            Analytics[this]
                .track(
                    AnalyticsEvent(
                        "repuk_error",
                        "repuk_generic_error",
                        AnalyticsStatus.FAILURE
                    )
                )
            // A null or empty message falls back to the general error text, so the dialog body is
            // never blank; the elvis operator is there only to satisfy the nullable type.
            DialogHelper.showConfirmDialog(supportFragmentManager,
                getText(R.string.title_error_step1_recovery_puk).toString(),
                if (TextUtils.isEmpty(message))
                    getText(R.string.general_error_recovery_puk).toString()
                else message ?: "",
                getString(R.string.close_lowecase),
                object : CustomTitleCancelDialog.ConfirmCancelListener {
                    override fun onConfirm() {
                        goHome()
                    }

                    override fun cancel() {
                        goHome()
                    }
                })
        }
    }

    /**
     * No analytics are sent here because handleResult has already recorded the step 2 outcome.
     */
    private fun showStepTwoResult(success: Boolean, message: String?) {
        if (success) {
            openInsertDatas()
        } else {
            DialogHelper.showConfirmDialog(supportFragmentManager,
                getText(R.string.title_error_step1_recovery_puk).toString(),
                if (TextUtils.isEmpty(message))
                    getText(R.string.general_error_recovery_puk).toString()
                else message ?: "",
                getString(R.string.close_lowecase),
                object : CustomTitleCancelDialog.ConfirmCancelListener {
                    override fun onConfirm() {
                        goHome()
                    }

                    override fun cancel() {
                        goHome()
                    }
                })
        }
    }


    /**
     * The NFC screen's result comes back through resultLauncher into handleResult.
     */
    private fun startNfc() {
        NFCActivity.launch(this, resultLauncher, NFCActivity.NfcType.LantaDexStep1Type(null, null, null))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repuk_onboarding)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)


        val sessionManager = PukSessionManager.getSession(this)
        // The user id from SecureStorage is set on the shared session when the screen is created,
        // before Next runs the validity check.
        sessionManager.userId = SecureStorage.getUserId(application)
        findViewById<Button>(R.id.next).setOnClickListener {
            // When isValid returns false, the click does nothing and shows no message.
            val isSessionValid = PukSessionManager.getSession(this)
                .isValid(this)
            if (isSessionValid) {
                startNfc()
            }
        }
    }

    private fun openInsertDatas() {
        RepukInsertDatas.start(this)
    }

    fun goHome() {
        HomeActivity.startClearTask(this)
    }


    companion object {

        /**
         * With clearTop false, a new instance is started on top of the caller.
         */
        fun start(activity: Activity, clearTop: Boolean) {
            Intent(activity, RepukOnboardingActivity::class.java).apply {
                if (clearTop) {
                    // With clearTop set, an existing RepukOnboardingActivity in the task and the
                    // activities above it are cleared instead of a second copy being stacked.
                    setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                activity.startActivity(this)
            }
        }

    }

}
