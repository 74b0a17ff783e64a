/*
 * Implements the help screen binding with no variables and no observed fields. The constructor
 * maps ten views, hands nine to the base class and keeps the root RelativeLayout. executeBindings
 * only clears the pending flag, since nothing in this class is bound to data.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.widget.CustomTextView;

public class HelpActivityBindingImpl extends HelpActivityBinding {

    // Views without binding expressions, mapped to their index in the bindings array
    private static final SparseIntArray VIEW_INDEX_MAP = new SparseIntArray();

    static {
        // Indices 1 to 9 must line up with the casts in the constructor; index 0 is kept for the
        // root.
        VIEW_INDEX_MAP.put(R.id.toolbar, 1);
        VIEW_INDEX_MAP.put(R.id.container, 2);
        VIEW_INDEX_MAP.put(R.id.help_title, 3);
        VIEW_INDEX_MAP.put(R.id.help_text, 4);
        VIEW_INDEX_MAP.put(R.id.help_email, 5);
        VIEW_INDEX_MAP.put(R.id.help_text_hours, 6);
        VIEW_INDEX_MAP.put(R.id.block_title, 7);
        VIEW_INDEX_MAP.put(R.id.help_container_block, 8);
        VIEW_INDEX_MAP.put(R.id.help_number, 9);
    }

    private final RelativeLayout rootLayout;
    private long dirtyFlags;

    public HelpActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Ten slots: the root at 0 plus the nine ids above, with no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, VIEW_INDEX_MAP));
    }

    private HelpActivityBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // Zero observed fields matches onFieldChange returning false for every id.
        super(bindingComponent, root, 0, (CustomTextView) bindings[7], (ScrollView) bindings[2],
                (CustomTextView) bindings[8], (ImageView) bindings[5], (ImageView) bindings[9],
                (CustomTextView) bindings[4], (CustomTextView) bindings[6], (CustomTextView) bindings[3],
                (Toolbar) bindings[1]);
        // All bits are set until invalidateAll replaces them with 1.
        dirtyFlags = -1L;
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only flag this class uses; it just marks a pass as pending for
            // hasPendingBindings.
            dirtyFlags = 1;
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
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts any id and ignores the value; nothing in this class reads variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
