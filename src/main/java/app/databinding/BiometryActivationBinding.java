/*
 * Holds fixed references to the views of a biometry activation screen, stored once by the
 * protected constructor. It also has protected slots for a view model and a movement method. Only
 * the view model has an abstract setter here, and the concrete subclass adds a setter for the
 * movement method.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationViewModel;

public abstract class BiometryActivationBinding extends ViewDataBinding {

    /**
     * The AppCompatTextViews and the two Guidelines share types, so argument order alone decides
     * which view lands in which field.
     */
    protected BiometryActivationBinding(Object bindingComponent, View root, int localFieldCount, androidx.appcompat.widget.AppCompatTextView activeButton, androidx.appcompat.widget.AppCompatTextView subtitle, androidx.appcompat.widget.AppCompatTextView title, androidx.constraintlayout.widget.Guideline startGuideline, androidx.constraintlayout.widget.Guideline endGuideline, androidx.appcompat.widget.AppCompatImageView logo, androidx.appcompat.widget.AppCompatTextView notNowButton) {
        super(bindingComponent, root, localFieldCount);
        this.activeButton = activeButton;
        this.subtitle = subtitle;
        this.title = title;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.logo = logo;
        this.notNowButton = notNowButton;
    }

    public abstract void setViewModel(BiometryActivationViewModel viewModel);

    public final AppCompatTextView activeButton;

    public final AppCompatTextView subtitle;

    public final AppCompatTextView title;

    public final Guideline startGuideline;

    public final Guideline endGuideline;

    public final AppCompatImageView logo;

    public final AppCompatTextView notNowButton;

    protected BiometryActivationViewModel viewModel;

    /**
     * The same presenter type is passed to TextView.setMovementMethod elsewhere in this package,
     * so it serves as a MovementMethod.
     */
    protected AuthenticationOutcomePresenter movementMethod;

}
