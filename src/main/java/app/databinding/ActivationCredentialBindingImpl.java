/*
 * Binds the credential activation layout without expressions: the constructor maps the layout's
 * views into ten slots, the view model is stored on its own, and a rebind only clears the dirty
 * flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.activation.ActivationCredentialViewModel;

/**
 * Binding for the credential activation layout. It has no binding expressions: the views are
 * found by id and the view model is only stored.
 */
public class ActivationCredentialBindingImpl extends ActivationCredentialBinding {

    /**
     * Maps each layout id to its slot in the bindings array; slot 0 is the root ConstraintLayout,
     * so the nine views take slots 1 to 9.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();
    static {
        VIEW_IDS.put(R.id.header_title, 1);
        VIEW_IDS.put(R.id.subtitle, 2);
        VIEW_IDS.put(R.id.body_text, 3);
        VIEW_IDS.put(R.id.action_text, 4);
        VIEW_IDS.put(R.id.guideline_start, 5);
        VIEW_IDS.put(R.id.guideline_end, 6);
        VIEW_IDS.put(R.id.logo, 7);
        VIEW_IDS.put(R.id.next_button, 8);
        VIEW_IDS.put(R.id.scroll_view, 9);
    }

    /**
     * All bits set, so the binding is pending until the first executeBindings; invalidateAll then
     * sets 1, and executeBindings sets 0.
     */
    private long dirtyFlags = -1;

    public ActivationCredentialBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, VIEW_IDS));
    }

    private ActivationCredentialBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (AppCompatTextView) bindings[1], (ConstraintLayout) bindings[0],
                (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[4],
                (Guideline) bindings[5], (Guideline) bindings[6], (AppCompatImageView) bindings[7],
                (AppCompatTextView) bindings[8], (ScrollView) bindings[9]);
        // Clears the root's layout tag, then tags the root with this binding so the binding can be
        // found again from the view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(ActivationCredentialViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 5 is accepted; any other id returns false, and a value of another type
        // under id 5 throws ClassCastException from the cast.
        if (5 != variableId) {
            return false;
        }
        setViewModel((ActivationCredentialViewModel) variable);
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Nothing is bound to the views, so executing only marks the binding clean.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
