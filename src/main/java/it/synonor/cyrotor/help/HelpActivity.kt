/*
 * Builds the help screen from view binding. The toolbar gets a title, part of the help text
 * becomes a colored link, and two image buttons offer contact options. The email button first
 * checks for telephony. With it, a three-button bottom sheet offers email or a phone call; without
 * it, a two-button sheet offers only email. Each call path requests CALL_PHONE at runtime through
 * Dexter. A snackbar listener handles denial and a second listener dials once the permission is
 * granted.
 */
package it.synonor.cyrotor.help

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.ScrollView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.karumi.dexter.listener.single.CompositePermissionListener

import app.certificate.DialogHelper
import app.certificate.LinkedTextHelper
import app.databinding.HelpActivityBinding
import it.synonor.cyrotor.R.id as ViewIds
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener

import it.synonor.cyrotor.BaseActivity
import it.synonor.cyrotor.R

class HelpActivity : BaseActivity() {

    /**
     * Assigned at the start of onCreate. showHelpLink reads binding.helpText, so it must run only
     * after inflation.
     */
    private lateinit var binding: HelpActivityBinding

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, HelpActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The root must be set as content before any findViewById below, or those lookups return
        // null.
        binding = HelpActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        findViewById<Toolbar>(ViewIds.toolbar).setTitle(R.string.assistenza)
        // Both helpers look up views in the inflated layout, so they run after setContentView.
        setupImageButtons()
        showHelpLink()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    private fun showHelpLink() {
        // The helper receives the text to mark, a color resource and a target; how the span is
        // built is left to LinkedTextHelper.
        val linkedString = LinkedTextHelper(binding.helpText, this)
        val stringLink = getString(R.string.help_text_to_link)
        linkedString.linkText(stringLink, R.color.blue_repuk, "https://www.helpdesk.example/assistenza/#FAQ")
    }

    private fun setupImageButtons() {
        findViewById<ImageView>(ViewIds.help_email).setOnClickListener { v ->
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                val mailUrl = "mailto:support@helpdesk.example"

                // In this sheet onFirstAction sends email, onSecondAction starts the
                // permission-gated call, and onThirdAction does nothing. Labels are passed in
                // order, followed by a title and a body text.
                DialogHelper.showBottomSheetThreeButtons(this, getString(R.string.scrivici), getText(R.string.chiamaci).toString(), getString(R.string.chiudi), getString(R.string.contact_info_card), getText(R.string.contact_info_card_text).toString(), object: DialogHelper.BottomSheetListener {
                    override fun onFirstAction() {
                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // email addresses.
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse(mailUrl)
                        }
                        startActivity(intent)
                    }

                    override fun onSecondAction() {
                        // The snackbar is anchored to the container ScrollView and offers a button
                        // that opens the app settings. The empty callback reacts to nothing.
                        val snackbarPermissionListener = SnackbarOnDeniedPermissionListener.Builder.with(findViewById<ScrollView>(ViewIds.container), R.string.phone_permission)
                            .withOpenSettingsButton(R.string.action_settings)
                            .withCallback(object : Snackbar.Callback() {}).build()
                        // The composite forwards every permission result to both listeners: a
                        // denial shows the snackbar, and a grant reaches the override below, which
                        // places the call.
                        val compositePermissionListener = CompositePermissionListener(snackbarPermissionListener, object : BasePermissionListener() {
                            // Lint cannot tell that this code runs only after CALL_PHONE was
                            // granted, hence the suppression.
                            @SuppressLint("MissingPermission")
                            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                super.onPermissionGranted(response)
                                // Written as this@HelpActivity because inside the anonymous
                                // listener, plain this refers to the listener object.
                                this@HelpActivity.startActivity(Intent(Intent.ACTION_CALL).apply {
                                    data = Uri.parse("tel:0600000000")
                                })
                            }
                        })
                        // Dexter shows the system request if the permission is missing; if it is
                        // already granted, it reports that result to the listeners.
                        Dexter.withContext(this@HelpActivity).withPermission(Manifest.permission.CALL_PHONE).withListener(compositePermissionListener).check()
                    }

                    override fun onThirdAction()  {}
                })

            } else {
                // Only onFirstAction does anything here: it sends email. Which label maps to which
                // callback is decided by DialogHelper.
                DialogHelper.showBottomSheetTwoButtons(this, getString(R.string.chiudi), getString(R.string.scrivici), getString(R.string.contact_info_card), getText(R.string.contact_info_card_text).toString(), object: DialogHelper.BottomSheetListener {
                    override fun onFirstAction() {
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse("mailto:support@helpdesk.example")
                        }
                        startActivity(intent)
                    }

                    override fun onSecondAction() {}
                    override fun onThirdAction() {}
                })
            }
        }

        // This listener has no else branch, so on devices without telephony tapping the number
        // does nothing.
        findViewById<ImageView>(ViewIds.help_number).setOnClickListener { v ->
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                // Same denial snackbar setup as the call option in the email sheet, anchored to
                // the same container.
                val snackbarPermissionListener = SnackbarOnDeniedPermissionListener.Builder.with(findViewById<ScrollView>(ViewIds.container), R.string.phone_permission)
                    .withOpenSettingsButton(R.string.action_settings)
                    .withCallback(object : Snackbar.Callback() {}).build()
                val compositePermissionListener = CompositePermissionListener(snackbarPermissionListener, object : BasePermissionListener() {
                    @SuppressLint("MissingPermission")
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        super.onPermissionGranted(response)
                        // ACTION_CALL dials immediately without a confirmation screen, which is
                        // why CALL_PHONE must be granted first.
                        val intent = Intent(Intent.ACTION_CALL).apply {
                            data = Uri.parse("tel:800000000")
                        }
                        startActivity(intent)
                    }
                })
                // Here plain this is the activity, because a Kotlin lambda has no receiver of its
                // own.
                Dexter.withContext(this).withPermission(Manifest.permission.CALL_PHONE).withListener(compositePermissionListener).check()
            }
        }
    }
}
