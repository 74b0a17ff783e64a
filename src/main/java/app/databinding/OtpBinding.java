package app.databinding;

import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.authentication.otp.OtpViewModel;

/**
 * Base binding for the OTP screen: sixteen view references plus the movement-method and view-model
 * variables.
 */
public abstract class OtpBinding extends ViewDataBinding {

    /**
     * Kept here for subclasses; only the abstract setter changes it.
     */
    protected LinkMovementMethod movementMethod;

    protected OtpViewModel viewModel;

    public final AppCompatTextView titleText;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView descriptionText;

    public final AppCompatTextView footerText;

    public final ConstraintLayout contentLayout;

    public final AppCompatEditText pinInput;

    public final LinearLayoutCompat buttonLayout;

    public final AppCompatEditText secondInput;

    public final AppCompatTextView hintText;

    public final Guideline startGuideline;

    public final Guideline centerGuideline;

    public final Guideline endGuideline;

    public final ConstraintLayout errorLayout;

    public final AppCompatTextView errorText;

    public final AppCompatEditText thirdInput;

    public final AppCompatEditText fourthInput;

    /**
     * The parameter order is fixed; a subclass passes views from its bindings array in exactly
     * this order, and swapping two of the same type would still compile but wire the wrong view.
     */
    protected OtpBinding(Object bindingComponent, View root, int localFieldCount,
                         AppCompatTextView titleText, AppCompatTextView subtitleText, AppCompatTextView descriptionText,
                         AppCompatTextView footerText, ConstraintLayout contentLayout, AppCompatEditText pinInput, LinearLayoutCompat buttonLayout,
                         AppCompatEditText secondInput, AppCompatTextView hintText, Guideline startGuideline, Guideline centerGuideline,
                         Guideline endGuideline, ConstraintLayout errorLayout, AppCompatTextView errorText, AppCompatEditText thirdInput,
                         AppCompatEditText fourthInput) {
        // localFieldCount sets how many observable slots the superclass allocates for subclass
        // registrations.
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.descriptionText = descriptionText;
        this.footerText = footerText;
        this.contentLayout = contentLayout;
        this.pinInput = pinInput;
        this.buttonLayout = buttonLayout;
        this.secondInput = secondInput;
        this.hintText = hintText;
        this.startGuideline = startGuideline;
        this.centerGuideline = centerGuideline;
        this.endGuideline = endGuideline;
        this.errorLayout = errorLayout;
        this.errorText = errorText;
        this.thirdInput = thirdInput;
        this.fourthInput = fourthInput;
    }

    /**
     * A subclass decides how the movement method reaches its text views and whether setting it
     * rebinds.
     */
    public abstract void setMovementMethod(LinkMovementMethod movementMethod);

    /**
     * A subclass decides which views follow the view model and whether setting it triggers a
     * rebind.
     */
    public abstract void setViewModel(OtpViewModel viewModel);
}
