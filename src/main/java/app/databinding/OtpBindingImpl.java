/*
 * Drives the OTP screen from seven view model LiveData values through one dirty-bit long. LiveData
 * callbacks and the two setters OR in bits. executeBindings snapshots and clears them, re-reads
 * only what the set bits name, re-registers observers, then writes text, visibility and
 * backgrounds. Typed text flows back through four inverse listeners into the digit LiveData, which
 * marks its own bit and starts another pass. Clicks on two views reach onClick with a source id
 * that picks reset or resendResendEvent on the view model. The constructor's invalidateAll is what
 * first attaches those listeners and text watchers.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import callback.ViewClickListener;
import app.certificate.HtmlTextUtils;
import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.otp.OtpViewModel;

/**
 * Binding for the OTP layout. It keeps four code inputs two-way bound to the view
 * model's digit LiveData, and swaps each input's background between gray, blue and red boxes
 * depending on the input's content and the error flag.
 */
public class OtpBindingImpl extends OtpBinding implements ViewClickListener.ClickHandler {

    /**
     * Views that only need lookup by id land in slots 10 to 16 of the bindings array. Slots 0 to 9
     * hold the root and the views that binding expressions update.
     */
    private static final SparseIntArray VIEW_ID_INDEX = new SparseIntArray();
    static {
        VIEW_ID_INDEX.put(R.id.focusable_view, 10);
        VIEW_ID_INDEX.put(R.id.otp_container, 11);
        VIEW_ID_INDEX.put(R.id.resendSms, 12);
        VIEW_ID_INDEX.put(R.id.description_title, 13);
        VIEW_ID_INDEX.put(R.id.inner_guideline_start, 14);
        VIEW_ID_INDEX.put(R.id.guideline_start, 15);
        VIEW_ID_INDEX.put(R.id.guideline_end, 16);
    }

