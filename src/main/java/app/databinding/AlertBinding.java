package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.alert.AlertViewModel;

/**
 * Holds references to the alert layout's views; the subclass sets mViewModel through setViewModel
 * and does the binding.
 */
public abstract class AlertBinding extends ViewDataBinding {

    public final AppCompatTextView messageText;

    public final AppCompatImageView iconImage;

    public final ConstraintLayout buttonLayout;

    public final AppCompatTextView primaryText;

    public final AppCompatImageView headerImage;

    public final ConstraintLayout contentLayout;

    public final AppCompatTextView secondaryText;

    public final AppCompatTextView titleText;

    protected AlertViewModel mViewModel;

    /**
     * The parameter order is positional and must match what the subclass passes from its bindings
     * array.
     */
    protected AlertBinding(Object obj, View view, int i, AppCompatTextView appCompatTextView, AppCompatImageView appCompatImageView, ConstraintLayout constraintLayout, AppCompatTextView appCompatTextView2, AppCompatImageView appCompatImageView2, ConstraintLayout constraintLayout2, AppCompatTextView appCompatTextView3, AppCompatTextView appCompatTextView4) {
        super(obj, view, i);
        this.messageText = appCompatTextView;
        this.iconImage = appCompatImageView;
        this.buttonLayout = constraintLayout;
        this.primaryText = appCompatTextView2;
        this.headerImage = appCompatImageView2;
        this.contentLayout = constraintLayout2;
        this.secondaryText = appCompatTextView3;
        this.titleText = appCompatTextView4;
    }

    public abstract void setViewModel(AlertViewModel alertViewModel);

    public AlertViewModel getViewModel() {
        return mViewModel;
    }
}
