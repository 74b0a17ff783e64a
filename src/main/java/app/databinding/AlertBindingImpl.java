/*
 * Binds an alert layout to an AlertViewModel whose five LiveData values fill an icon image and
 * four text views; it also wires the button text and close image to confirm and cancel. Each
 * change sets a bit in dirtyFlags: 1, 2, 4, 8 and 16 for icon, title, button text, body and
 * subtitle through onFieldChange, 32 for a new view model, and 64 for invalidateAll.
 * executeBindings takes and clears the flags under the lock. It then re-registers and reads only
 * the LiveData whose own bit, or bit 32 or 64, is set, and writes just those views. Clicks come
 * back through ViewClickListener, with source id 1 for cancel and 2 for confirm.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.ViewClickListener;
import it.synonor.cyrotor.R;
import it.synonor.cyrotor.alert.AlertViewModel;

public class AlertBindingImpl extends AlertBinding implements ViewClickListener.ClickHandler {

    // Views with ids that have no binding expressions, mapped to their binding index
    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.info_container, 7);
        VIEW_IDS.put(R.id.content_container, 8);
    }

    private final View.OnClickListener cancelClickListener;
    private final View.OnClickListener confirmClickListener;
    private long dirtyFlags = -1;
    private final FrameLayout rootLayout;

    public AlertBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Slot 0 is the root frame and slots 7 and 8 come from VIEW_IDS; the other slots are views
        // found by their binding tags, which the constructor then resets to null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, VIEW_IDS));
    }

    private AlertBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 5 matches the five LiveData registration slots 0 to 4 used in
        // executeBindings.
        super(bindingComponent, root, 5, (AppCompatTextView) bindings[6], (AppCompatImageView) bindings[2], (ConstraintLayout) bindings[8], (AppCompatTextView) bindings[5], (AppCompatImageView) bindings[4], (ConstraintLayout) bindings[7], (AppCompatTextView) bindings[1], (AppCompatTextView) bindings[3]);
        this.buttonText.setTag(null);
        this.closeImage.setTag(null);
        this.subtitleText.setTag(null);
        this.iconImage.setTag(null);
        this.titleText.setTag(null);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.bodyText.setTag(null);
        setRootTag(root);
        // Ids 1 and 2 are the sourceIds onClick dispatches on. The listeners must exist before
        // invalidateAll, because the first pass (bit 64) attaches them.
        this.cancelClickListener = new ViewClickListener(this, 1);
        this.confirmClickListener = new ViewClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 5 is the only variable accepted; other ids return false.
        if (5 != variableId) {
            return false;
        }
        setViewModel((AlertViewModel) variable);
        return true;
    }

    @Override
    public void setViewModel(AlertViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Bit 32 is part of every per-view mask, so a new view model re-reads all five
            // LiveData and moves each observer slot onto the new instances.
            this.dirtyFlags |= 32;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 64 replaces any pending bits, which loses nothing because 64 is in every
            // mask and also triggers listener attachment.
            this.dirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Source 1 (close image) dismisses, and source 2 (button) runs the view model's action
        // event and then dismisses. Other ids, and clicks while no view model is set, do nothing.
        if (sourceId != 1) {
            if (sourceId == 2) {
                AlertViewModel viewModel = this.mViewModel;
                if (viewModel != null) {
                    viewModel.runAndDismiss(viewModel.getActionEvent());
                }
            }
        } else if (this.mViewModel != null) {
            this.mViewModel.dismiss();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under the lock means a change arriving mid-pass sets fresh bits for
        // the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AlertViewModel viewModel = this.mViewModel;
        int iconResId = 0;
        String title;
        String buttonText;
        String body;
        String subtitle;
        // 127 covers all seven bits. Example: a title change sets only bit 2, so only the mask 98
        // test passes and only the title is re-read and written.
        if ((127 & dirtyFlags) != 0) {
            if ((dirtyFlags & 97) != 0) {
                LiveData icon = viewModel != null ? viewModel.getIcon() : null;
                // Registering in slot 0 keeps observing the current icon LiveData, so its later
                // changes return through onFieldChange with localFieldId 0.
                updateLiveDataRegistration(0, icon);
                // safeUnbox turns a missing view model, LiveData or value into 0.
                iconResId = ViewDataBinding.safeUnbox(icon != null ? (Integer) icon.getValue() : null);
            }
            if ((dirtyFlags & 98) != 0) {
                LiveData titleData = viewModel != null ? viewModel.getTitle() : null;
                updateLiveDataRegistration(1, titleData);
                title = titleData != null ? (String) titleData.getValue() : null;
            } else {
                title = null;
            }
            if ((dirtyFlags & 100) != 0) {
                LiveData buttonTextData = viewModel != null ? viewModel.getButtonText() : null;
                updateLiveDataRegistration(2, buttonTextData);
                buttonText = buttonTextData != null ? (String) buttonTextData.getValue() : null;
            } else {
                buttonText = null;
            }
            if ((dirtyFlags & 104) != 0) {
                LiveData bodyData = viewModel != null ? viewModel.getBody() : null;
                updateLiveDataRegistration(3, bodyData);
                body = bodyData != null ? (String) bodyData.getValue() : null;
            } else {
                body = null;
            }
            if ((dirtyFlags & 112) != 0) {
                LiveData subtitleData = viewModel != null ? viewModel.getSubtitle() : null;
                updateLiveDataRegistration(4, subtitleData);
                subtitle = subtitleData != null ? (String) subtitleData.getValue() : null;
            } else {
                subtitle = null;
            }
        } else {
            subtitle = null;
            title = null;
            buttonText = null;
            body = null;
        }
        // Each view is written only when its own mask matches, so untouched views keep their
        // current content; a null value passed to setText clears the text.
        if ((dirtyFlags & 100) != 0) {
            TextViewBindingAdapter.setText(this.buttonText, buttonText);
        }
        if ((dirtyFlags & 64) != 0) {
            // Listeners are attached only on full invalidation. A later setViewModel need not
            // reattach them, because onClick reads mViewModel at click time.
            this.buttonText.setOnClickListener(this.confirmClickListener);
            this.closeImage.setOnClickListener(this.cancelClickListener);
        }
        if ((dirtyFlags & 112) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        if ((dirtyFlags & 97) != 0) {
            this.iconImage.setImageResource(iconResId);
        }
        if ((dirtyFlags & 98) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 104) != 0) {
            TextViewBindingAdapter.setText(this.bodyText, body);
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
        // The slot numbers come from the registration order in executeBindings (0 icon, 1 title, 2
        // button text, 3 body, 4 subtitle), and each handler sets bit 1 << slot.
        if (localFieldId != 0) {
            switch (localFieldId) {
                case 1:
                    return onChangeViewModelTitle((MutableLiveData) object, fieldId);
                case 2:
                    return onChangeViewModelButtonText((MutableLiveData) object, fieldId);
                case 3:
                    return onChangeViewModelBody((MutableLiveData) object, fieldId);
                case 4:
                    return onChangeViewModelSubtitle((MutableLiveData) object, fieldId);
                default:
                    return false;
            }
        }
        // Slot 0 falls through to here, so the icon has no case label of its own.
        return onChangeViewModelIcon((MutableLiveData) object, fieldId);
    }

    private boolean onChangeViewModelButtonText(MutableLiveData<String> mutableObservable, int fieldId) {
        // Only fieldId 0, the whole-value change, is handled. Returning true sets the matching bit
        // and lets the runtime schedule a rebind, while false leaves the flags alone.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeViewModelSubtitle(MutableLiveData<String> mutableObservable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        return true;
    }

    private boolean onChangeViewModelIcon(MutableLiveData<Integer> mutableObservable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeViewModelTitle(MutableLiveData<String> mutableObservable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeViewModelBody(MutableLiveData<String> mutableObservable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        return true;
    }
}
