/*
 * Declares the abstract personal code screen binding: final references to six code inputs, the
 * confirm and biometric buttons, the attempts and error views, the guidelines and containers, plus
 * the movement method and view model variables. A subclass passes each view in the constructor's
 * parameter order, which differs from the field order, since attemptsText comes last. The subclass
 * then implements the two setters and the binding pass that reads these variables.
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

import it.synonor.cyrotor.authentication.personalCode.PersonalCodeAccessViewModel;

/**
 * Abstract binding base for the personal code layout. It holds the view references and the two
 * variables that the implementation fills in.
 */
public abstract class PersonalCodeAccessBinding extends ViewDataBinding {

    // views
    public final AppCompatTextView biometricButton;
    /**
     * The view fields are final and set once in the constructor, so a subclass can update them in
     * every binding pass without looking them up again.
     */
    public final AppCompatTextView confirmButton;
    public final AppCompatTextView descriptionTitle;
    public final ConstraintLayout errorLayout;
    /**
     * The six inputs are listed first to sixth by field name. Their order on screen is set by the
     * layout, not by this class.
     */
    public final AppCompatEditText firstInput;
    public final AppCompatEditText secondInput;
    public final LinearLayoutCompat inputContainer;
    public final AppCompatEditText thirdInput;
    /**
     * attemptsText is declared among the inputs but is the last constructor parameter, so a
     * subclass must pass it after sixthInput.
     */
    public final AppCompatTextView attemptsText;
    /**
     * The three guidelines are passed in for lookup only. Nothing here reads or changes them.
     */
    public final Guideline endGuideline;
    public final Guideline startGuideline;
    public final Guideline innerStartGuideline;
    public final AppCompatTextView descriptionSubtitle;
    public final ConstraintLayout personalCodeContainer;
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
        , int localFieldCount, AppCompatTextView biometricButton
        , AppCompatTextView confirmButton, AppCompatTextView descriptionTitle
        , ConstraintLayout errorLayout, AppCompatEditText firstInput
        , AppCompatEditText secondInput, LinearLayoutCompat inputContainer
        , AppCompatEditText thirdInput, Guideline endGuideline
        , Guideline startGuideline, Guideline innerStartGuideline
        , AppCompatTextView descriptionSubtitle, ConstraintLayout personalCodeContainer
        , AppCompatEditText fourthInput, AppCompatEditText fifthInput
        , AppCompatEditText sixthInput, AppCompatTextView attemptsText
        ) {
        // localFieldCount tells the base class how many observable slots the subclass will
        // register, so every slot index the subclass uses must fit under it.
        super(bindingComponent, root, localFieldCount);
        this.biometricButton = biometricButton;
        this.confirmButton = confirmButton;
        this.descriptionTitle = descriptionTitle;
        this.errorLayout = errorLayout;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.inputContainer = inputContainer;
        this.thirdInput = thirdInput;
        // Stored out of parameter order, which is harmless, because each field is assigned by name
        // from its own parameter.
        this.attemptsText = attemptsText;
        this.endGuideline = endGuideline;
        this.startGuideline = startGuideline;
        this.innerStartGuideline = innerStartGuideline;
        this.descriptionSubtitle = descriptionSubtitle;
        this.personalCodeContainer = personalCodeContainer;
        this.fourthInput = fourthInput;
        this.fifthInput = fifthInput;
        this.sixthInput = sixthInput;
    }
    /**
     * A subclass decides how a new movement method marks the binding dirty and which text views it
     * reaches.
     */
    public abstract void setMovementMethod(LinkMovementMethod movementMethod);
    /**
     * Left to the subclass, which stores the model and requests whatever rebind its dirty bits
     * need.
     */
    public abstract void setViewModel(PersonalCodeAccessViewModel viewModel);
}
