package it.synonor.cyrotor.intro

import agency.tango.materialintroscreen.SlideFragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import it.synonor.cyrotor.R

/** The older intro's own slides: a title, a text and, where the slide has one, an action button. */
abstract class IntroTextSlide : SlideFragment() {
    protected abstract val titleRes: Int
    protected abstract val textRes: Int
    /**
     * 0 means the slide has no button; the layout's button is then left as it is.
     */
    protected open val buttonRes: Int = 0
    protected open fun onButtonClick() {}

    override fun backgroundColor() = R.color.primaryColor
    override fun buttonsColor() = R.color.totalWhiteColor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.intro_slide, container, false).apply {
            findViewById<TextView>(R.id.slide_title).setText(titleRes)
            findViewById<TextView>(R.id.slide_text).setText(textRes)
            // Only a slide with a button text shows the button and gets a click listener.
            if (buttonRes != 0) findViewById<Button>(R.id.slide_button).apply {
                visibility = View.VISIBLE
                setText(buttonRes)
                // A device with no app for the link or for NFC settings keeps the slide as it is.
                setOnClickListener { try { onButtonClick() } catch (e: ActivityNotFoundException) {} }
            }
        }
}

/** NFC must be on to read the card: the button opens the NFC settings. */
class DeviceSlide : IntroTextSlide() {
    override val titleRes = R.string.device_slide_title
    override val textRes = R.string.device_slide_text
    override val buttonRes = R.string.nfc_settings
    override fun onButtonClick() = startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
}

/** The PIN comes in the envelope sent with the card. */
class EnvelopeSlide : IntroTextSlide() {
    override val titleRes = R.string.envelope_slide_title
    override val textRes = R.string.envelope_slide_text
}

/** A tutorial video: shows its title and subtitle, and its button opens the video (no player here). */
class VideoSlide() : IntroTextSlide() {
    /**
     * The values travel in the arguments, not in fields, because the framework re-creates a
     * fragment through the no-argument constructor and keeps only its arguments.
     */
    constructor(titleRes: Int, subtitleRes: Int, videoId: String) : this() {
        arguments = bundleOf("title" to titleRes, "subtitle" to subtitleRes, "video" to videoId)
    }

    /**
     * Read from the arguments on each use; requireArguments throws when the slide was built
     * without them.
     */
    override val titleRes get() = requireArguments().getInt("title")
    override val textRes get() = requireArguments().getInt("subtitle")
    override val buttonRes = R.string.video_slide_open
    /**
     * Opens the video in whichever app handles the link; with no such app, the button's listener
     * catches the failure.
     */
    override fun onButtonClick() = startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + requireArguments().getString("video")))
    )
}
