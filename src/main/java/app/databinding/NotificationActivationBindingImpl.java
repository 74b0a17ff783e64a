/*
 * Implements the notification activation binding with no bound expressions: views are found by id,
 * and the view model and presenter are only stored. invalidateAll, hasPendingBindings and
 * executeBindings still follow the dirty-flag cycle, so a rebind request clears the pending flag
 * without changing any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.notificationactivation.NotificationActivationViewModel;

public class NotificationActivationBindingImpl extends NotificationActivationBinding {
    /**
     * Starts at -1, so the binding reports pending work until its first executeBindings.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    /**
     * Maps each layout view id to its slot in the array from mapBindings. Slot 0, the root layout,
     * is not listed.
     */
    private static final SparseIntArray VIEW_IDS;

    static {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.description_title, 1);
        VIEW_IDS.put(R.id.description_subtitle, 2);
        VIEW_IDS.put(R.id.logo, 3);
        VIEW_IDS.put(R.id.notNow, 4);
        VIEW_IDS.put(R.id.goToSettings, 5);
        VIEW_IDS.put(R.id.guideline_start, 6);
        VIEW_IDS.put(R.id.guideline_end, 7);
    }

    public NotificationActivationBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, VIEW_IDS));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 3 is the presenter and 5 is the view model; other ids return false.
        if (3 == variableId) {
            setPresenter((AuthenticationOutcomePresenter) variable);
        } else if (5 == variableId) {
            setViewModel((NotificationActivationViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the base is given a count of 0, so no change
        // is ever reported.
        return false;
    }

    @Override
    public void setViewModel(NotificationActivationViewModel viewModel) {
        // Only stores the model; no dirty bit is set and no rebind is requested.
        this.viewModel = viewModel;
    }

    public void setPresenter(AuthenticationOutcomePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 is the only flag used, and any non-zero value makes hasPendingBindings true.
            mDirtyFlags = 4L;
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

    private NotificationActivationBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array slots match VIEW_IDS. For example, slot 2 holds description_subtitle and
        // becomes subtitleText, and slot 5 holds goToSettings and becomes goToSettingsButton.
        super(bindingComponent, root, 0
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[1]
                , (AppCompatTextView) bindings[5]
                , (Guideline) bindings[7]
                , (Guideline) bindings[6]
                , (AppCompatImageView) bindings[3]
                , (AppCompatTextView) bindings[4]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first pass runs after construction.
        invalidateAll();
    }
}
