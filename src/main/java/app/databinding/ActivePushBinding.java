/*
 * Binds a description-style layout to the fields inherited from DescriptionBaseBinding. That
 * layout has a title, a subtitle, a logo, two text buttons and three guidelines, and no expression
 * ever updates them. The public constructor has the data-binding runtime map the root into a
 * nine-slot array, and the private constructor casts those slots into the base fields.
 * invalidateAll marks the binding dirty, so the first executeBindings only clears the flag. The
 * one accepted variable, id 3, is the presenter.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.R;

public class ActivePushBinding extends DescriptionBaseBinding {

    // Views with ids that have no binding expressions, mapped to their binding index
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    /**
     * Starts at -1 until invalidateAll sets it to 2 in the constructor.
     */
    private long dirtyFlags = -1;
    private final ConstraintLayout rootLayout;

    static {
        VIEW_IDS.put(R.id.description_title, 1);
        VIEW_IDS.put(R.id.description_subtitle, 2);
        VIEW_IDS.put(R.id.logo, 3);
        VIEW_IDS.put(R.id.notNow, 4);
        VIEW_IDS.put(R.id.activePush, 5);
        VIEW_IDS.put(R.id.inner_guideline_start, 6);
        VIEW_IDS.put(R.id.guideline_start, 7);
        VIEW_IDS.put(R.id.guideline_end, 8);
    }

    public ActivePushBinding(DataBindingComponent bindingComponent, View root) {
        // Slot 0 holds the root layout and slots 1 to 8 come from VIEW_IDS, so the count 9 must
        // grow if an id is added.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, VIEW_IDS));
    }

    private ActivePushBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order, for example slot 5 (activePush)
        // becomes activePushButton. Local field count 0 means nothing is observed.
        super(bindingComponent, root, 0, (AppCompatTextView) bindings[5], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[1], (Guideline) bindings[8], (Guideline) bindings[7], (Guideline) bindings[6], (AppCompatImageView) bindings[3], (AppCompatTextView) bindings[4]);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Stores the presenter only; it does not request a rebind, because no expression reads it.
     */
    public void setPresenter(AuthenticationOutcomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false and leaves the presenter unchanged.
        if (3 != variableId) {
            return false;
        }
        setPresenter((AuthenticationOutcomePresenter) variable);
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the only flag this class uses, and any nonzero value makes
            // hasPendingBindings report true.
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no registered observables there is never a field change to react to.
        return false;
    }
}
