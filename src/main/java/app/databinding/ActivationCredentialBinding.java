/*
 * Holds fixed references to the views of an activation credential screen, plus a view model slot.
 * The protected constructor passes bindingComponent, rootView and localFieldCount to
 * ViewDataBinding first and then stores each view, so the fields cannot change for the life of the
 * binding. A concrete subclass fills viewModel through the abstract setViewModel.
 */
package app.databinding;

import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.authentication.activation.ActivationCredentialViewModel;

public abstract class ActivationCredentialBinding extends ViewDataBinding {

    /**
     * localFieldCount sets how many observable slots a subclass may register with ViewDataBinding.
     * Several arguments share a type, such as the five AppCompatTextViews and the two Guidelines.
     * Only their order decides which field each view lands in, so a swapped pair still compiles
     * and mislabels the views.
     */
    protected ActivationCredentialBinding(Object bindingComponent, View rootView, int localFieldCount, androidx.appcompat.widget.AppCompatTextView headerTitle, androidx.constraintlayout.widget.ConstraintLayout root, androidx.appcompat.widget.AppCompatTextView subtitle, androidx.appcompat.widget.AppCompatTextView bodyText, androidx.appcompat.widget.AppCompatTextView actionText, androidx.constraintlayout.widget.Guideline guidelineStart, androidx.constraintlayout.widget.Guideline guidelineEnd, androidx.appcompat.widget.AppCompatImageView logo, androidx.appcompat.widget.AppCompatTextView nextButton, android.widget.ScrollView scrollView) {
        super(bindingComponent, rootView, localFieldCount);
        this.headerTitle = headerTitle;
        this.root = root;
        this.subtitle = subtitle;
        this.bodyText = bodyText;
        this.actionText = actionText;
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.logo = logo;
        this.nextButton = nextButton;
        this.scrollView = scrollView;
    }

    /**
     * It is abstract so each subclass decides which refresh storing the model triggers. viewModel
     * stays null until a caller sets it after construction.
     */
    public abstract void setViewModel(ActivationCredentialViewModel viewModel);

    public final AppCompatTextView headerTitle;

    /**
     * A ConstraintLayout passed by the subclass, stored apart from the rootView handed to
     * ViewDataBinding.
     */
    public final ConstraintLayout root;

    public final AppCompatTextView subtitle;

    public final AppCompatTextView bodyText;

    public final AppCompatTextView actionText;

    public final Guideline guidelineStart;

    public final Guideline guidelineEnd;

    public final AppCompatImageView logo;

    public final AppCompatTextView nextButton;

    public final ScrollView scrollView;

    protected ActivationCredentialViewModel viewModel;

}
