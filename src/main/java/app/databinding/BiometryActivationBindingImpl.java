/*
 * Resolves the views of a biometry activation screen into the base class fields and accepts a view
 * model and a movement method, but binds no data to any view. executeBindings only clears
 * dirtyFlags under a lock on this, so a pass just makes hasPendingBindings report the binding as
 * up to date. Both setters store their value without setting a flag or requesting a rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.biometryactivation.BiometryActivationViewModel;

public class BiometryActivationBindingImpl extends BiometryActivationBinding {

    /**
     * Every view except the root is located by id, at indices 1 to 7. The root is index 0.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    private long dirtyFlags = -1;

    static {
        VIEW_IDS.put(R.id.description_title, 1);
        VIEW_IDS.put(R.id.description_subtitle, 2);
        VIEW_IDS.put(R.id.logo, 3);
        VIEW_IDS.put(R.id.notNow, 4);
        VIEW_IDS.put(R.id.activeBiometry, 5);
        VIEW_IDS.put(R.id.guideline_start, 6);
        VIEW_IDS.put(R.id.guideline_end, 7);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout container;

    public BiometryActivationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Maps 8 views: the root plus the seven listed in VIEW_IDS.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8,
                null, VIEW_IDS));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 3 stores the movement method and id 5 stores the view model. Any other id returns
        // false.
        boolean variableSet = true;

        if (3 == variableId) {
            setMovementMethod((AuthenticationOutcomePresenter) variable);
        } else if (5 == variableId) {
            setViewModel((BiometryActivationViewModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 matters only to hasPendingBindings, since executeBindings ignores the value and
            // simply clears it.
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

    private BiometryActivationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 0 because nothing is observed. Each index matches its id in VIEW_IDS:
        // for example, index 5 (activeBiometry) becomes activeButton and index 4 (notNow) becomes
        // notNowButton.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            );
        this.container = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Only the root carries a binding tag to clear; the other views were found by id.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setMovementMethod(AuthenticationOutcomePresenter movementMethod) {
        // Stores the presenter only. No view receives it here.
        this.movementMethod = movementMethod;
    }

    @Override
    public void setViewModel(BiometryActivationViewModel viewModel) {
        // Stores the model only, with no flag and no rebind request.
        this.viewModel = viewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
