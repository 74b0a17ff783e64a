/*
 * Binds the device certification layout: the constructor finds the root view and three section
 * views, hands the section views to the base binding and asks for a first rebind. Dirty state is
 * one long guarded by the instance lock. invalidateAll sets it, hasPendingBindings reports it, and
 * executeBindings clears it without touching any view. The view model comes in through setVariable
 * or setViewModel and is only stored.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.fragment.app.FragmentContainerView;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.certification.DeviceCertificationViewModel;

public class DeviceCertificationBindingImpl extends DeviceCertificationBinding {

    /**
     * Maps each section view id to its slot in the bindings array that mapBindings fills, so the
     * constructor can read the views at indexes 1 to 3.
     */
    private static final SparseIntArray SECTION_INDEX;
    static {
        SECTION_INDEX = new SparseIntArray();
        SECTION_INDEX.put(R.id.focusable_view, 1);
        SECTION_INDEX.put(R.id.section_title, 2);
        SECTION_INDEX.put(R.id.fragment_container, 3);
    }

    private final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set, so the binding counts as pending even before the constructor's
     * invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * @param bindingComponent The bindings
     * @param root The root view for this binding
     */
    public DeviceCertificationBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The array needs 4 slots: slot 0 for the root and slots 1 to 3 for the mapped section
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, SECTION_INDEX));
    }
    private DeviceCertificationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no LiveData slots are observed, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (LinearLayoutCompat) bindings[1]
            , (FragmentContainerView) bindings[3]
            , (AppCompatTextView) bindings[2]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clearing the tag after lookup keeps the root from being treated as a binding tag later.
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit this class sets, and executeBindings clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 5 is accepted. Any other id returns false so the caller knows it was
        // not set.
        if (5 == variableId) {
            setViewModel((DeviceCertificationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(DeviceCertificationViewModel viewModel) {
        // Stores the model without setting a dirty bit or requesting a rebind, so no binding pass
        // follows this call.
        this.viewModel = viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags under the lock makes hasPendingBindings return false until the
            // next invalidateAll.
            mDirtyFlags = 0;
        }
    }
}
