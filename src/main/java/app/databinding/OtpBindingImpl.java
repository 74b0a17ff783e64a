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
 * Generated binding for the OTP layout. It keeps four code inputs two-way bound to the view
 * model's digit LiveData, and swaps each input's background between gray, blue and red boxes
 * depending on the input's content and the loading flag.
 */
public class OtpBindingImpl extends OtpBinding implements ViewClickListener.ClickHandler {

    /**
     * Maps layout ids of views that have no binding expression to their slot in the bindings array
     * filled by mapBindings. Slots 0 to 9 are taken by the tagged views, so these start at 10.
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

    private final ConstraintLayout mRoot;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;
    /**
     * Inverse binding for pinInput. It pushes the typed text into otpDigit1. The view model and
     * the LiveData are each null-checked, so text typed before a view model is set is dropped.
     */
    private InverseBindingListener mFirstInputWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String t1 = TextViewBindingAdapter.getTextString(OtpBindingImpl.this.pinInput);
            OtpViewModel viewModel = OtpBindingImpl.this.viewModel;
            boolean viewModelJavaLangObjectNull = false;
            if ((viewModel) != (null)) {
                viewModelJavaLangObjectNull = true;
            }
            if (viewModelJavaLangObjectNull) {
                MutableLiveData<String> otpDigit1 = viewModel.getOtpDigit1();
                boolean otpDigit1JavaLangObjectNull = false;
                if ((otpDigit1) != (null)) {
                    otpDigit1JavaLangObjectNull = true;
                }
                if (otpDigit1JavaLangObjectNull) {
                    otpDigit1.setValue(t1);
                }
            }
        }
    };
    /**
     * secondInput writes to otpDigit4, not otpDigit2. The forward binding in executeBindings reads
     * the same otpDigit4, so the pair stays consistent.
     */
    private InverseBindingListener mSecondInputWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String t1 = TextViewBindingAdapter.getTextString(OtpBindingImpl.this.secondInput);
            OtpViewModel viewModel = OtpBindingImpl.this.viewModel;
            boolean viewModelJavaLangObjectNull = false;
            if ((viewModel) != (null)) {
                viewModelJavaLangObjectNull = true;
            }
            if (viewModelJavaLangObjectNull) {
                MutableLiveData<String> otpDigit4 = viewModel.getOtpDigit4();
                boolean otpDigit4JavaLangObjectNull = false;
                if ((otpDigit4) != (null)) {
                    otpDigit4JavaLangObjectNull = true;
                }
                if (otpDigit4JavaLangObjectNull) {
                    otpDigit4.setValue(t1);
                }
            }
        }
    };
    /**
     * thirdInput writes to otpDigit2, matching the otpDigit2 to thirdInput forward binding.
     */
    private InverseBindingListener mThirdInputWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String t1 = TextViewBindingAdapter.getTextString(OtpBindingImpl.this.thirdInput);
            OtpViewModel viewModel = OtpBindingImpl.this.viewModel;
            boolean viewModelJavaLangObjectNull = false;
            if ((viewModel) != (null)) {
                viewModelJavaLangObjectNull = true;
            }
            if (viewModelJavaLangObjectNull) {
                MutableLiveData<String> otpDigit2 = viewModel.getOtpDigit2();
                boolean otpDigit2JavaLangObjectNull = false;
                if ((otpDigit2) != (null)) {
                    otpDigit2JavaLangObjectNull = true;
                }
                if (otpDigit2JavaLangObjectNull) {
                    otpDigit2.setValue(t1);
                }
            }
        }
    };
    /**
     * fourthInput writes to otpDigit3, matching the otpDigit3 to fourthInput forward binding.
     */
    private InverseBindingListener mFourthInputWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            String t1 = TextViewBindingAdapter.getTextString(OtpBindingImpl.this.fourthInput);
            OtpViewModel viewModel = OtpBindingImpl.this.viewModel;
            boolean viewModelJavaLangObjectNull = false;
            if ((viewModel) != (null)) {
                viewModelJavaLangObjectNull = true;
            }
            if (viewModelJavaLangObjectNull) {
                MutableLiveData<String> otpDigit3 = viewModel.getOtpDigit3();
                boolean otpDigit3JavaLangObjectNull = false;
                if ((otpDigit3) != (null)) {
                    otpDigit3JavaLangObjectNull = true;
                }
                if (otpDigit3JavaLangObjectNull) {
                    otpDigit3.setValue(t1);
                }
            }
        }
    };
    /**
     * Dirty bit layout. 0x1 is otpDigit4, 0x2 otpDigit2, 0x4 otpDigit1, 0x8 otpDigit3, 0x10
     * phoneNumber, 0x20 loading, 0x40 errorMessage, 0x80 movementMethod, 0x100 viewModel, and
     * 0x200 means rebind everything. Bits from 0x400 up exist only inside one executeBindings
     * pass. Starting at -1 marks everything pending until invalidateAll runs.
     */
    private long mDirtyFlags = -1L;

    public OtpBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 17 is the total number of view slots: indices 0 to 16 across the tagged views and
        // VIEW_ID_INDEX.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, null, VIEW_ID_INDEX));
    }
    private OtpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 7 is the number of observed LiveData fields, localFieldIds 0 to 6 in onFieldChange.
        // Each index cast here must match the layout's tag numbering and VIEW_ID_INDEX, or the
        // cast fails at runtime.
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
        // Clears the binding tags that mapBindings used to find the views, so they don't leak into
        // app code that reads view tags.
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.descriptionText.setTag(null);
        this.contentLayout.setTag(null);
        this.pinInput.setTag(null);
        this.secondInput.setTag(null);
        this.hintText.setTag(null);
        this.mRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.thirdInput.setTag(null);
        this.fourthInput.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new ViewClickListener(this, 2);
        mCallback1 = new ViewClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-rebind bit 0x200. Every mask in executeBindings includes
                // 0x200, so this one bit refreshes every expression.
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
        // Variable ids 3 and 5 must agree with the generated BR constants used in
        // notifyPropertyChanged below.
        if (3 == variableId) {
            setMovementMethod((android.text.method.LinkMovementMethod) variable);
        }
        else if (5 == variableId) {
            setViewModel((it.synonor.cyrotor.authentication.otp.OtpViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setMovementMethod(android.text.method.LinkMovementMethod MovementMethod) {
        this.movementMethod = MovementMethod;
        synchronized(this) {
            // Only descriptionText's movement method depends on this, through mask 0x280.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setViewModel(it.synonor.cyrotor.authentication.otp.OtpViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x100 is in every LiveData mask, so a new view model re-reads and re-registers all
            // seven LiveData fields.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onFirstTextChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 1 :
                return onSecondTextChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 2 :
                return onThirdTextChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 3 :
                return onFourthTextChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 4 :
                return onPhoneNumberChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
            case 5 :
                return onFlagChanged((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 6 :
                return onSixthTextChanged((androidx.lifecycle.MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onFirstTextChanged(androidx.lifecycle.MutableLiveData<String> ViewModelOtpDigit4, int fieldId) {
        // fieldId 0 means the LiveData value itself changed. Any other id is ignored and reported
        // as not handled.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onSecondTextChanged(androidx.lifecycle.MutableLiveData<String> ViewModelOtpDigit2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onThirdTextChanged(androidx.lifecycle.MutableLiveData<String> ViewModelOtpDigit1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onFourthTextChanged(androidx.lifecycle.MutableLiveData<String> ViewModelOtpDigit3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onPhoneNumberChanged(androidx.lifecycle.MutableLiveData<String> ViewModelPhoneNumber, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onFlagChanged(androidx.lifecycle.MutableLiveData<Boolean> ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onSixthTextChanged(androidx.lifecycle.MutableLiveData<String> ViewModelErrorMessage, int fieldId) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        LinkMovementMethod movementMethod = this.movementMethod;
        OtpViewModel viewModel = this.viewModel;
        LiveData<String> viewModelOtpDigit4;
        String otpDigit4Value;
        LiveData<String> viewModelOtpDigit2;
        LiveData<String> viewModelOtpDigit1;
        LiveData<String> viewModelOtpDigit3;
        SpannableStringBuilder phoneNumberText;
        boolean loading;
        int contentVisibility;
        SpannableStringBuilder errorMessageText;
        String otpDigit2Value;
        String otpDigit1Value;
        String otpDigit3Value;
        // 0x37f covers every LiveData bit plus the viewModel and full-rebind bits. It leaves out
        // 0x80, because movementMethod needs no view model reads.
        if ((dirtyFlags & 0x37fL) != 0L) {
            if ((dirtyFlags & 0x301L) != 0L) {
                if (viewModel != null) {
                    viewModelOtpDigit4 = viewModel.getOtpDigit4();
                } else {
                    viewModelOtpDigit4 = null;
                }
                // Registration runs even with a null LiveData, so a replaced view model stops
                // notifying this binding through slot 0.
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
            if ((dirtyFlags & 0x310L) != 0L) {
                LiveData<String> viewModelPhoneNumber;
                if (viewModel != null) {
                    viewModelPhoneNumber = viewModel.getPhoneNumber();
                } else {
                    viewModelPhoneNumber = null;
                }
                updateLiveDataRegistration(4, viewModelPhoneNumber);
                // The phone number is shown as spannable text. A null value is passed straight to
                // HtmlTextUtils.toSpannable.
                phoneNumberText = HtmlTextUtils.fromHtml(
                        viewModelPhoneNumber != null ? viewModelPhoneNumber.getValue() : null);
            } else {
                phoneNumberText = null;
            }
            // 0x32f makes a change in any digit re-read loading too, because each digit's
            // background depends on both values.
            if ((dirtyFlags & 0x32fL) != 0L) {
                LiveData<Boolean> viewModelLoading;
                if (viewModel != null) {
                    viewModelLoading = viewModel.getLoading();
                } else {
                    viewModelLoading = null;
                }
                updateLiveDataRegistration(5, viewModelLoading);
                // safeUnbox turns a null Boolean into false, so a missing or unset loading value
                // counts as not loading.
                loading = ViewDataBinding.safeUnbox(viewModelLoading != null ? viewModelLoading.getValue() : null);
                // Each pass sets one of two transient bits per input. 0x400 means "use the
                // content-based box" for secondInput. The other branch bit is set but never read
                // below.
                if ((dirtyFlags & 0x321L) != 0L) {
                    if (loading) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if ((dirtyFlags & 0x322L) != 0L) {
                    if (loading) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x324L) != 0L) {
                    if (loading) {
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                if ((dirtyFlags & 0x320L) != 0L) {
                    dirtyFlags |= loading ? 33554432L : 16777216L;
                }
                if ((dirtyFlags & 0x328L) != 0L) {
                    if (loading) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
                // This yields 8 (View.GONE) when not loading and 0 (View.VISIBLE) when loading or
                // when loading is not dirty. The value is applied only under mask 0x320.
                contentVisibility = (dirtyFlags & 0x320L) != 0L && !loading ? 8 : 0;
            } else {
                loading = false;
                contentVisibility = 0;
            }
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
            errorMessageText = null;
            viewModelOtpDigit4 = null;
            viewModelOtpDigit1 = null;
            loading = false;
            viewModelOtpDigit2 = null;
            otpDigit4Value = null;
            phoneNumberText = null;
            contentVisibility = 0;
            viewModelOtpDigit3 = null;
            otpDigit2Value = null;
            otpDigit1Value = null;
            otpDigit3Value = null;
        }

        // Without the flag each input shows a gray box while empty and a blue box once filled
        long secondInputStateFlag = dirtyFlags & 0x400L;
        Drawable secondInputStateBackground;
        if (secondInputStateFlag != 0L) {
            if (viewModel != null) {
                viewModelOtpDigit4 = viewModel.getOtpDigit4();
            }
            updateLiveDataRegistration(0, viewModelOtpDigit4);
            if (viewModelOtpDigit4 != null) {
                otpDigit4Value = viewModelOtpDigit4.getValue();
            }
            boolean empty = TextUtils.isEmpty(otpDigit4Value);
            if (secondInputStateFlag != 0L) {
                // These bits record the empty or filled branch, and nothing later in the pass
                // reads them.
                dirtyFlags |= empty ? 8192L : 4096L;
            }
            secondInputStateBackground = AppCompatResources.getDrawable(secondInput.getContext(),
                    empty ? R.drawable.gray_box : R.drawable.blue_box);
        } else {
            secondInputStateBackground = null;
        }
        long thirdInputStateFlag = dirtyFlags & 0x10000L;
        // The drawable is declared without a null default. The red-box step below reuses this
        // variable when loading is false.
        Drawable thirdInputBackground;
        if (thirdInputStateFlag != 0L) {
            if (viewModel != null) {
                viewModelOtpDigit2 = viewModel.getOtpDigit2();
            }
            updateLiveDataRegistration(1, viewModelOtpDigit2);
            if (viewModelOtpDigit2 != null) {
                otpDigit2Value = viewModelOtpDigit2.getValue();
            }
            boolean empty = TextUtils.isEmpty(otpDigit2Value);
            if (thirdInputStateFlag != 0L) {
                dirtyFlags |= empty ? 32768L : 16384L;
            }
            thirdInputBackground = AppCompatResources.getDrawable(thirdInput.getContext(),
                    empty ? R.drawable.gray_box : R.drawable.blue_box);
        } else {
            thirdInputBackground = null;
        }
        long pinInputStateFlag = dirtyFlags & 0x40000L;
        Drawable pinInputStateBackground;
        if (pinInputStateFlag != 0L) {
            if (viewModel != null) {
                viewModelOtpDigit1 = viewModel.getOtpDigit1();
            }
            updateLiveDataRegistration(2, viewModelOtpDigit1);
            if (viewModelOtpDigit1 != null) {
                otpDigit1Value = viewModelOtpDigit1.getValue();
            }
            boolean empty = TextUtils.isEmpty(otpDigit1Value);
            if (pinInputStateFlag != 0L) {
                dirtyFlags |= empty ? 2097152L : 1048576L;
            }
            pinInputStateBackground = AppCompatResources.getDrawable(pinInput.getContext(),
                    empty ? R.drawable.gray_box : R.drawable.blue_box);
        } else {
            pinInputStateBackground = null;
        }
        long fourthInputStateFlag = dirtyFlags & 0x4000000L;
        Drawable fourthInputStateBackground;
        if (fourthInputStateFlag != 0L) {
            if (viewModel != null) {
                viewModelOtpDigit3 = viewModel.getOtpDigit3();
            }
            updateLiveDataRegistration(3, viewModelOtpDigit3);
            if (viewModelOtpDigit3 != null) {
                otpDigit3Value = viewModelOtpDigit3.getValue();
            }
            boolean empty = TextUtils.isEmpty(otpDigit3Value);
            if (fourthInputStateFlag != 0L) {
                dirtyFlags |= empty ? 8388608L : 4194304L;
            }
            fourthInputStateBackground = AppCompatResources.getDrawable(fourthInput.getContext(),
                    empty ? R.drawable.gray_box : R.drawable.blue_box);
        } else {
            fourthInputStateBackground = null;
        }

        // With the flag set every input shows a red box
        long secondInputBackgroundFlag = dirtyFlags & 0x321L;
        Drawable secondInputBackground = secondInputBackgroundFlag != 0L
                ? loading ? AppCompatResources.getDrawable(secondInput.getContext(), R.drawable.red_box)
                        : secondInputStateBackground
                : null;
        long thirdInputBackgroundFlag = dirtyFlags & 0x322L;
        // When loading is false, thirdInputBackground keeps the gray or blue box computed above.
        if (thirdInputBackgroundFlag != 0L) {
            if (loading) {
                thirdInputBackground = AppCompatResources.getDrawable(thirdInput.getContext(), R.drawable.red_box);
            }
        } else {
            thirdInputBackground = null;
        }
        long pinInputBackgroundFlag = dirtyFlags & 0x324L;
        Drawable pinInputBackground = pinInputBackgroundFlag != 0L
                ? loading ? AppCompatResources.getDrawable(pinInput.getContext(), R.drawable.red_box)
                        : pinInputStateBackground
                : null;
        long fourthInputBackgroundFlag = dirtyFlags & 0x328L;
        Drawable fourthInputBackground;
        if (fourthInputBackgroundFlag != 0L) {
            fourthInputBackground = loading
                    ? AppCompatResources.getDrawable(fourthInput.getContext(), R.drawable.red_box)
                    : fourthInputStateBackground;
        } else {
            fourthInputBackground = null;
        }

        if ((dirtyFlags & 0x340L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, errorMessageText);
        }
        // One-time wiring on a full rebind: link colors, click listeners and the inverse text
        // watchers. None of it depends on variables.
        if ((dirtyFlags & 0x200L) != 0L) {
            TextView subtitleView = this.subtitleText;
            subtitleView.setLinkTextColor(ViewDataBinding.getColorFromResource(subtitleView, R.color.primaryColor));
            TextView descriptionView = this.descriptionText;
            descriptionView.setLinkTextColor(ViewDataBinding.getColorFromResource(descriptionView, R.color.primaryColor));
            this.contentLayout.setOnClickListener(mCallback1);
            TextViewBindingAdapter.setTextWatcher(this.pinInput, null, null, null, mFirstInputWatcher);
            TextViewBindingAdapter.setTextWatcher(this.secondInput, null, null, null, mSecondInputWatcher);
            this.hintText.setOnClickListener(mCallback2);
            TextViewBindingAdapter.setTextWatcher(this.thirdInput, null, null, null, mThirdInputWatcher);
            TextViewBindingAdapter.setTextWatcher(this.fourthInput, null, null, null, mFourthInputWatcher);
        }
        if ((dirtyFlags & 0x310L) != 0L) {
            TextViewBindingAdapter.setText(this.descriptionText, phoneNumberText);
        }
        // 0x280 reapplies the movement method on a full rebind or when it is set again. A null
        // value is passed through as is.
        if ((dirtyFlags & 0x280L) != 0L) {
            this.descriptionText.setMovementMethod(movementMethod);
        }
        if ((dirtyFlags & 0x320L) != 0L) {
            this.contentLayout.setVisibility(contentVisibility);
        }
        if (pinInputBackgroundFlag != 0L) {
            ViewBindingAdapter.setBackground(this.pinInput, pinInputBackground);
        }
        // Each background is applied before the input's text. Both are guarded by masks that
        // include that input's digit bit.
        if ((dirtyFlags & 0x304L) != 0L) {
            TextViewBindingAdapter.setText(this.pinInput, otpDigit1Value);
        }
        if (secondInputBackgroundFlag != 0L) {
            ViewBindingAdapter.setBackground(this.secondInput, secondInputBackground);
        }
        if ((dirtyFlags & 0x301L) != 0L) {
            TextViewBindingAdapter.setText(this.secondInput, otpDigit4Value);
        }
        if (thirdInputBackgroundFlag != 0L) {
            ViewBindingAdapter.setBackground(this.thirdInput, thirdInputBackground);
        }
        if ((dirtyFlags & 0x302L) != 0L) {
            TextViewBindingAdapter.setText(this.thirdInput, otpDigit2Value);
        }
        if (fourthInputBackgroundFlag != 0L) {
            ViewBindingAdapter.setBackground(this.fourthInput, fourthInputBackground);
        }
        if ((dirtyFlags & 0x308L) != 0L) {
            TextViewBindingAdapter.setText(this.fourthInput, otpDigit3Value);
        }
    }

    // callback impls
    @Override
    public final void onClick(int sourceId, View view) {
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
