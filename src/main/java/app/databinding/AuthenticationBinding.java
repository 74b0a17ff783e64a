/*
 * Declares, as public final fields, the views of an authentication screen: title texts, a logo,
 * username and password inputs with their layouts, login, cancel, help, activate-now and
 * forgot-password texts, an error area, and layout guides. It also holds two values that the
 * abstract setters receive: a password transformation and the screen's view model. A subclass
 * builds it by passing views taken from its mapped binding array in the constructor's parameter
 * order. Each field is assigned once there and never replaced.
 */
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

public abstract class AuthenticationBinding extends ViewDataBinding {

    public final AppCompatTextView activateNowText;
    public final Barrier contentBarrier;
    public final ConstraintLayout errorContainer;
    public final AppCompatTextView descriptionText;
    public final Guideline innerStartGuideline;
    public final AppCompatTextView loginButton;
    public final AppCompatTextView helpText;
    public final AppCompatTextView cancelText;
    public final LinearLayoutCompat buttonsLayout;
    public final AppCompatImageView logoImage;
    public final Guideline startGuideline;
    public final TextInputEditText usernameInput;
    public final TextInputLayout usernameLayout;
    public final AppCompatTextView certificationNoteText;
    public final AppCompatTextView forgotPasswordText;
    public final TextInputEditText passwordInput;
    public final TextInputLayout passwordLayout;
    /**
     * Protected so the implementing subclass can read it; it stays null until
     * setPasswordTransformation stores a value.
     */
    protected PasswordTransformationMethod passwordTransformation;
    public final AppCompatTextView titleText;
    public final Guideline endGuideline;
    public final AppCompatTextView errorTitleText;
    public final AppCompatTextView subtitleText;
    /**
     * Holds the view model the subclass binds from, and is null until setViewModel is called.
     */
    protected AuthenticationFragmentViewModel viewModel;

    /**
     * The implementation decides whether storing a new transformation requests a rebind.
     */
    public abstract void setPasswordTransformation(PasswordTransformationMethod passwordTransformation);

    public abstract void setViewModel(AuthenticationFragmentViewModel viewModel);

    /**
     * This parameter order is the binding order the subclass uses when it casts its
     * array. The fields are then assigned by name, so reordering parameters without updating the
     * subclass would silently swap views of the same type.
     */
    protected AuthenticationBinding(Object bindingComponent, View root, int localFieldCount, AppCompatTextView activateNowText, AppCompatTextView subtitleText, AppCompatTextView errorTitleText, Barrier contentBarrier, AppCompatTextView cancelText, AppCompatImageView logoImage, TextInputEditText usernameInput, TextInputLayout usernameLayout, AppCompatTextView loginButton, AppCompatTextView helpText, AppCompatTextView titleText, ConstraintLayout errorContainer, LinearLayoutCompat buttonsLayout, Guideline endGuideline, Guideline startGuideline, Guideline innerStartGuideline, TextInputLayout passwordLayout, TextInputEditText passwordInput, AppCompatTextView forgotPasswordText, AppCompatTextView certificationNoteText, AppCompatTextView descriptionText) {
        // localFieldCount is the number of observable slots the subclass will register, handed
        // straight to ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        this.activateNowText = activateNowText;
        this.subtitleText = subtitleText;
        this.errorTitleText = errorTitleText;
        this.contentBarrier = contentBarrier;
        this.cancelText = cancelText;
        this.logoImage = logoImage;
        this.usernameInput = usernameInput;
        this.usernameLayout = usernameLayout;
        this.loginButton = loginButton;
        this.helpText = helpText;
        this.titleText = titleText;
        this.errorContainer = errorContainer;
        this.buttonsLayout = buttonsLayout;
        this.endGuideline = endGuideline;
        this.startGuideline = startGuideline;
        this.innerStartGuideline = innerStartGuideline;
        this.passwordLayout = passwordLayout;
        this.passwordInput = passwordInput;
        this.forgotPasswordText = forgotPasswordText;
        this.certificationNoteText = certificationNoteText;
        this.descriptionText = descriptionText;
    }
}
