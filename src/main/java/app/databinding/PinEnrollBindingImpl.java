/*
 * Implements the PIN enrollment binding with no variables or expressions. The constructor finds
 * the views by id and stores them, and the dirty-flag methods only track whether a pass is
 * pending. executeBindings clears the flag without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.chaos.view.PinView;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.widget.CustomButton;
import it.synonor.cyrotor.widget.CustomTextView;

public class PinEnrollBindingImpl extends PinEnrollBinding {
    /**
     * Starts at -1 so a pass is pending from creation; invalidateAll replaces it with 1.
     */
    private long mDirtyFlags = -1L;

    /**
     * Slot numbers for the views found by id. Slot 0 is the root, so 9 slots are requested.
     */
    private static final SparseIntArray VIEW_IDS;

    static {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.toolbar, 1);
        VIEW_IDS.put(R.id.stepImage, 2);
        VIEW_IDS.put(R.id.textView_title, 3);
        VIEW_IDS.put(R.id.title_image, 4);
        VIEW_IDS.put(R.id.pinView, 5);
        VIEW_IDS.put(R.id.textView_subtitle, 6);
        VIEW_IDS.put(R.id.button_enroll, 7);
        VIEW_IDS.put(R.id.button_annulla, 8);
    }

    public PinEnrollBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, VIEW_IDS));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id and stores nothing, since this binding declares no variables.
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    private PinEnrollBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order follows VIEW_IDS. For example, slot 8 (button_annulla) becomes
        // cancelButton, slot 7 (button_enroll) becomes enrollButton, and slot 0 is the root view.
        super(bindingComponent, root, 0
                , (CustomButton) bindings[8]
                , (LinearLayout) bindings[7]
                , (LinearLayout) bindings[0]
                , (PinView) bindings[5]
                , (ImageView) bindings[2]
                , (CustomTextView) bindings[6]
                , (CustomTextView) bindings[3]
                , (ImageView) bindings[4]
                , (Toolbar) bindings[1]
        );
        // The base constructor has already stored rootLayout, so its tag can be cleared here
        // before setRootTag tags the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
