/*
 * Collects the contact detail for a PUK request on one screen that shows one fragment at a time:
 * NunFragment first, then a phone or email form chosen through showFragment. startSession copies
 * the session's user name, token and session id into AppSettings and shows a loading indicator.
 * This activity is passed in as the PukListener, so results come back to onEvent or onError, and
 * both hide the indicator before acting. A successful send opens RepukSuccessSendActivity, a
 * general error or failure lets the user only go home, and an invalid address keeps the user on
 * the form.
 */
package it.synonor.cyrotor.lantadex.send_request

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.add
import androidx.fragment.app.replace
import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R
import app.certificate.DialogHelper
import app.dialogs.CustomTitleCancelDialog
import it.synonor.cyrotor.home.HomeActivity
import lantadex.insert.EmailFragment
import lantadex.insert.NunFragment
import lantadex.insert.PhoneFragment
import steps.RecoveryStep
import session.PukSessionManager
import config.AppSettings
import config.PukListener
import events.CheckStatusEventType
import events.RecoveryEvent
import events.RecoveryEventType

class RepukInsertDatas : BaseActivity(), PukListener {


    /**
     * Steps other than the phone and email forms are ignored. fragments.last() throws when no
     * fragment is attached, so this needs the NunFragment that onCreate adds.
     */
    fun showFragment(step: RecoveryStep) {
        when (step) {
            RecoveryStep.PHONE_FRAGMENT -> {
                supportFragmentManager.beginTransaction().apply {
                    // If NunFragment is on top, it is removed and the form is added in its place;
                    // otherwise the form shown now is replaced. In both cases the transaction goes
                    // on the back stack, so back undoes it.
                    if(supportFragmentManager.fragments.last() is NunFragment){
                        remove(supportFragmentManager.fragments.last())
                        add<PhoneFragment>(R.id.fragment_container_view)
                    }else{
                        replace<PhoneFragment>(R.id.fragment_container_view)
                    }
                    setReorderingAllowed(true)
                    addToBackStack("phone_fragment")
                    commit()
                }
            }

            RecoveryStep.EMAIL_FRAGMENT -> {
                supportFragmentManager.beginTransaction().apply {
                    if(supportFragmentManager.fragments.last() is NunFragment){
                        remove(supportFragmentManager.fragments.last())
                        add<EmailFragment>(R.id.fragment_container_view)
                    }else{
                        replace<EmailFragment>(R.id.fragment_container_view)
                    }
                    setReorderingAllowed(true)
                    addToBackStack("email_fragment")
                    commit()
                }
            }

            else -> {}
        }
    }


    override fun onEvent(event: RecoveryEvent) {

        // Every event ends the loading that startSession started, including the types this method
        // ignores.
        hideLoading()

        // The type is compared with values from both CheckStatusEventType and RecoveryEventType;
        // any other value reaches the empty else branch.
        when (event.type) {

            CheckStatusEventType.ADDRESS_SEND_SUCCESSFULL -> {
                goToSuccess()
            }

            RecoveryEventType.GENERAL_ERROR -> {
                DialogHelper.showConfirmDialog(supportFragmentManager,
                    getText(R.string.title_error_step1_recovery_puk).toString(),
                    getText(R.string.general_error_recovery_puk).toString(),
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

            RecoveryEventType.ON_NO_INTERNET_CONNECTION -> {
                DialogHelper.showEnableInternetDialog(supportFragmentManager,
                    object : CustomTitleCancelDialog.ConfirmCancelListener {
                        // Confirm opens the system settings screen. Cancel only closes the dialog,
                        // and the activity stays as it was.
                        override fun onConfirm() {
                            startActivity(Intent(Settings.ACTION_SETTINGS))
                        }

                        override fun cancel() {
                        }

                    })
            }

            // The event's message is shown when it is not null, and the general error text
            // otherwise. Both buttons only close the dialog, so the user stays on the form to
            // correct the address.
            RecoveryEventType.ADDRESS_SEND_ERROR -> {
                DialogHelper.showConfirmDialog(supportFragmentManager,
                    getString(R.string.address_not_valid),
                    event.message ?: getText(R.string.general_error_recovery_puk)
                        .toString(), getString(R.string.close_lowecase),
                    object : CustomTitleCancelDialog.ConfirmCancelListener {
                        override fun onConfirm() {}

                        override fun cancel() {}

                    })
            }


            else -> {}

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repuk_insert_datas)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        // setSupportActionBar must run first; without it supportActionBar is null and !! throws.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // This first fragment is not added to the back stack, so back pressed while it shows
        // leaves the activity.
        supportFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            add<NunFragment>(R.id.fragment_container_view)
            commit()
        }

    }

    /**
     * Shows the same dialog as a GENERAL_ERROR event, and both buttons go home.
     */
    override fun onError(e: Throwable) {
        hideLoading()

        DialogHelper.showConfirmDialog(supportFragmentManager,
            getText(R.string.title_error_step1_recovery_puk).toString(),
            getText(R.string.general_error_recovery_puk).toString(),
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

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like system back and pops the last form
                // transaction first.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun goHome() {
        HomeActivity.start(this)
    }

    fun goToSuccess() {
        RepukSuccessSendActivity.start(this)
    }

    /**
     * AppSettings gets the user name and context before configure runs, and the loading indicator
     * is shown before the call whose result onEvent or onError will hide it.
     */
    fun startSession(fragment: Fragment) {
        val session = PukSessionManager.getSession(this)
        val userName = PukSessionManager.getSession(this).getUserName(this)
        AppSettings.setUserName(userName)
        AppSettings.setContext(this)
        showLoading()

        AppSettings.configure(session.getToken(), session.getSessionId(), this)

    }

    companion object {
        fun start(activity: Activity) {
            Intent(activity, RepukInsertDatas::class.java).run {
                activity.startActivity(this)
            }
        }
    }


}
