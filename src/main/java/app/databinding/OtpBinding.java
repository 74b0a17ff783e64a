/*
 * Declares the base binding for a code-entry layout with four single-character edit fields, title,
 * subtitle, description and hint texts, an error area, a resend link, a button row, a container
 * and three guidelines. Subclasses pass every view into the constructor, which stores each one in
 * a final public field. Subclasses also implement the setters for the view model and a link
 * movement method.
 */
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

public abstract class OtpBinding extends ViewDataBinding {

    /**
     * Declared here; setting it is left to the subclass through setMovementMethod.
     */
    protected LinkMovementMethod movementMethod;

    protected OtpViewModel viewModel;

    public final AppCompatTextView errorText;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView descriptionText;

    public final AppCompatTextView titleText;

    public final ConstraintLayout errorLayout;

    public final AppCompatEditText firstChar;

    public final LinearLayoutCompat buttonLayout;

    public final AppCompatEditText fourthChar;

    public final AppCompatTextView hintText;

    public final Guideline startGuideline;

    public final Guideline centerGuideline;

    public final Guideline endGuideline;

    public final ConstraintLayout otpContainer;

    public final AppCompatTextView resendSms;

    public final AppCompatEditText secondChar;

    public final AppCompatEditText thirdChar;

    /**
     * The parameters come in the same order as the fields are declared, and each is stored
     * unchanged. A subclass must keep that order, because neighbouring parameters share types and
     * a swap would still compile.
     */
    protected OtpBinding(Object bindingComponent, View root, int localFieldCount,
                         AppCompatTextView errorText, AppCompatTextView subtitleText, AppCompatTextView descriptionText,
                         AppCompatTextView titleText, ConstraintLayout errorLayout, AppCompatEditText firstChar, LinearLayoutCompat buttonLayout,
                         AppCompatEditText fourthChar, AppCompatTextView hintText, Guideline startGuideline, Guideline centerGuideline,
                         Guideline endGuideline, ConstraintLayout otpContainer, AppCompatTextView resendSms, AppCompatEditText secondChar,
                         AppCompatEditText thirdChar) {
        super(bindingComponent, root, localFieldCount);
        this.errorText = errorText;
        this.subtitleText = subtitleText;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
        this.errorLayout = errorLayout;
        this.firstChar = firstChar;
        this.buttonLayout = buttonLayout;
        this.fourthChar = fourthChar;
        this.hintText = hintText;
        this.startGuideline = startGuideline;
        this.centerGuideline = centerGuideline;
        this.endGuideline = endGuideline;
        this.otpContainer = otpContainer;
        this.resendSms = resendSms;
        this.secondChar = secondChar;
        this.thirdChar = thirdChar;
    }

    /**
     * These setters are abstract, so the subclass decides whether a new value triggers a rebind.
     */
    public abstract void setMovementMethod(LinkMovementMethod movementMethod);

    public abstract void setViewModel(OtpViewModel viewModel);
}
