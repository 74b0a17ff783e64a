/*
 * Binds the home screen layout to a HomeViewModel and a HomeActivity. The constructor maps the
 * layout's views into a sixteen-slot array, hands them to HomeBinding and forces a full first
 * pass. Setters and the observed biometric LiveData set bits in mDirtyFlags and request a rebind.
 * executeBindings then consumes those bits: it shows or hides biometricPromptImage from the
 * LiveData value and, on a full pass, attaches the click listener to nfcStatusLayout. A click
 * there posts a banner through the view model using the activity's NFC state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;

import com.google.android.material.navigation.NavigationView;

import app.certificate.AuthenticationOutcomePresenter;
import app.certificate.LiveEvent;
import it.synonor.cyrotor.R;
import it.synonor.cyrotor.home.HomeActivity;
import it.synonor.cyrotor.home.HomeViewModel;
import callback.ViewClickListener;

public class ActivityHomeBinding extends HomeBinding implements ViewClickListener.ClickHandler {

    /**
     * Maps each layout view id to its index in the array that mapBindings fills, and the private
     * constructor casts each index back to a view type, so an index here and the cast at that
     * index must agree.
     */
    private static final SparseIntArray VIEW_ID_MAP;
    private final View.OnClickListener mClickListener;
    // 1: biometric prompt LiveData, 2: activity, 8: view model, 16: full rebind
    private long mDirtyFlags = -1L;

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.clToolbar, 3);
        VIEW_ID_MAP.put(R.id.toolbar, 4);
        VIEW_ID_MAP.put(R.id.titleLayout, 5);
        VIEW_ID_MAP.put(R.id.imageView_logo, 6);
        VIEW_ID_MAP.put(R.id.title_toolbar, 7);
        VIEW_ID_MAP.put(R.id.bell, 8);
        VIEW_ID_MAP.put(R.id.drawer_layout, 9);
        VIEW_ID_MAP.put(R.id.content_frame, 10);
        VIEW_ID_MAP.put(R.id.nav_view, 11);
        VIEW_ID_MAP.put(R.id.tutorial, 12);
        VIEW_ID_MAP.put(R.id.crediti, 13);
        VIEW_ID_MAP.put(R.id.privacy, 14);
        VIEW_ID_MAP.put(R.id.aiuto, 15);
    }

    public ActivityHomeBinding(DataBindingComponent defaultComponent, View rootView) {
        this(defaultComponent, rootView, ViewDataBinding.mapBindings(defaultComponent, rootView, 16, null, VIEW_ID_MAP));
    }

    private ActivityHomeBinding(DataBindingComponent defaultComponent, View rootView, Object[] bindings) {
        // The 1 passed to the base class is the number of observable slots; slot 0 holds the
        // biometric prompt LiveData registered in executeBindings.
        super(defaultComponent, rootView, 1, (TextView) bindings[15], (ImageView) bindings[8], (ConstraintLayout) bindings[1], (ImageView) bindings[2], (ConstraintLayout) bindings[3], (FrameLayout) bindings[10], (TextView) bindings[13], (DrawerLayout) bindings[9], (ImageView) bindings[6], (LinearLayout) bindings[0], (NavigationView) bindings[11], (TextView) bindings[14], (ConstraintLayout) bindings[5], (AppCompatTextView) bindings[7], (Toolbar) bindings[4], (TextView) bindings[12]);
        // Slots 0, 1 and 2 have no entry in VIEW_ID_MAP, and they are the three views whose tags
        // are cleared here.
        this.nfcStatusLayout.setTag(null);
        this.biometricPromptImage.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(rootView);
        // The id 1 is passed back to onClick, which ignores it because this is the only
        // click target.
        this.mClickListener = new ViewClickListener(this, 1);
        // Replaces the initial -1 with only the full-rebind bit, so the first executeBindings both
        // sets visibility and attaches the click listener.
        invalidateAll();
    }

    /**
     * Returning true makes the base class schedule a rebind; any field id other than 0 is ignored
     * and leaves the flags unchanged.
     */
    private boolean onChangeLiveData(LiveEvent<Boolean> liveEvent, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeLiveData((LiveEvent<Boolean>) object, fieldId);
            default:
                return false;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Ids 1 and 5 match those that setActivity and setViewModel pass to notifyPropertyChanged;
        // any id other than 1, 3 or 5 returns false, so the caller can tell the variable is not
        // part of this layout.
        boolean variableSet = true;
        if (1 == variableId) {
            setActivity((HomeActivity) variable);
        } else if (3 == variableId) {
            setStatus((AuthenticationOutcomePresenter) variable);
        } else if (5 == variableId) {
            setViewModel((HomeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override // app.databinding.HomeBinding
    public void setActivity(HomeActivity activity) {
        this.activity = activity;
        synchronized (this) {
            // Bit 2 is not in the mask 25 that executeBindings tests, so a new activity alone
            // changes no view; onClick reads the activity field directly at click time.
            this.mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void setStatus(AuthenticationOutcomePresenter status) {
        this.presenter = status;
    }

    @Override // app.databinding.HomeBinding
    public void setViewModel(HomeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        int promptsVisibility;
        // Flags are copied and cleared under the lock, so a change arriving during binding sets
        // fresh bits and leads to another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        HomeViewModel homeViewModel = this.viewModel;
        // 25 is bits 16, 8 and 1. Example: a LiveData emission of true leaves dirtyFlags at 1, so
        // this block and the visibility update run but the click listener is not set again; after
        // setActivity alone dirtyFlags is 2 and nothing runs.
        if ((dirtyFlags & 25) != 0) {
            LiveData biometricPromptNeeded = homeViewModel != null ? homeViewModel.getBiometricPromptNeeded() : null;
            updateLiveDataRegistration(0, biometricPromptNeeded);
            // safeUnbox turns a missing view model, LiveData or value into false, which hides the
            // image.
            boolean biometricNeeded = ViewDataBinding.safeUnbox(biometricPromptNeeded != null ? (Boolean) biometricPromptNeeded.getValue() : null);
            if ((dirtyFlags & 25) != 0) {
                dirtyFlags |= biometricNeeded ? 64L : 32L;
            }
            promptsVisibility = biometricNeeded ? View.VISIBLE : View.GONE;
        } else {
            promptsVisibility = 0;
        }
        if ((dirtyFlags & 16) != 0) {
            this.nfcStatusLayout.setOnClickListener(this.mClickListener);
        }
        if ((25 & dirtyFlags) != 0) {
            this.biometricPromptImage.setVisibility(promptsVisibility);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is an assignment, not an OR: pending bits are replaced by bit 16, which already
            // covers every case executeBindings handles.
            this.mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override // callback.ViewClickListener.ClickHandler
    public final void onClick(int sourceId, View view) {
        HomeActivity activity = this.activity;
        HomeViewModel homeViewModel = this.viewModel;
        // If either field is unset, the click does nothing; the NFC state is read at click time,
        // not at bind time.
        if (homeViewModel != null && activity != null) {
            homeViewModel.postBannerWithoutAutoDismiss(activity.isNfcEnabled());
        }
    }
}
