/*
 * Connects the two buttons of a biometric proposal prompt to a view model. executeBindings
 * attaches one listener per button on a full rebind, and onClick routes by callback id to accept
 * or decline. No view content is bound from data and nothing is observed, so setting the view
 * model only marks a bit and schedules a pass that changes nothing on screen. dirtyFlags, guarded
 * by synchronizing on this, tells hasPendingBindings whether a pass is still owed.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.BiometricProposalViewModel;
import callback.ViewClickListener;

public class BiometricProposalBindingImpl extends BiometricProposalBinding implements ViewClickListener.ClickHandler {

    /**
     * Indices 3 to 5 are found by id. Indices 0 to 2, the root and both buttons, carry binding
     * tags, which the constructor clears.
     */
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    private long dirtyFlags = -1;

    static {
        VIEW_IDS.put(R.id.title, 3);
        VIEW_IDS.put(R.id.description, 4);
        VIEW_IDS.put(R.id.separator, 5);
    }

    private final FrameLayout container;

    private final android.view.View.OnClickListener declineClickListener;

    private final android.view.View.OnClickListener acceptClickListener;

    public BiometricProposalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Maps 6 views: the root, the two tagged buttons and the three views listed in VIEW_IDS.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6,
                null, VIEW_IDS));
    }

    @Override
    public void setViewModel(BiometricProposalViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x1 is not tested in executeBindings. onClick reads the field directly, so a new
            // view model takes effect at the next click even before any pass.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the only bit that executeBindings acts on, so the listeners are attached only
            // after invalidateAll.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;

        // Snapshot and clear happen under the lock, so a bit set during the pass survives for the
        // next one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        if ((dirtyFlags & 0x2L) != 0) {

            // cancelButton gets callback id 1, which calls onDecline. confirmButton gets id 2,
            // which calls onAccept.
            this.cancelButton.setOnClickListener(this.declineClickListener);
            this.confirmButton.setOnClickListener(this.acceptClickListener);
        }
    }

    @Override
    public final void onClick(int callbackId, View view) {

        BiometricProposalViewModel viewModel;
        // Each case re-reads viewModel. A click with no view model set, or with an unknown id,
        // does nothing.
        switch(callbackId) {
            case 2:
                viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onAccept();
                }
                break;
            case 1:
                viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.onDecline();
                }
                break;
            default:
                break;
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

    private BiometricProposalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 0 because nothing is observed. The casts assume indices 1 and 2 hold
        // the two text-view buttons.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (View) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.cancelButton.setTag(null);
        this.confirmButton.setTag(null);
        setRootTag(root);
        this.declineClickListener = new ViewClickListener(this, 1);
        this.acceptClickListener = new ViewClickListener(this, 2);
        // Called after both listeners exist so the first pass can attach them.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 5 is accepted. Every other id returns false.
        boolean variableSet = true;

        if (5 == variableId) {
            setViewModel((BiometricProposalViewModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to handle.
        return false;
    }
}
