/*
 * Holds typed references to a layout with six edit-text inputs named one to six, along with their
 * container, guidelines, labels, icons and footer controls, plus a PersonalCodeSelectionViewModel.
 * Every view field is final and set once in the constructor. A concrete subclass supplies the
 * views and implements setViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.authentication.personalCode.PersonalCodeSelectionViewModel;

public abstract class PersonalCodeSelectionBinding extends ViewDataBinding {

    public final AppCompatTextView helpText;

    public final ConstraintLayout footerLayout;

    public final AppCompatTextView descriptionSubtitle;

    public final AppCompatTextView secondaryText;

    /**
     * The six inputs are declared out of numeric order; the view each field holds comes only from
     * the matching constructor argument, not from its place in this list.
     */
    public final AppCompatEditText inputFive;

    public final AppCompatEditText inputOne;

    public final LinearLayoutCompat inputContainer;

    public final AppCompatEditText inputFour;

    /**
     * Guidelines are invisible ConstraintLayout anchors, kept as fields like the other views.
     */
    public final Guideline endGuideline;

    public final Guideline startGuideline;

    public final Guideline innerStartGuideline;

    public final AppCompatTextView nextButton;

    public final ImageView arrowIcon;

    public final TextView arrowLabel;

    public final ImageView infoIcon;

    public final TextView infoText;

    public final TextView labelOne;

    public final ImageView logoIcon;

    public final ConstraintLayout inputsLayout;

    public final AppCompatTextView titleText;

    public final AppCompatEditText inputTwo;

    public final AppCompatEditText inputSix;

    public final AppCompatEditText inputThree;

    /**
     * This field is protected and has no getter here, unlike the one in AlertBinding; a subclass's
     * setViewModel is what can assign it.
     */
    protected PersonalCodeSelectionViewModel viewModel;

    /**
     * Arguments are positional and many share a type: six AppCompatEditText, five
     * AppCompatTextView, three Guideline, three ImageView and three TextView. A swapped pair in
     * the subclass's call still compiles but binds the wrong view to a field.
     */
    protected PersonalCodeSelectionBinding(Object bindingComponent, View root, int localFieldCount, AppCompatTextView helpText, ConstraintLayout footerLayout, AppCompatTextView descriptionSubtitle, AppCompatTextView secondaryText, AppCompatEditText inputFive, AppCompatEditText inputOne, LinearLayoutCompat inputContainer, AppCompatEditText inputFour, Guideline endGuideline, Guideline startGuideline, Guideline innerStartGuideline, AppCompatTextView nextButton, ImageView arrowIcon, TextView arrowLabel, ImageView infoIcon, TextView infoText, TextView labelOne, ImageView logoIcon, ConstraintLayout inputsLayout, AppCompatTextView titleText, AppCompatEditText inputTwo, AppCompatEditText inputSix, AppCompatEditText inputThree) {
        super(bindingComponent, root, localFieldCount);
        this.helpText = helpText;
        this.footerLayout = footerLayout;
        this.descriptionSubtitle = descriptionSubtitle;
        this.secondaryText = secondaryText;
        this.inputFive = inputFive;
        this.inputOne = inputOne;
        this.inputContainer = inputContainer;
        this.inputFour = inputFour;
        this.endGuideline = endGuideline;
        this.startGuideline = startGuideline;
        this.innerStartGuideline = innerStartGuideline;
        this.nextButton = nextButton;
        this.arrowIcon = arrowIcon;
        this.arrowLabel = arrowLabel;
        this.infoIcon = infoIcon;
        this.infoText = infoText;
        this.labelOne = labelOne;
        this.logoIcon = logoIcon;
        this.inputsLayout = inputsLayout;
        this.titleText = titleText;
        this.inputTwo = inputTwo;
        this.inputSix = inputSix;
        this.inputThree = inputThree;
    }

    public abstract void setViewModel(PersonalCodeSelectionViewModel viewModel);
}
