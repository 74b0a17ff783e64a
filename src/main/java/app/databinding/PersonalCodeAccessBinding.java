package app.databinding;

import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.authentication.personalCode.PersonalCodeAccessViewModel;

/**
 * Abstract binding base for the personal code layout. It holds the view references and the two
 * variables that the generated implementation fills in.
 */
public abstract class PersonalCodeAccessBinding extends ViewDataBinding {

    // views
    public final AppCompatTextView firstLabel;
    public final AppCompatTextView secondLabel;
    public final AppCompatTextView thirdLabel;
    public final ConstraintLayout rootLayout;
    public final AppCompatEditText firstInput;
    public final AppCompatEditText secondInput;
    public final LinearLayoutCompat inputContainer;
    public final AppCompatEditText thirdInput;
    public final AppCompatTextView fourthLabel;
    public final Guideline innerStartGuideline;
    public final Guideline startGuideline;
    public final Guideline endGuideline;
    public final AppCompatTextView resendText;
    public final ConstraintLayout otpContainer;
    public final AppCompatEditText fourthInput;
    public final AppCompatEditText fifthInput;
    public final AppCompatEditText sixthInput;
    // variables
    protected LinkMovementMethod movementMethod;
    protected PersonalCodeAccessViewModel viewModel;

    /**
     * @param bindingComponent The bindings, usually passed in from a Binding Adapter.
     * @param root The root view for this binding.
     */
    protected PersonalCodeAccessBinding(Object bindingComponent, View root
        , int localFieldCount, AppCompatTextView firstLabel
        , AppCompatTextView secondLabel, AppCompatTextView thirdLabel
        , ConstraintLayout rootLayout, AppCompatEditText firstInput
        , AppCompatEditText secondInput, LinearLayoutCompat inputContainer
        , AppCompatEditText thirdInput, Guideline innerStartGuideline
        , Guideline startGuideline, Guideline endGuideline
        , AppCompatTextView resendText, ConstraintLayout otpContainer
        , AppCompatEditText fourthInput, AppCompatEditText fifthInput
        , AppCompatEditText sixthInput, AppCompatTextView fourthLabel
        ) {
        // localFieldCount sets how many observable fields the subclass may register with the base
        // binding.
        super(bindingComponent, root, localFieldCount);
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.rootLayout = rootLayout;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.inputContainer = inputContainer;
        this.thirdInput = thirdInput;
        this.fourthLabel = fourthLabel;
        this.innerStartGuideline = innerStartGuideline;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.resendText = resendText;
        this.otpContainer = otpContainer;
        this.fourthInput = fourthInput;
        this.fifthInput = fifthInput;
        this.sixthInput = sixthInput;
    }
    /**
     * Implementations are expected to store the value and schedule a rebind, as the OTP binding
     * does.
     */
    public abstract void setMovementMethod(LinkMovementMethod MovementMethod);
    public abstract void setViewModel(PersonalCodeAccessViewModel ViewModel);
}
