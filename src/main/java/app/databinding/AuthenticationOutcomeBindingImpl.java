/*
 * Binds an authentication outcome screen to a view model and a presenter, tracking pending work as
 * bits in dirtyFlags, guarded by synchronizing on this. Setters and LiveData change callbacks only
 * set bits and request a rebind. executeBindings later snapshots and clears the bits, reads the
 * view model's values, and writes text, color, visibility, icon, movement method and click
 * listener only to the views selected by those bits. The four LiveData values are registered
 * during executeBindings in local slots 0 to 3, and their changes come back through onFieldChange.
 * A click on the title view reaches onClick, which forwards to the view model.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.AuthenticationOutcomeViewModel;
import callback.ViewClickListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class AuthenticationOutcomeBindingImpl extends AuthenticationOutcomeBinding implements ViewClickListener.ClickHandler {

    /**
     * Maps layout ids of views that carry no binding tag to their index in the mapBindings array.
     * The two guidelines take indices 8 and 9, and the tagged views fill indices 0 to 7.
     */
    private static final SparseIntArray VIEW_INDEX_MAP = new SparseIntArray();

    // 0x1-0x8: observed LiveData fields, 0x10: presenter, 0x20: view model, 0x40: full rebind
    private long dirtyFlags = -1;

    static {
        VIEW_INDEX_MAP.put(R.id.guideline_start, 8);
        VIEW_INDEX_MAP.put(R.id.guideline_end, 9);
    }

    /**
     * This is the ScrollView taken from index 0 of the mapped views. It is kept here and is not
     * passed to the base constructor.
     */
    private final ScrollView scrollView;

    /**
     * Built once in the constructor and attached to titleText only when a full rebind runs.
     */
    private final android.view.View.OnClickListener clickListener;

    /**
     * Resolves 10 views under root into an array, tagged views by their binding tag and the ids in
     * VIEW_INDEX_MAP by id, then hands that array to the private constructor.
     */
    public AuthenticationOutcomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10,
                null, VIEW_INDEX_MAP));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Lets generic code set a variable by id: 3 goes to the presenter setter and 5 to the view
        // model setter. Each cast is unchecked, so a value of the wrong type throws
        // ClassCastException. Any other id returns false and changes nothing.
        boolean variableSet = true;

        if (3 == variableId) {
            setOutcomePresenter((AuthenticationOutcomePresenter) variable);
        } else if (5 == variableId) {
            setOutcomeViewModel((AuthenticationOutcomeViewModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public void setOutcomePresenter(AuthenticationOutcomePresenter outcomePresenter) {
        this.outcomePresenter = outcomePresenter;
        // The bit is set under the same lock that executeBindings uses to take its snapshot. A
        // pass already running therefore either sees the bit or leaves it for the next pass.
        synchronized (this) {
            dirtyFlags |= 0x10L;
        }
        // Notifies listeners with the same id that setVariable maps to this setter. Among the view
        // steps, only the movement method step (mask 0x50) reacts to bit 0x10.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setOutcomeViewModel(AuthenticationOutcomeViewModel outcomeViewModel) {
        this.outcomeViewModel = outcomeViewModel;
        synchronized (this) {
            // Bit 0x20 lies in every view model mask, from 0x60 to 0x68. A new view model
            // therefore re-reads all of its values and re-registers all four LiveData slots on the
            // next pass.
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns the mask rather than ORing into it. 0x40 is part of every mask tested
            // in executeBindings, so a full rebind refreshes every view and also attaches the
            // click listener.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;

        // Takes the snapshot and clears the flags in one locked step. Changes that arrive while
        // views are being written set fresh bits and cause another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        String titleValue = null;

        String actionValue = null;

        int iconRes = 0;

        Boolean errorStateValue = null;

        int actionTextColor = 0;

        int messageVisibility = 0;

        Boolean suggestionVisibleValue = null;

        boolean errorState = false;

        int suggestionVisibility = 0;

        boolean suggestionVisible = false;

        Boolean titleVisibleValue = null;

        boolean titleVisible = false;

        // Both variables are read once into locals so the whole pass works with one consistent
        // pair, even if a setter runs meanwhile.
        AuthenticationOutcomePresenter outcomePresenter = this.outcomePresenter;

        AuthenticationOutcomeViewModel outcomeViewModel = this.outcomeViewModel;

        int actionVisibility = 0;

        // 0x6f covers the four LiveData bits, the view model bit and the full rebind bit, but not
        // the presenter bit 0x10. A presenter change alone therefore skips every view model read
        // and only reapplies the movement method.
        if ((dirtyFlags & 0x6fL) != 0) {

            if ((dirtyFlags & 0x60L) != 0) {

                // With a null view model both Boolean values stay null, and safeUnbox turns them
                // into false. The message and both suggestion views are then hidden and actionText
                // is shown.
                if (outcomeViewModel != null) {
                    titleVisibleValue = outcomeViewModel.isTitleVisible();
                    suggestionVisibleValue = outcomeViewModel.isVisibleSuggestion();
                }

                titleVisible = ViewDataBinding.safeUnbox(titleVisibleValue);
                suggestionVisible = ViewDataBinding.safeUnbox(suggestionVisibleValue);
                if ((dirtyFlags & 0x60L) != 0) {
                    if (titleVisible) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x2000L;
                    }
                }
                if ((dirtyFlags & 0x60L) != 0) {
                    if (suggestionVisible) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }

                // Title visibility drives two views in opposite ways. For example, isTitleVisible
                // true gives actionText GONE and messageText VISIBLE, and false gives the reverse.
                actionVisibility = titleVisible ? View.GONE : View.VISIBLE;
                messageVisibility = titleVisible ? View.VISIBLE : View.GONE;
                // buttonText and secondaryText share this visibility (isVisibleSuggestion).
                suggestionVisibility = suggestionVisible ? View.VISIBLE : View.GONE;
            }
            // 0x61 means the title LiveData itself changed (0x1), the view model changed (0x20),
            // or a full rebind is running (0x40).
            if ((dirtyFlags & 0x61L) != 0) {
                LiveData titleData = null;

                if (outcomeViewModel != null) {
                    titleData = outcomeViewModel.getTitleText();
                }
                // Registers slot 0 against whatever LiveData the view model now returns. A null or
                // different LiveData replaces the old registration, so after a view model swap the
                // old LiveData stops triggering rebinds.
                updateLiveDataRegistration(0, titleData);

                if (titleData != null) {
                    titleValue = (String) titleData.getValue();
                }
            }
            if ((dirtyFlags & 0x62L) != 0) {
                LiveData errorData = null;

                if (outcomeViewModel != null) {
                    errorData = outcomeViewModel.getErrorState();
                }
                updateLiveDataRegistration(1, errorData);

                if (errorData != null) {
                    errorStateValue = (Boolean) errorData.getValue();
                }

                // A null error value unboxes to false, which selects lightBlue. True selects red.
                errorState = ViewDataBinding.safeUnbox(errorStateValue);
                if ((dirtyFlags & 0x62L) != 0) {
                    if (errorState) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }

                // Resolves the color through actionText's context during this step, so
                // setTextColor later receives a color int rather than a resource id.
                actionTextColor = ViewDataBinding.getColorFromResource(this.actionText, errorState ? R.color.red : R.color.lightBlue);
            }
            if ((dirtyFlags & 0x64L) != 0) {
                LiveData actionTextData = null;

                if (outcomeViewModel != null) {
                    actionTextData = outcomeViewModel.getButtonLabel();
                }
                updateLiveDataRegistration(2, actionTextData);

                if (actionTextData != null) {
                    actionValue = (String) actionTextData.getValue();
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {
                LiveData iconData = null;

                if (outcomeViewModel != null) {
                    iconData = outcomeViewModel.getIconRes();
                }
                updateLiveDataRegistration(3, iconData);

                // A missing LiveData or a null value yields iconRes 0, and that value is still
                // passed to setImageResource.
                iconRes = ViewDataBinding.safeUnbox(iconData != null ? (Integer) iconData.getValue() : null);
            }
        }
        // Only invalidateAll sets 0x40. Setters set 0x10 or 0x20 and change callbacks set 0x1 to
        // 0x8, so the listener is attached once per full rebind.
        if ((dirtyFlags & 0x40L) != 0) {
            this.titleText.setOnClickListener(this.clickListener);
        }
        // Worked example: a title LiveData change sets only 0x1. Of the view steps, only this one
        // runs, and visibility, icon and color keep their last values.
        if ((dirtyFlags & 0x61L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, titleValue);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            // The presenter serves as the movement method of two text views. A null presenter is
            // passed on unchanged.
            this.subtitleText.setMovementMethod(outcomePresenter);
            this.secondaryText.setMovementMethod(outcomePresenter);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            this.messageText.setVisibility(messageVisibility);
            this.buttonText.setVisibility(suggestionVisibility);
            this.actionText.setVisibility(actionVisibility);
            this.secondaryText.setVisibility(suggestionVisibility);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            this.iconImage.setImageResource(iconRes);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            TextViewBindingAdapter.setText(this.actionText, actionValue);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            this.actionText.setTextColor(actionTextColor);
        }
    }

    @Override
    public final void onClick(int callbackId, View view) {

        AuthenticationOutcomeViewModel outcomeViewModel = this.outcomeViewModel;
        if (outcomeViewModel != null) {

            outcomeViewModel.dispatchOutcome();
        }
    }

    /**
     * Reached through onFieldChange for slot 3. LiveData changes arrive with fieldId 0, so it
     * marks bit 0x8 and returns true, which makes ViewDataBinding schedule a rebind. Any other
     * fieldId returns false.
     */
    private boolean onIconResChanged(androidx.lifecycle.MutableLiveData<java.lang.Integer> iconData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Slot 2, the action text, sets bit 0x4. It follows the same fieldId rule as onIconResChanged.
     */
    private boolean onButtonLabelChanged(androidx.lifecycle.MutableLiveData<java.lang.String> actionTextData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Slot 1: bit 0x2 selects only the error read and the text color step.
     */
    private boolean onErrorStateChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> errorData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Slot 0: bit 0x1 selects only the title read and the title text step.
     */
    private boolean onTitleTextChanged(androidx.lifecycle.MutableLiveData<java.lang.String> titleData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Returns true from construction until the first pass: the flags start at -1, and
     * invalidateAll then sets them to 0x40.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onTitleTextChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onErrorStateChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onButtonLabelChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onIconResChanged((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }

    private AuthenticationOutcomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 sizes the observable slots for the four LiveData registrations. The casts assume
        // the layout holds the matching view type at each index; otherwise construction throws
        // ClassCastException.
        super(bindingComponent, root, 4
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        // Clears the binding tags that mapBindings used to find these views.
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.messageText.setTag(null);
        this.buttonText.setTag(null);
        this.iconImage.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.actionText.setTag(null);
        this.secondaryText.setTag(null);
        // Records this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        this.clickListener = new ViewClickListener(this, 1);
        // This comes last so the first pass finds the click listener already built.
        invalidateAll();
    }
}