    /**
     * The root view from slot 0. It is kept only so its tag can be cleared.
     */
    private final ConstraintLayout mRoot;
    /**
     * Both click listeners are built once and attached in the 0x200 pass. The integer given to
     * ViewClickListener is the sourceId that onClick receives.
     */
    private final View.OnClickListener resendClickListener;
    private final View.OnClickListener resetClickListener;
    /**
     * Inverse binding for firstChar. It pushes the typed text into otpDigit1. The view model and
     * the LiveData are each null-checked, so text typed before a view model is set is dropped.
     */
    private InverseBindingListener firstCharWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(OtpBindingImpl.this.firstChar);
            OtpViewModel viewModel = OtpBindingImpl.this.viewModel;
            if (viewModel != null) {
                MutableLiveData<String> otpDigit1 = viewModel.getOtpDigit1();
                if (otpDigit1 != null) {
                    otpDigit1.setValue(text);
                }
            }
        }
    };
    /**
     * fourthChar writes to otpDigit4, which the forward binding in executeBindings reads too.
     */
    private InverseBindingListener fourthCharWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(OtpBindingImpl.this.fourthChar);
            OtpViewModel viewModel = OtpBindingImpl.this.viewModel;
            if (viewModel != null) {
                MutableLiveData<String> otpDigit4 = viewModel.getOtpDigit4();
                if (otpDigit4 != null) {
                    otpDigit4.setValue(text);
                }
            }
        }
    };
    /**
     * secondChar writes to otpDigit2, matching the otpDigit2 to secondChar forward binding.
     */
    private InverseBindingListener secondCharWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(OtpBindingImpl.this.secondChar);
            OtpViewModel viewModel = OtpBindingImpl.this.viewModel;
            if (viewModel != null) {
                MutableLiveData<String> otpDigit2 = viewModel.getOtpDigit2();
                if (otpDigit2 != null) {
                    otpDigit2.setValue(text);
                }
            }
        }
    };
    /**
     * thirdChar writes to otpDigit3, matching the otpDigit3 to thirdChar forward binding.
     */
    private InverseBindingListener thirdCharWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(OtpBindingImpl.this.thirdChar);
            OtpViewModel viewModel = OtpBindingImpl.this.viewModel;
            if (viewModel != null) {
                MutableLiveData<String> otpDigit3 = viewModel.getOtpDigit3();
                if (otpDigit3 != null) {
                    otpDigit3.setValue(text);
                }
            }
        }
    };
    /**
     * Dirty bit layout. 0x1 is otpDigit4, 0x2 otpDigit2, 0x4 otpDigit1, 0x8 otpDigit3, 0x10
     * phoneNumber, 0x20 errorShown, 0x40 errorMessage, 0x80 movementMethod, 0x100 viewModel, and
     * 0x200 means rebind everything. Bits from 0x400 up exist only inside one executeBindings
     * pass. Starting at -1 marks everything pending until invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    /**
     * 17 is the bindings array size, one slot for each index from 0 to 16 used in the constructor.
     */
    public OtpBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, null, VIEW_ID_INDEX));
    }
    private OtpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observed LiveData slots, which matches localFieldId 0 to 6 in
        // onFieldChange and updateLiveDataRegistration.
        super(bindingComponent, root, 7
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[10]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.constraintlayout.widget.Guideline) bindings[16]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (androidx.constraintlayout.widget.Guideline) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[3]
            );
        // Tags on bound views are cleared once they are found, so later lookups do not mistake
        // them for binding tags.
        this.errorText.setTag(null);
        this.subtitleText.setTag(null);
        this.descriptionText.setTag(null);
        this.errorLayout.setTag(null);
        this.firstChar.setTag(null);
        this.fourthChar.setTag(null);
        this.hintText.setTag(null);
        this.mRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.secondChar.setTag(null);
        this.thirdChar.setTag(null);
        setRootTag(root);
        // listeners
        resendClickListener = new ViewClickListener(this, 2);
        resetClickListener = new ViewClickListener(this, 1);
        // Without this call the 0x200 branch never runs, and no text watcher or click listener
        // would be attached.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the initial -1 with 0x200. Every mask tested in executeBindings
                // includes 0x200, so one full pass reads every value and sets every view.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable ids 3 and 5 must agree with the ids passed to notifyPropertyChanged below.
        if (3 == variableId) {
            setMovementMethod((LinkMovementMethod) variable);
        }
        else if (5 == variableId) {
            setViewModel((OtpViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMovementMethod(LinkMovementMethod movementMethod) {
        this.movementMethod = movementMethod;
        synchronized(this) {
            // 0x80 is tested only through mask 0x280, so changing the movement method alone
            // updates descriptionText and skips all LiveData reads.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(OtpViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x100 is part of each LiveData mask, so a new view model makes the next pass re-read
            // and re-register all seven LiveData slots.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case index equals the slot passed to updateLiveDataRegistration in executeBindings,
        // for example slot 0 for otpDigit4 and slot 5 for errorShown. Reordering one without the
        // other would set the wrong dirty bit.
        switch (localFieldId) {
            case 0 :
                return onOtpDigit4Changed((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1 :
                return onOtpDigit2Changed((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 2 :
                return onOtpDigit1Changed((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 3 :
                return onOtpDigit3Changed((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 4 :
                return onPhoneNumberChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 5 :
                return onErrorShownChanged((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 6 :
                return onErrorMessageChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onOtpDigit4Changed(androidx.lifecycle.MutableLiveData<String> viewModelOtpDigit4, int fieldId) {
        // fieldId 0 means the LiveData value itself changed. Returning true tells the base class
        // to schedule a rebind, and any other fieldId is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onOtpDigit2Changed(androidx.lifecycle.MutableLiveData<String> viewModelOtpDigit2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onOtpDigit1Changed(androidx.lifecycle.MutableLiveData<String> viewModelOtpDigit1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onOtpDigit3Changed(androidx.lifecycle.MutableLiveData<String> viewModelOtpDigit3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onPhoneNumberChanged(androidx.lifecycle.MutableLiveData<String> viewModelPhoneNumber, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * errorShown's bit 0x20 feeds the visibility and all four background masks, so an error toggle
     * redraws every input box.
     */
    private boolean onErrorShownChanged(androidx.lifecycle.MutableLiveData<Boolean> viewModelErrorShown, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onErrorMessageChanged(androidx.lifecycle.MutableLiveData<String> viewModelErrorMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Bits are copied and cleared in one locked step. A change that arrives mid-pass sets
            // a fresh bit for the next pass instead of being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Both variables are read once, so the whole pass works from the same view model even if a
        // setter runs meanwhile.
        LinkMovementMethod movementMethod = this.movementMethod;
        OtpViewModel viewModel = this.viewModel;
        LiveData<String> viewModelOtpDigit4;
        String otpDigit4Value;
        LiveData<String> viewModelOtpDigit2;
        LiveData<String> viewModelOtpDigit1;
        LiveData<String> viewModelOtpDigit3;
        SpannableStringBuilder phoneNumberText;
        boolean errorShown;
        int errorVisibility;
        SpannableStringBuilder errorMessageText;
        String otpDigit2Value;
        String otpDigit1Value;
        String otpDigit3Value;
        // 0x37f covers every bit except 0x80, so a pass caused only by a movement-method change
        // skips this whole block.
        if ((dirtyFlags & 0x37fL) != 0L) {
            if ((dirtyFlags & 0x301L) != 0L) {
                if (viewModel != null) {
                    viewModelOtpDigit4 = viewModel.getOtpDigit4();
                } else {
                    viewModelOtpDigit4 = null;
                }
                // Registration is refreshed even when the LiveData is null. A null view model thus
                // drops the slot's old observer, and a new one swaps in its own LiveData.
                updateLiveDataRegistration(0, viewModelOtpDigit4);
                if (viewModelOtpDigit4 != null) {
                    otpDigit4Value = viewModelOtpDigit4.getValue();
                } else {
                    otpDigit4Value = null;
                }
            } else {
                viewModelOtpDigit4 = null;
                otpDigit4Value = null;
            }
            if ((dirtyFlags & 0x302L) != 0L) {
                if (viewModel != null) {
                    viewModelOtpDigit2 = viewModel.getOtpDigit2();
                } else {
                    viewModelOtpDigit2 = null;
                }
                updateLiveDataRegistration(1, viewModelOtpDigit2);
                if (viewModelOtpDigit2 != null) {
                    otpDigit2Value = viewModelOtpDigit2.getValue();
                } else {
                    otpDigit2Value = null;
                }
            } else {
                viewModelOtpDigit2 = null;
                otpDigit2Value = null;
            }
            if ((dirtyFlags & 0x304L) != 0L) {
                if (viewModel != null) {
                    viewModelOtpDigit1 = viewModel.getOtpDigit1();
                } else {
                    viewModelOtpDigit1 = null;
                }
                updateLiveDataRegistration(2, viewModelOtpDigit1);
                if (viewModelOtpDigit1 != null) {
                    otpDigit1Value = viewModelOtpDigit1.getValue();
                } else {
                    otpDigit1Value = null;
                }
            } else {
                viewModelOtpDigit1 = null;
                otpDigit1Value = null;
            }
            if ((dirtyFlags & 0x308L) != 0L) {
                if (viewModel != null) {
                    viewModelOtpDigit3 = viewModel.getOtpDigit3();
                } else {
                    viewModelOtpDigit3 = null;
                }
                updateLiveDataRegistration(3, viewModelOtpDigit3);
                if (viewModelOtpDigit3 != null) {
                    otpDigit3Value = viewModelOtpDigit3.getValue();
                } else {
                    otpDigit3Value = null;
                }
            } else {
                viewModelOtpDigit3 = null;
                otpDigit3Value = null;
            }
            // 0x310 limits the phone number read to its own bit, a new view model or a full
            // rebind. Digit or error changes leave descriptionText alone.
            if ((dirtyFlags & 0x310L) != 0L) {
                LiveData<String> viewModelPhoneNumber;
                if (viewModel != null) {
                    viewModelPhoneNumber = viewModel.getPhoneNumber();
                } else {
                    viewModelPhoneNumber = null;
                }
                updateLiveDataRegistration(4, viewModelPhoneNumber);
                // The phone number string is parsed as HTML before display, so markup in it, such
                // as links, shows as styled text.
                phoneNumberText = HtmlTextUtils.fromHtml(
                        viewModelPhoneNumber != null ? viewModelPhoneNumber.getValue() : null);
            } else {
                phoneNumberText = null;
            }
            // 0x32f makes a change in any digit re-read errorShown too, because each digit's
            // background depends on both values.
            if ((dirtyFlags & 0x32fL) != 0L) {
                LiveData<Boolean> viewModelErrorShown;
                if (viewModel != null) {
                    viewModelErrorShown = viewModel.getErrorShown();
                } else {
                    viewModelErrorShown = null;
                }
                updateLiveDataRegistration(5, viewModelErrorShown);
                // safeUnbox turns a null Boolean into false, so a missing or unset errorShown value
                // counts as no error shown.
                errorShown = ViewDataBinding.safeUnbox(viewModelErrorShown != null ? viewModelErrorShown.getValue() : null);
                // Each pass sets one of two transient bits per input. 0x400 means "use the
                // content-based box" for fourthChar. The other branch bit is set but never read
                // below.
                if ((dirtyFlags & 0x321L) != 0L) {
                    if (errorShown) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((dirtyFlags & 0x322L) != 0L) {
                    if (errorShown) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x324L) != 0L) {
                    if (errorShown) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                if ((dirtyFlags & 0x320L) != 0L) {
                    dirtyFlags |= errorShown ? 33554432L : 16777216L;
                }
                if ((dirtyFlags & 0x328L) != 0L) {
                    if (errorShown) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
                // This yields View.GONE when no error is shown and View.VISIBLE when one is or when
                // errorShown is not dirty. The value is applied only under mask 0x320.
                errorVisibility = (dirtyFlags & 0x320L) != 0L && !errorShown ? View.GONE : View.VISIBLE;
            } else {
                // These defaults are never written to views, because each write below is guarded
                // by a mask that would have entered the branch above.
                errorShown = false;
                errorVisibility = 0;
            }
            // The error message is read only under 0x340, so toggling errorShown without changing
            // the message leaves errorText as it is.
            if ((dirtyFlags & 0x340L) != 0L) {
                LiveData<String> viewModelErrorMessage;
                if (viewModel != null) {
                    viewModelErrorMessage = viewModel.getErrorMessage();
                } else {
                    viewModelErrorMessage = null;
                }
                updateLiveDataRegistration(6, viewModelErrorMessage);
                errorMessageText = HtmlTextUtils.fromHtml(
                        viewModelErrorMessage != null ? viewModelErrorMessage.getValue() : null);
            } else {
                errorMessageText = null;
            }
        } else {
            // No LiveData or setter bit is set in this path, so every view write below is skipped
            // and these values stay unused.
            errorMessageText = null;
            viewModelOtpDigit4 = null;
            viewModelOtpDigit1 = null;
            errorShown = false;
            viewModelOtpDigit2 = null;
            otpDigit4Value = null;
            phoneNumberText = null;
            errorVisibility = 0;
            viewModelOtpDigit3 = null;
            otpDigit2Value = null;
            otpDigit1Value = null;
            otpDigit3Value = null;
        }

        // Without the flag each input shows a gray box while empty and a blue box once filled
        long fourthCharStateFlag = dirtyFlags & 0x400L;
        Drawable fourthCharStateBackground;
        if (fourthCharStateFlag != 0L) {
            if (viewModel != null) {
                viewModelOtpDigit4 = viewModel.getOtpDigit4();
            }
            // The same slot 0 is registered again with the LiveData just read, which keeps the
            // observer on the current view model's otpDigit4.
            updateLiveDataRegistration(0, viewModelOtpDigit4);
            if (viewModelOtpDigit4 != null) {
                otpDigit4Value = viewModelOtpDigit4.getValue();
            }
            boolean empty = TextUtils.isEmpty(otpDigit4Value);
            if (fourthCharStateFlag != 0L) {
                dirtyFlags |= empty ? 8192L : 4096L;
            }
            // TextUtils.isEmpty counts both null and "" as empty, so a digit that was never set
            // also gets the gray box.
            fourthCharStateBackground = AppCompatResources.getDrawable(fourthChar.getContext(),
                    empty ? R.drawable.gray_box : R.drawable.blue_box);
        } else {
            fourthCharStateBackground = null;
        }
        // 0x10000 is set only when errorShown is false and 0x322 was dirty, so the gray or blue
        // choice below is made just in the no-error case.
        long secondCharStateFlag = dirtyFlags & 0x10000L;
        // The drawable is declared without a null default. The red-box step below reuses this
        // variable when errorShown is false.
        Drawable secondCharBackground;
        if (secondCharStateFlag != 0L) {
            if (viewModel != null) {
                viewModelOtpDigit2 = viewModel.getOtpDigit2();
            }
            updateLiveDataRegistration(1, viewModelOtpDigit2);
            if (viewModelOtpDigit2 != null) {
                otpDigit2Value = viewModelOtpDigit2.getValue();
            }
            boolean empty = TextUtils.isEmpty(otpDigit2Value);
            if (secondCharStateFlag != 0L) {
                dirtyFlags |= empty ? 32768L : 16384L;
            }
            secondCharBackground = AppCompatResources.getDrawable(secondChar.getContext(),
                    empty ? R.drawable.gray_box : R.drawable.blue_box);
        } else {
            secondCharBackground = null;
        }
        // Same pattern for firstChar: 0x40000 marks the no-error case after a 0x324 hit. For
        // example, typing "7" sets 0x4, the value is not empty, and blue_box is chosen.
        long firstCharStateFlag = dirtyFlags & 0x40000L;
        Drawable firstCharStateBackground;
        if (firstCharStateFlag != 0L) {
            if (viewModel != null) {
                viewModelOtpDigit1 = viewModel.getOtpDigit1();
            }
            updateLiveDataRegistration(2, viewModelOtpDigit1);
            if (viewModelOtpDigit1 != null) {
                otpDigit1Value = viewModelOtpDigit1.getValue();
            }
            boolean empty = TextUtils.isEmpty(otpDigit1Value);
            if (firstCharStateFlag != 0L) {
                dirtyFlags |= empty ? 2097152L : 1048576L;
            }
            firstCharStateBackground = AppCompatResources.getDrawable(firstChar.getContext(),
                    empty ? R.drawable.gray_box : R.drawable.blue_box);
        } else {
            firstCharStateBackground = null;
        }
        // 0x4000000 is the no-error marker for thirdChar, set when 0x328 was dirty and errorShown
        // is false.
        long thirdCharStateFlag = dirtyFlags & 0x4000000L;
        Drawable thirdCharStateBackground;
        if (thirdCharStateFlag != 0L) {
            if (viewModel != null) {
                viewModelOtpDigit3 = viewModel.getOtpDigit3();
            }
            updateLiveDataRegistration(3, viewModelOtpDigit3);
            if (viewModelOtpDigit3 != null) {
                otpDigit3Value = viewModelOtpDigit3.getValue();
            }
            boolean empty = TextUtils.isEmpty(otpDigit3Value);
            if (thirdCharStateFlag != 0L) {
                dirtyFlags |= empty ? 8388608L : 4194304L;
            }
            thirdCharStateBackground = AppCompatResources.getDrawable(thirdChar.getContext(),
                    empty ? R.drawable.gray_box : R.drawable.blue_box);
        } else {
            thirdCharStateBackground = null;
        }

        // With the flag set every input shows a red box
        long fourthCharBackgroundFlag = dirtyFlags & 0x321L;
        // When errorShown is true the no-error bit was never set, so the state background stays
        // null and only red_box is used. When it is false, the gray or blue box computed above is
        // passed through.
        Drawable fourthCharBackground = fourthCharBackgroundFlag != 0L
                ? errorShown ? AppCompatResources.getDrawable(fourthChar.getContext(), R.drawable.red_box)
                        : fourthCharStateBackground
                : null;
        long secondCharBackgroundFlag = dirtyFlags & 0x322L;
        // When errorShown is false, secondCharBackground keeps the gray or blue box computed above.
        if (secondCharBackgroundFlag != 0L) {
            if (errorShown) {
                secondCharBackground = AppCompatResources.getDrawable(secondChar.getContext(), R.drawable.red_box);
            }
        } else {
            secondCharBackground = null;
        }
        long firstCharBackgroundFlag = dirtyFlags & 0x324L;
        // firstChar follows the same choice as fourthChar: red_box on error, otherwise the
        // content-based box chosen under 0x40000.
        Drawable firstCharBackground = firstCharBackgroundFlag != 0L
                ? errorShown ? AppCompatResources.getDrawable(firstChar.getContext(), R.drawable.red_box)
                        : firstCharStateBackground
                : null;
        long thirdCharBackgroundFlag = dirtyFlags & 0x328L;
        Drawable thirdCharBackground;
        if (thirdCharBackgroundFlag != 0L) {
            // thirdChar chooses the same way through an if block: red on error, otherwise the gray
            // or blue box from the 0x4000000 step.
            thirdCharBackground = errorShown
                    ? AppCompatResources.getDrawable(thirdChar.getContext(), R.drawable.red_box)
                    : thirdCharStateBackground;
        } else {
            thirdCharBackground = null;
        }

        if ((dirtyFlags & 0x340L) != 0L) {
            // errorText gets the parsed message only when the message, the view model or a full
            // rebind is dirty.
            TextViewBindingAdapter.setText(this.errorText, errorMessageText);
        }
        // Only invalidateAll sets 0x200, so link colors, click listeners and text watchers are
        // attached in the first pass and again after each full invalidate, never on ordinary value
        // changes.
        if ((dirtyFlags & 0x200L) != 0L) {
            TextView subtitleView = this.subtitleText;
            subtitleView.setLinkTextColor(ViewDataBinding.getColorFromResource(subtitleView, R.color.primaryColor));
            TextView descriptionView = this.descriptionText;
            descriptionView.setLinkTextColor(ViewDataBinding.getColorFromResource(descriptionView, R.color.primaryColor));
            this.errorLayout.setOnClickListener(resetClickListener);
            // Each watcher feeds text back into its digit LiveData, which marks that digit dirty.
            // The next pass's setText sees equal text and leaves the view alone, which stops the
            // round trip from looping.
            TextViewBindingAdapter.setTextWatcher(this.firstChar, null, null, null, firstCharWatcher);
            TextViewBindingAdapter.setTextWatcher(this.fourthChar, null, null, null, fourthCharWatcher);
            this.hintText.setOnClickListener(resendClickListener);
            TextViewBindingAdapter.setTextWatcher(this.secondChar, null, null, null, secondCharWatcher);
            TextViewBindingAdapter.setTextWatcher(this.thirdChar, null, null, null, thirdCharWatcher);
        }
        if ((dirtyFlags & 0x310L) != 0L) {
            TextViewBindingAdapter.setText(this.descriptionText, phoneNumberText);
        }
        if ((dirtyFlags & 0x280L) != 0L) {
            // The movement method is applied under 0x280, so it follows the setter or a full
            // rebind but not a new view model.
            this.descriptionText.setMovementMethod(movementMethod);
        }
        if ((dirtyFlags & 0x320L) != 0L) {
            // errorVisibility is GONE only when errorShown is false. For example, errorShown null
            // unboxes to false, and the error layout hides.
            this.errorLayout.setVisibility(errorVisibility);
        }
        if (firstCharBackgroundFlag != 0L) {
            // Each input gets its background before its text, and both writes are guarded by masks
            // that include the input's digit bit.
            ViewBindingAdapter.setBackground(this.firstChar, firstCharBackground);
        }
        if ((dirtyFlags & 0x304L) != 0L) {
            // The forward half of the two-way binding for firstChar. It runs when otpDigit1
            // changes, when the view model changes, or on a full rebind.
            TextViewBindingAdapter.setText(this.firstChar, otpDigit1Value);
        }
        if (fourthCharBackgroundFlag != 0L) {
            ViewBindingAdapter.setBackground(this.fourthChar, fourthCharBackground);
        }
        if ((dirtyFlags & 0x301L) != 0L) {
            TextViewBindingAdapter.setText(this.fourthChar, otpDigit4Value);
        }
        if (secondCharBackgroundFlag != 0L) {
            ViewBindingAdapter.setBackground(this.secondChar, secondCharBackground);
        }
        if ((dirtyFlags & 0x302L) != 0L) {
            TextViewBindingAdapter.setText(this.secondChar, otpDigit2Value);
        }
        if (thirdCharBackgroundFlag != 0L) {
            ViewBindingAdapter.setBackground(this.thirdChar, thirdCharBackground);
        }
        if ((dirtyFlags & 0x308L) != 0L) {
            TextViewBindingAdapter.setText(this.thirdChar, otpDigit3Value);
        }
    }

    // callback impls
    @Override
    public final void onClick(int sourceId, View view) {
        // sourceId matches the integer given to ViewClickListener in the constructor. With no view
        // model set, either click does nothing.
        if (sourceId == 1) {
            OtpViewModel viewModel = this.viewModel;
            if (viewModel != null) {
                viewModel.reset();
            }
        }
        else if (sourceId == 2) {
            OtpViewModel viewModel = this.viewModel;
            if (viewModel != null) {
                viewModel.resetResendEvent();
            }
        }
    }
}
