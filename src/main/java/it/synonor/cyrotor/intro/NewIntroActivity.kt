/*
 * Shows the intro tutorial: it reads the boot flag passed by start, titles the toolbar "Tutorial"
 * and places IntroFragment in the intro container without adding it to the back stack. The toolbar
 * becomes the action bar with an up button only once the session reports setup completed.
 */
package it.synonor.cyrotor.intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R
import onboarding.IntroFragment
import app.certificate.SessionManager

class NewIntroActivity : BaseActivity() {

    /**
     * Set in onCreate from the "is_app_boot" extra; it stays true when the extra is missing,
     * matching the default in start.
     */
    var isAppBoot = true
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_intro)
        isAppBoot = intent.getBooleanExtra("is_app_boot", true)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle("Tutorial")
        if (SessionManager.getInstance().isSetupCompleted()) {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(true)
        }
        replaceFragment(IntroFragment.newInstance(), IntroFragment.TAG, false, R.id.containerIntro)
    }

    companion object {
        fun start(context: Context, isAppBoot: Boolean = true) {
            val intent = Intent(context, NewIntroActivity::class.java)
            intent.putExtra("is_app_boot", isAppBoot)
            context.startActivity(intent)
        }
    }

}
