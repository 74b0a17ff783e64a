/*
 * Binds an authentication screen layout to its view model and picks the title text from the view
 * model's boolean live data. Setters and the live data observer record changes as bits in
 * mDirtyFlags and request a rebind. executeBindings then takes the flags, registers the observer
 * again and writes the title. The constructor maps the layout's views into an array, passes the
 * fragment container and title view to the base class, and calls invalidateAll so the first pass
 * binds everything.
 */
package app.databinding;

import android.text.method.PasswordTransformationMethod;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.LiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.AuthenticationLevel2ViewModel;

public class AuthenticationLevel2Binding extends AuthenticationLevel2BindingBase {
    /**
     * Pending-change bits: 1 for the live data value, 4 for the view model and 8 for a full
     * invalidation. It starts at -1, so every bit counts as dirty until the first pass.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout rootLayout;

    /**
     * Maps layout view ids to slots in the array built by mapBindings. Only the fragment container
     * is listed, at slot 2; slots 0 and 1 are not listed here.
     */
    private static final android.util.SparseIntArray VIEW_IDS = new android.util.SparseIntArray();

    static {
        VIEW_IDS.put(R.id.fragment_container, 2);
    }

    public AuthenticationLevel2Binding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, null, VIEW_IDS));
    }

    /**
     * Only field id 0 marks bit 1 dirty; any other field id reports no change.
     */
    private boolean onChangeLiveData(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 4 is the password transformation method and 5 is the view model. Any other
        // id returns false, so the caller knows it was not handled.
        if (4 == variableId) {
            setPasswordTransformationMethod((PasswordTransformationMethod) variable);
        } else if (5 == variableId) {
            setViewModel((AuthenticationLevel2ViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeLiveData((LiveData<Boolean>) object, fieldId);
            default:
                return false;
        }
    }

    public void setPasswordTransformationMethod(PasswordTransformationMethod passwordTransformationMethod) {
        this.passwordMethod = passwordTransformationMethod;
    }

    @Override
    public void setViewModel(AuthenticationLevel2ViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 4 makes the next executeBindings read the live data again from the new model.
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets bit 8 alone, which falls inside the 0xd mask, so the next pass rebinds the
            // title.
            mDirtyFlags = 8L;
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
        long dirtyFlags = 0;
        synchronized (this) {
            // Copy and clear under the lock, so changes that arrive during binding set fresh bits
            // for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AuthenticationLevel2ViewModel model = this.viewModel;
        String title = null;
        LiveData<Boolean> liveData = null;
        // 0xd: the view model or its level live data changed
        if ((dirtyFlags & 0xdL) != 0) {
            if (model != null) {
                liveData = model.getShouldShowLev1Title();
            }
            // Registers the observer in local field slot 0, the slot that onFieldChange routes to
            // onChangeLiveData. A null live data drops any earlier registration.
            updateLiveDataRegistration(0, liveData);
            // safeUnbox turns a missing model, missing live data or null value into false, which
            // selects the level 2 title.
            boolean showLevel1 = ViewDataBinding.safeUnbox(liveData != null ? liveData.getValue() : null);
            if ((dirtyFlags & 0xdL) != 0) {
                dirtyFlags |= showLevel1 ? 32L : 16L;
            }
            // For example, a live data value of true picks the level 1 title string, while false
            // or null picks the level 2 one.
            title = showLevel1 ? titleText.getResources().getString(R.string.authentication_level_1_section_title)
                    : titleText.getResources().getString(R.string.authentication_level_2_section_title);
        }

        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
    }

    private AuthenticationLevel2Binding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (FragmentContainerView) bindings[2]
                , (AppCompatTextView) bindings[1]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
