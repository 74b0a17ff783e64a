package app.databinding;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import it.synonor.cyrotor.authentication.AuthenticationFragmentViewModel;

/**
 * Base binding for the authentication screen. It holds every view with an id plus the two
 * variables, and subclasses implement the setters and bind logic.
 */
public abstract class AuthenticationBinding extends ViewDataBinding {

    public final AppCompatTextView cancelText;
    public final Barrier contentBarrier;
    public final ConstraintLayout contentContainer;
    public final AppCompatTextView descriptionText;
    public final Guideline endGuideline;
    public final AppCompatTextView errorText;
    public final AppCompatTextView helpText;
    public final AppCompatTextView hintText;
    public final LinearLayoutCompat buttonsLayout;
    public final AppCompatImageView logoImage;
    public final Guideline middleGuideline;
    public final TextInputEditText passwordInput;
    public final TextInputLayout passwordLayout;
    public final AppCompatTextView pinErrorText;
    public final AppCompatTextView pinHintText;
    public final TextInputEditText pinInput;
    public final TextInputLayout pinLayout;
    /**
     * Bound variable; subclasses store it through setPasswordTransformation and apply it in their
     * own bindings.
     */
    protected PasswordTransformationMethod passwordTransformation;
    public final AppCompatTextView linkText;
    public final Guideline startGuideline;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView titleText;
    protected AuthenticationFragmentViewModel viewModel;

    /**
     * A subclass is expected to mark itself dirty and rebind when this is set.
     */
    public abstract void setPasswordTransformation(PasswordTransformationMethod passwordTransformation);

    public abstract void setViewModel(AuthenticationFragmentViewModel viewModel);

    /**
     * This parameter order is the binding order the generated subclass uses when it casts its
     * array. The fields are then assigned by name, so reordering parameters without updating the
     * subclass would silently swap views of the same type.
     */
    protected AuthenticationBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView cancelText, AppCompatTextView titleText, AppCompatTextView subtitleText, Barrier contentBarrier, AppCompatTextView hintText, AppCompatImageView logoImage, TextInputEditText passwordInput, TextInputLayout passwordLayout, AppCompatTextView errorText, AppCompatTextView helpText, AppCompatTextView linkText, ConstraintLayout contentContainer, LinearLayoutCompat buttonsLayout, Guideline startGuideline, Guideline middleGuideline, Guideline endGuideline, TextInputLayout pinLayout, TextInputEditText pinInput, AppCompatTextView pinHintText, AppCompatTextView pinErrorText, AppCompatTextView descriptionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelText = cancelText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.contentBarrier = contentBarrier;
        this.hintText = hintText;
        this.logoImage = logoImage;
        this.passwordInput = passwordInput;
        this.passwordLayout = passwordLayout;
        this.errorText = errorText;
        this.helpText = helpText;
        this.linkText = linkText;
        this.contentContainer = contentContainer;
        this.buttonsLayout = buttonsLayout;
        this.startGuideline = startGuideline;
        this.middleGuideline = middleGuideline;
        this.endGuideline = endGuideline;
        this.pinLayout = pinLayout;
        this.pinInput = pinInput;
        this.pinHintText = pinHintText;
        this.pinErrorText = pinErrorText;
        this.descriptionText = descriptionText;
    }
}
