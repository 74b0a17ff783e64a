/*
 * Declares the abstract binding for an authentication outcome layout: nine views fixed at
 * construction, plus a presenter and a view model whose setters a concrete subclass supplies.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.authentication.AuthenticationOutcomeViewModel;

public abstract class AuthenticationOutcomeBinding extends ViewDataBinding {
    public final AppCompatTextView actionText;
    public final AppCompatImageView iconImage;

    /**
     * Never assigned in this class; the protected field and the abstract setter leave storing it
     * to subclasses.
     */
    protected AuthenticationOutcomePresenter outcomePresenter;

    protected AuthenticationOutcomeViewModel outcomeViewModel;
    public final AppCompatTextView secondaryText;
    public final AppCompatTextView subtitleText;

    protected AuthenticationOutcomeBinding(Object bindingComponent, View root, int localFieldCount,
            AppCompatTextView titleText, AppCompatTextView subtitleText,
            AppCompatTextView messageText, AppCompatTextView buttonText,
            Guideline endGuideline, Guideline startGuideline,
            AppCompatImageView iconImage, AppCompatTextView actionText,
            AppCompatTextView secondaryText) {
        // localFieldCount comes from the subclass and sizes the base class's table of observed
        // fields.
        super(bindingComponent, root, localFieldCount);
        // The argument order is title, subtitle, message, button, end/start guidelines, icon,
        // action, secondary. Subclasses must pass views in this order because every
        // type-compatible swap compiles.
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.messageText = messageText;
        this.buttonText = buttonText;
        this.endGuideline = endGuideline;
        this.startGuideline = startGuideline;
        this.iconImage = iconImage;
        this.actionText = actionText;
        this.secondaryText = secondaryText;
    }

    public abstract void setOutcomePresenter(AuthenticationOutcomePresenter outcomePresenter);

    public abstract void setOutcomeViewModel(AuthenticationOutcomeViewModel outcomeViewModel);

    /**
     * These view fields are declared after the setters but, being final, are still all assigned in
     * the constructor.
     */
    public final AppCompatTextView buttonText;
    public final Guideline startGuideline;
    public final AppCompatTextView messageText;
    public final Guideline endGuideline;
    public final AppCompatTextView titleText;
}
