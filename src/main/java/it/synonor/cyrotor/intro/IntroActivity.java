/*
 * Builds and runs a slide-based intro. onCreate adds image slides made from resource ids,
 * interleaved with custom slide fragments, then two video slides with fixed video ids. A stored
 * intro-shown flag from SessionManager decides whether the toolbar shows an up button and whether
 * passing the last slide opens HomeActivity. Companion.start launches the screen.
 */
package it.synonor.cyrotor.intro;

import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import it.synonor.cyrotor.R;
import app.certificate.SessionManager;
import it.synonor.cyrotor.home.HomeActivity;

public final class IntroActivity extends agency.tango.materialintroscreen.MaterialIntroActivity {
    public static final Companion companion = new Companion();
    private final String videoId1 = "yJg9BC2hPt0";
    private final String videoId2 = "7HlDJvtY_c0";

    // Uses the translation progress as the view's alpha
    private static final void applyAlpha(View view, float progress) {
        view.setAlpha(progress);
    }

    /**
     * Resolves the title and description ids to strings and builds a slide with white buttons.
     */
    private final void addSlide(int titleId, int backgroundId, int descriptionId, int imageId) {
        SlideFragmentBuilder slide = new SlideFragmentBuilder();
        slide.buttonsColor(R.color.totalWhiteColor);
        slide.image(imageId);
        slide.backgroundColor(backgroundId);
        slide.description(getString(descriptionId));
        slide.title(getString(titleId));
        addSlide(slide.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The back button's alpha follows its enter progress, so at progress 0.5 it is half
        // transparent.
        getBackButtonTranslationWrapper().setEnterTranslation((view, progress) -> applyAlpha(view, progress));
        // The up button appears only once the flag is true; on the first run no up button is
        // shown.
        if (SessionManager.SettingsStoreCompanion.getInstance().getIntroShown()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Slides run in the order they are added: image, device, image, envelope, image, then both
        // videos.
        addSlide(R.string.titoloSlide1, R.color.primaryColor, R.string.sottotitoloSlide1, R.drawable.tutorial_dispositivo);
        addSlide(new DeviceSlide());
        addSlide(R.string.titoloSlide2, R.color.primaryColor, R.string.sottotitoloSlide2, R.drawable.tutorial_busta);
        addSlide(new EnvelopeSlide());
        addSlide(R.string.titoloSlide4, R.color.primaryColor, R.string.sottotitoloSlide4, R.drawable.tutorial_login);
        addSlide(new VideoSlide(R.string.video_slide_title_1, R.string.video_slide_sottotitolo_1, this.videoId1));
        addSlide(new VideoSlide(R.string.video_slide_title_2, R.string.video_slide_sottotitolo_2, this.videoId2));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLastSlidePassed() {
        super.onLastSlidePassed();
        // The flag must be read before it is set below; otherwise the first run would skip
        // HomeActivity.
        if (!SessionManager.SettingsStoreCompanion.getInstance().getIntroShown()) {
            HomeActivity.start(this);
        }
        SessionManager.SettingsStoreCompanion.getInstance().setIntroShown(true);
        finish();
    }
    public static final class Companion {
        private Companion() {
        }

        public final void start(Activity activity) {
            // A null activity throws NullPointerException with the message "activity".
            Objects.requireNonNull(activity, "activity");
            activity.startActivity(new Intent(activity, IntroActivity.class));
        }
    }
}
