package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.authentication.AuthenticationOutcomeViewModel;

/**
 * Abstract binding for the outcome screen. The presenter and view model are set by subclasses
 * through the abstract setters.
 */
public abstract class AuthenticationOutcomeBinding extends ViewDataBinding {
    public final AppCompatTextView actionText;
    public final AppCompatImageView iconImage;

    protected AuthenticationOutcomePresenter outcomePresenter;

    protected AuthenticationOutcomeViewModel outcomeViewModel;
    public final AppCompatTextView secondaryText;
    public final AppCompatTextView subtitleText;

    protected AuthenticationOutcomeBinding(Object obj, View view, int i,
            AppCompatTextView appCompatTextView, AppCompatTextView appCompatTextView2,
            AppCompatTextView appCompatTextView3, AppCompatTextView appCompatTextView4,
            Guideline guideline, Guideline guideline2,
            AppCompatImageView appCompatImageView, AppCompatTextView appCompatTextView5,
            AppCompatTextView appCompatTextView6) {
        super(obj, view, i);
        // The argument order is title, subtitle, message, button, start/end guidelines, icon,
        // action, secondary. Subclasses must pass views in this order because every
        // type-compatible swap compiles.
        this.titleText = appCompatTextView;
        this.subtitleText = appCompatTextView2;
        this.messageText = appCompatTextView3;
        this.buttonText = appCompatTextView4;
        this.startGuideline = guideline;
        this.endGuideline = guideline2;
        this.iconImage = appCompatImageView;
        this.actionText = appCompatTextView5;
        this.secondaryText = appCompatTextView6;
    }

    public abstract void setOutcomePresenter(AuthenticationOutcomePresenter authenticationOutcomePresenter);

    public abstract void setOutcomeViewModel(AuthenticationOutcomeViewModel authenticationOutcomeViewModel);

    public final AppCompatTextView buttonText;
    public final Guideline endGuideline;
    public final AppCompatTextView messageText;
    public final Guideline startGuideline;
    public final AppCompatTextView titleText;
}
