/*
 * Holds typed references to the alert layout's eight views, each assigned once in the constructor,
 * plus the AlertViewModel bound to them. A concrete subclass supplies the views in constructor
 * order and implements setViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.alert.AlertViewModel;

public abstract class AlertBinding extends ViewDataBinding {

    public final AppCompatTextView subtitleText;

    public final AppCompatImageView closeImage;

    public final ConstraintLayout buttonLayout;

    public final AppCompatTextView titleText;

    public final AppCompatImageView iconImage;

    public final ConstraintLayout contentLayout;

    public final AppCompatTextView bodyText;

    public final AppCompatTextView buttonText;

    /**
     * Stays null until a subclass assigns it, so getViewModel returns null before then.
     */
    protected AlertViewModel mViewModel;

    /**
     * localFieldCount goes to ViewDataBinding as the number of observable slots the subclass will
     * register.
     */
    protected AlertBinding(Object bindingComponent, View root, int localFieldCount, AppCompatTextView subtitleText, AppCompatImageView closeImage, ConstraintLayout buttonLayout, AppCompatTextView titleText, AppCompatImageView iconImage, ConstraintLayout contentLayout, AppCompatTextView bodyText, AppCompatTextView buttonText) {
        super(bindingComponent, root, localFieldCount);
        this.subtitleText = subtitleText;
        this.closeImage = closeImage;
        this.buttonLayout = buttonLayout;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
        this.bodyText = bodyText;
        this.buttonText = buttonText;
    }

    public abstract void setViewModel(AlertViewModel viewModel);

    public AlertViewModel getViewModel() {
        return mViewModel;
    }
}
