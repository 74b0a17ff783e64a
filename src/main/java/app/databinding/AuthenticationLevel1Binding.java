/*
 * Keeps the level 1 view model on a binding that maps no views and evaluates nothing.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.authentication.AuthenticationLevel1ViewModel;

/**
 * Binding of activity_authentication_level1: the fragment container plus the viewModel variable,
 * which binds no expression.
 */
public class AuthenticationLevel1Binding extends ViewDataBinding {
    protected AuthenticationLevel1ViewModel viewModel;

    public AuthenticationLevel1Binding(DataBindingComponent component, View root) {
        // Zero observed fields and no view mapping: the root is only tagged with this binding.
        super(component, root, 0);
        setRootTag(root);
    }

    public AuthenticationLevel1ViewModel getViewModel() {
        return viewModel;
    }

    /**
     * The only way to set the view model, since setVariable returns false for every id; storing it
     * triggers no rebind.
     */
    public void setViewModel(AuthenticationLevel1ViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
