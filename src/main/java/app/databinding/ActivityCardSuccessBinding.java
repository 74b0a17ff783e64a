/*
 * Holds the card success screen's fragment container, found by id; there are no binding
 * expressions, so every bind and invalidate call does nothing.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.card.CardSuccessActivity;

/** Binds the card-registered screen: the container of its CardFragment; the presenter is only kept. */
public class ActivityCardSuccessBinding extends ViewDataBinding {
    private static final SparseIntArray VIEW_ID_MAP = new SparseIntArray();

    static {
        VIEW_ID_MAP.put(R.id.fragment_container, 1);
    }

    public final FrameLayout fragmentContainer;
    /**
     * Set directly, never through setVariable, which refuses every variable; no binding reads it.
     */
    public CardSuccessActivity presenter;

    public ActivityCardSuccessBinding(DataBindingComponent component, View root) {
        // Two slots: 0 is the root view and 1 is the container mapped from fragment_container.
        this(component, root, ViewDataBinding.mapBindings(component, root, 2, null, VIEW_ID_MAP));
    }

    private ActivityCardSuccessBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0);
        this.fragmentContainer = (FrameLayout) bindings[1];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, since nothing can be pending.
        return false;
    }
}
