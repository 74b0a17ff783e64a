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

/**
 * Holds references to the views of the personal code selection layout; a subclass supplies the
 * bindings through setViewModel.
 */
public abstract class PersonalCodeSelectionBinding extends ViewDataBinding {

    public final AppCompatTextView helpText;

    public final ConstraintLayout footerLayout;

    public final AppCompatTextView descriptionSubtitle;

    public final AppCompatTextView secondaryText;

    public final AppCompatEditText inputFive;

    public final AppCompatEditText inputOne;

    public final LinearLayoutCompat inputContainer;

    public final AppCompatEditText inputFour;

    public final Guideline viewStartGuideLine;

    public final Guideline viewcenterGuideLine;

    public final Guideline viewendGuideLine;

    public final AppCompatTextView nextButton;

    public final ImageView arrowIcon;

    public final TextView arrowLabel;

    public final ImageView infoIcon;

    public final TextView infoText;

    public final TextView labelOne;

    public final ImageView logoIcon;

    public final ConstraintLayout viewInputsLayout;

    public final AppCompatTextView titleText;

    public final AppCompatEditText inputTwo;

    public final AppCompatEditText inputSix;

    public final AppCompatEditText inputThree;

    protected PersonalCodeSelectionViewModel viewModel;

    /**
     * The arguments are positional, and their order must match the order in which the subclass
     * takes views from its bindings array; a swap of two same-typed views still compiles but wires
     * the wrong widget.
     */
    protected PersonalCodeSelectionBinding(Object obj, View view, int i, AppCompatTextView appCompatTextView, ConstraintLayout constraintLayout, AppCompatTextView appCompatTextView2, AppCompatTextView appCompatTextView3, AppCompatEditText appCompatEditText, AppCompatEditText appCompatEditText2, LinearLayoutCompat linearLayoutCompat, AppCompatEditText appCompatEditText3, Guideline guideline, Guideline guideline2, Guideline guideline3, AppCompatTextView appCompatTextView4, ImageView imageView, TextView textView, ImageView imageView2, TextView textView2, TextView textView3, ImageView imageView3, ConstraintLayout constraintLayout2, AppCompatTextView appCompatTextView5, AppCompatEditText appCompatEditText4, AppCompatEditText appCompatEditText5, AppCompatEditText appCompatEditText6) {
        // The third argument is the number of observed fields, passed to ViewDataBinding as given.
        super(obj, view, i);
        this.helpText = appCompatTextView;
        this.footerLayout = constraintLayout;
        this.descriptionSubtitle = appCompatTextView2;
        this.secondaryText = appCompatTextView3;
        this.inputFive = appCompatEditText;
        this.inputOne = appCompatEditText2;
        this.inputContainer = linearLayoutCompat;
        this.inputFour = appCompatEditText3;
        this.viewStartGuideLine = guideline;
        this.viewcenterGuideLine = guideline2;
        this.viewendGuideLine = guideline3;
        this.nextButton = appCompatTextView4;
        this.arrowIcon = imageView;
        this.arrowLabel = textView;
        this.infoIcon = imageView2;
        this.infoText = textView2;
        this.labelOne = textView3;
        this.logoIcon = imageView3;
        this.viewInputsLayout = constraintLayout2;
        this.titleText = appCompatTextView5;
        this.inputTwo = appCompatEditText4;
        this.inputSix = appCompatEditText5;
        this.inputThree = appCompatEditText6;
    }

    /**
     * Implementations store the view model and are expected to schedule a rebind so the views pick
     * it up.
     */
    public abstract void setViewModel(PersonalCodeSelectionViewModel viewModel);
}
