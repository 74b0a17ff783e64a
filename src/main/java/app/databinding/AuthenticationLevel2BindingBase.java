/*
 * Declares the level 2 host binding's two views and its view model and password transformation
 * variables, and leaves setViewModel to a subclass.
 */
package app.databinding;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import it.synonor.cyrotor.authentication.AuthenticationLevel2ViewModel;

/**
 * The base of the level 2 host binding: the title and the fragment container, and its two
 * variables.
 */
public abstract class AuthenticationLevel2BindingBase extends ViewDataBinding {
    public final FragmentContainerView fragmentContainer;
    public final AppCompatTextView titleText;
    /**
     * Not assigned here; a subclass is left to set it.
     */
    protected PasswordTransformationMethod passwordMethod;
    protected AuthenticationLevel2ViewModel viewModel;

    protected AuthenticationLevel2BindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
            FragmentContainerView fragmentContainer, AppCompatTextView titleText) {
        // localFieldCount is passed straight to the base as the number of observed fields the
        // subclass declares.
        super(bindingComponent, root, localFieldCount);
        this.fragmentContainer = fragmentContainer;
        this.titleText = titleText;
    }

    public AuthenticationLevel2ViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Abstract, so the subclass decides whether storing the view model requests a rebind.
     */
    public abstract void setViewModel(AuthenticationLevel2ViewModel viewModel);
}
