/*
 * Shows the credits screen. It installs and titles the toolbar, underlines the license link and
 * makes it clickable, and writes a version label built from a localized prefix plus a fixed
 * suffix. Tapping the link opens the Play services open-source license list under a localized
 * title. Other screens open it through start.
 */
package it.synonor.cyrotor.credits

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity

import it.synonor.cyrotor.R.id as ViewIds

import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R
import it.synonor.cyrotor.widget.CustomTextView

class CreditsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.credits_activity)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        findViewById<Toolbar>(ViewIds.toolbar).setTitle(R.string.crediti)
        // OR-ing the flag keeps the view's existing paint flags and only adds underlining.
        findViewById<CustomTextView>(ViewIds.licenseLink).paintFlags = findViewById<CustomTextView>(ViewIds.licenseLink).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<CustomTextView>(ViewIds.licenseLink).setOnClickListener { view -> openLicenses(view) }
        findViewById<CustomTextView>(ViewIds.versionText).text =
            getString(R.string.version) + " 1.7.20 (195)"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    private fun openLicenses(view: View?) {
        // The static title is set before launching, so the license screen picks it up when it
        // opens.
        OssLicensesMenuActivity.setActivityTitle(getString(R.string.license))
        startActivity(Intent(this, OssLicensesMenuActivity::class.java))
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, CreditsActivity::class.java))
        }
    }

}
