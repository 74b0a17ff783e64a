/*
 * Holds fixed references to the views of a biometric proposal prompt, set once by the protected
 * constructor, plus a view model slot. A concrete subclass fills that slot through the abstract
 * setViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.authentication.BiometricProposalViewModel;

public abstract class BiometricProposalBinding extends ViewDataBinding {

    /**
     * separator is typed as a plain View, so any view type fits that position. localFieldCount
     * goes to ViewDataBinding, and each view is stored unchanged.
     */
    protected BiometricProposalBinding(Object bindingComponent, View root, int localFieldCount, androidx.appcompat.widget.AppCompatTextView titleView, androidx.appcompat.widget.AppCompatTextView descriptionView, View separator, androidx.appcompat.widget.AppCompatTextView cancelButton, androidx.appcompat.widget.AppCompatTextView confirmButton) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
        this.descriptionView = descriptionView;
        this.separator = separator;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
    }

    /**
     * It is abstract so the subclass can mark its own pending bits when the model is stored.
     */
    public abstract void setViewModel(BiometricProposalViewModel viewModel);

    public final AppCompatTextView titleView;

    public final AppCompatTextView descriptionView;

    public final View separator;

    public final AppCompatTextView cancelButton;

    public final AppCompatTextView confirmButton;

    /**
     * BiometricProposalBindingImpl reads it only when a click arrives.
     */
    protected BiometricProposalViewModel viewModel;

}
