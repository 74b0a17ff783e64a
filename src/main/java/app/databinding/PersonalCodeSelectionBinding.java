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

    public final AppCompatTextView infoText;

    public final AppCompatTextView secondaryText;

    public final AppCompatEditText textInputEditText;

    public final AppCompatEditText textInputEditText2;

    public final LinearLayoutCompat twoFieldsContainer;

    public final AppCompatEditText textInputEditText3;

    public final Guideline viewStartGuideLine;

    public final Guideline viewcenterGuideLine;

    public final Guideline viewendGuideLine;

    public final AppCompatTextView subtitleText;

    public final ImageView arrowIcon;

    public final TextView optionText;

    public final ImageView infoIcon;

    public final TextView hintText;

    public final TextView labelText;

    public final ImageView statusIcon;

    public final ConstraintLayout viewInputsLayout;

    public final AppCompatTextView titleText;

    public final AppCompatEditText textInputEditText4;

    public final AppCompatEditText textInputEditText5;

    public final AppCompatEditText textInputEditText6;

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
        this.infoText = appCompatTextView2;
        this.secondaryText = appCompatTextView3;
        this.textInputEditText = appCompatEditText;
        this.textInputEditText2 = appCompatEditText2;
        this.twoFieldsContainer = linearLayoutCompat;
        this.textInputEditText3 = appCompatEditText3;
        this.viewStartGuideLine = guideline;
        this.viewcenterGuideLine = guideline2;
        this.viewendGuideLine = guideline3;
        this.subtitleText = appCompatTextView4;
        this.arrowIcon = imageView;
        this.optionText = textView;
        this.infoIcon = imageView2;
        this.hintText = textView2;
        this.labelText = textView3;
        this.statusIcon = imageView3;
        this.viewInputsLayout = constraintLayout2;
        this.titleText = appCompatTextView5;
        this.textInputEditText4 = appCompatEditText4;
        this.textInputEditText5 = appCompatEditText5;
        this.textInputEditText6 = appCompatEditText6;
    }

    /**
     * Implementations store the view model and are expected to schedule a rebind so the views pick
     * it up.
     */
    public abstract void setViewModel(PersonalCodeSelectionViewModel viewModel);
}
