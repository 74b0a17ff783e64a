/*
 * Resolves the views of a device naming screen into the base class fields and accepts a view model
 * and a movement method without binding either to any view. executeBindings only clears dirtyFlags
 * under a lock on this, so its sole effect is that hasPendingBindings turns false after the first
 * pass. Every child view is found by id, so only the root has a binding tag to clear.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationViewModel;

public class NameDeviceCertificationBindingImpl extends NameDeviceCertificationBinding {

    /**
     * Indices 1 to 10 are found by id. Index 0 is the root.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();

    private long dirtyFlags = -1;

    static {
        viewIds.put(R.id.focusable_view, 1);
        viewIds.put(R.id.description_title, 2);
        viewIds.put(R.id.description_subtitle, 3);
        viewIds.put(R.id.name_device, 4);
        viewIds.put(R.id.device_name_edit_field, 5);
        viewIds.put(R.id.inner_guideline_start, 6);
        viewIds.put(R.id.guideline_start, 7);
        viewIds.put(R.id.guideline_end, 8);
        viewIds.put(R.id.continue_button, 9);
        viewIds.put(R.id.cancel_button, 10);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout container;

    public NameDeviceCertificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Maps 11 views: the root plus the ten ids in viewIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11,
                null, viewIds));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 3 stores the movement method and id 5 stores the view model. Any other id returns
        // false and leaves both untouched.
        boolean variableSet = true;

        if (3 == variableId) {
            setMovementMethod((AuthenticationOutcomePresenter) variable);
        } else if (5 == variableId) {
            setViewModel((NameDeviceCertificationViewModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 keeps the binding reported as pending until the next executeBindings clears it.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    private NameDeviceCertificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must hold the type cast here. For example, index 10 (cancel_button) becomes
        // cancelButton, 9 becomes continueButton, and 5, the edit field, becomes deviceNameField.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        this.container = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        // Replaces the initial all-ones mask with 0x4 and requests the first pass.
        invalidateAll();
    }

    public void setMovementMethod(AuthenticationOutcomePresenter movementMethod) {
        // Stores the presenter only. No view receives it here.
        this.movementMethod = movementMethod;
    }

    @Override
    public void setViewModel(NameDeviceCertificationViewModel viewModel) {
        // Stores the model without setting a flag or requesting a rebind.
        this.viewModel = viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so every field change is ignored.
        return false;
    }
}
