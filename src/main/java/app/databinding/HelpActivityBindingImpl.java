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

/**
 * Static layout: no variables or observed fields, so a rebind only clears the flag.
 */
public class HelpActivityBindingImpl extends HelpActivityBinding {

    // Views without binding expressions, mapped to their index in the bindings array
    private static final SparseIntArray VIEW_INDEX_MAP = new SparseIntArray();

    static {
        // Index 0 is the root RelativeLayout; these indices must match the casts in the
        // constructor and stay below the array size of 10.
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

    public HelpActivityBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 10, null, VIEW_INDEX_MAP));
    }

    private HelpActivityBindingImpl(DataBindingComponent dataBindingComponent, View view,
            Object[] objArr) {
        // The 0 means there are no observed fields, matching onFieldChange always returning false.
        super(dataBindingComponent, view, 0, (CustomTextView) objArr[7], (ScrollView) objArr[2],
                (CustomTextView) objArr[8], (ImageView) objArr[5], (ImageView) objArr[9],
                (CustomTextView) objArr[4], (CustomTextView) objArr[6], (CustomTextView) objArr[3],
                (Toolbar) objArr[1]);
        dirtyFlags = -1L;
        rootLayout = (RelativeLayout) objArr[0];
        rootLayout.setTag(null);
        setRootTag(view);
        // Bit 1 schedules a single pass that only clears the flag, because this layout binds
        // nothing.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
    public boolean setVariable(int i, Object obj) {
        // It accepts every id as handled while storing nothing, so setting a variable here has no
        // effect.
        return true;
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }
}
