/*
 * Declares the base binding for a notification activation layout. It holds final references to the
 * title, subtitle, logo, guidelines and two text buttons, plus protected slots for a presenter and
 * a view model. A subclass supplies the views through the constructor and implements setViewModel;
 * the constructor only stores what it receives and passes the field count up to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationViewModel;

public abstract class NotificationActivationBinding extends ViewDataBinding {
    /**
     * Set by the subclass through its presenter setter; this class only holds it.
     */
    protected AuthenticationOutcomePresenter presenter;

    protected NotificationActivationViewModel viewModel;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView titleText;

    public final AppCompatTextView goToSettingsButton;

    public final Guideline endGuideline;

    public final Guideline startGuideline;

    public final AppCompatImageView logoImage;

    public final AppCompatTextView notNowButton;

    /**
     * Each argument is stored unchanged into the field of the same name.
     */
    protected NotificationActivationBinding(Object bindingComponent, View root, int localFieldCount,
                                            AppCompatTextView subtitleText, AppCompatTextView titleText, AppCompatTextView goToSettingsButton,
                                            Guideline endGuideline, Guideline startGuideline, AppCompatImageView logoImage, AppCompatTextView notNowButton) {
        super(bindingComponent, root, localFieldCount);
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.goToSettingsButton = goToSettingsButton;
        this.endGuideline = endGuideline;
        this.startGuideline = startGuideline;
        this.logoImage = logoImage;
        this.notNowButton = notNowButton;
    }

    public abstract void setViewModel(NotificationActivationViewModel viewModel);
}
