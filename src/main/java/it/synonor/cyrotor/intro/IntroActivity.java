package it.synonor.cyrotor.intro;

import agency.tango.materialintroscreen.l;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.data.SessionStore;
import it.synonor.cyrotor.home.HomeActivity;

import kotlin.t.d.g_2;
import kotlin.t.d.j_2;

public final class IntroActivity extends agency.tango.materialintroscreen.a {
    public static final Companion companion = new Companion(null);
    private final String videoId1 = "yJg9BC2hPt0";
    private final String videoId2 = "7HlDJvtY_c0";

    // Uses the translation progress as the view's alpha
    private static final void applyAlpha(View view, float progress) {
        view.setAlpha(progress);
    }

    /**
     * Builds one titled slide with a white button color and appends it after the slides already
     * added.
     */
    private final void addSlide(int titleId, int backgroundId, int descriptionId, int imageId) {
        l slide = new l();
        slide.a(R.color.totalWhiteColor);
        slide.e(imageId);
        slide.c(backgroundId);
        slide.d(getText(descriptionId));
        slide.f(getText(titleId));
        j0(slide.b());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        P((Toolbar) findViewById(R.id.toolbar));
        m0().f((view, progress) -> applyAlpha(view, progress));
        // When the intro was already completed it was opened on top of another screen, so the
        // action bar shows an up arrow.
        if (SessionStore.Companion.getInstance().isIntroCompleted()) {
            androidx.appcompat.app.a actionBar = H();
            j_2.c(actionBar);
            actionBar.s(true);
            androidx.appcompat.app.a actionBar2 = H();
            j_2.c(actionBar2);
            actionBar2.t(true);
        }
        // Slide order is the on-screen order: each illustrated slide is followed by its
        // interactive or video slide.
        addSlide(R.string.titoloSlide1, R.color.primaryColor, R.string.sottotitoloSlide1, R.drawable.tutorial_dispositivo);
        j0(new DeviceSlide());
        addSlide(R.string.titoloSlide2, R.color.primaryColor, R.string.sottotitoloSlide2, R.drawable.tutorial_busta);
        j0(new EnvelopeSlide());
        addSlide(R.string.titoloSlide4, R.color.primaryColor, R.string.sottotitoloSlide4, R.drawable.tutorial_login);
        j0(new VideoSlide(R.string.video_slide_title_1, R.string.video_slide_sottotitolo_1, this.videoId1));
        j0(new VideoSlide(R.string.video_slide_title_2, R.string.video_slide_sottotitolo_2, this.videoId2));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void s0() {
        super.s0();
        // The intro is shown either on first launch or again from inside the app; only the first
        // run needs to open the home screen.
        if (!SessionStore.Companion.getInstance().isIntroCompleted()) {
            HomeActivity.companion.start(this);
        }
        // Set after the check above so the home screen opens only on the first completion; a later
        // run from an existing session just closes.
        SessionStore.Companion.getInstance().setIntroCompleted(true);
        finish();
    }
    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 defaultConstructorMarker) {
            this();
        }

        /**
         * Rejects a null activity before starting the intro.
         */
        public final void start(Activity activity) {
            j_2.e(activity, "activity");
            activity.startActivity(new Intent(activity, IntroActivity.class));
        }
    }
}
