package app.databinding;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import callback.ViewClickListener;
import it.synonor.cyrotor.R;
import it.synonor.cyrotor.authentication.AuthenticationFragmentViewModel;

/**
 * Binding for the authentication screen. Click callbacks arrive through ClickHandler with an id
 * from 1 to 5; model changes set bits in dirtyFlags, and l() applies only the views whose bits are
 * set.
 */
public class AuthenticationFragmentBinding extends AuthenticationBinding implements ViewClickListener.ClickHandler {

    // Views without binding expressions, mapped to their index in the bindings array
    private static final SparseIntArray VIEW_INDEX_MAP = new SparseIntArray();

    static {
        // Index numbers 13 to 21 follow the 13 bound views (0 to 12) and must match the casts of
        // objArr in the constructor; a wrong index gives a ClassCastException or a wrong view.
        VIEW_INDEX_MAP.put(R.id.focusable_view, 13);
        VIEW_INDEX_MAP.put(R.id.description_subtitle, 14);
        VIEW_INDEX_MAP.put(R.id.error_container, 15);
        VIEW_INDEX_MAP.put(R.id.authentication_failed_title, 16);
        VIEW_INDEX_MAP.put(R.id.barrier, 17);
        VIEW_INDEX_MAP.put(R.id.activate_now, 18);
        VIEW_INDEX_MAP.put(R.id.inner_guideline_start, 19);
        VIEW_INDEX_MAP.put(R.id.guideline_start, 20);
        VIEW_INDEX_MAP.put(R.id.guideline_end, 21);
    }

    private final View.OnClickListener onClickListenerJ;
    private final View.OnClickListener onClickListenerF;
    private final View.OnClickListener onClickListenerG;
    private final View.OnClickListener onClickListenerT;
    private final View.OnClickListener onClickListenerV;
    private final ConstraintLayout rootLayout;
    /**
     * Two-way binding for pinInput: each text change is written back into the view model's
     * password. If the view model or its password is null, the edit is dropped.
     */
    private InverseBindingListener textChangeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String valueOf = TextViewBindingAdapter.getTextString(pinInput);
            AuthenticationFragmentViewModel authenticationFragmentViewModel = viewModel;
            if ((authenticationFragmentViewModel != null)) {
                MutableLiveData<String> password = authenticationFragmentViewModel.getPassword();
                if (((password != null) ? 1 : 0) != 0) {
                    password.setValue(valueOf);
                }
            }
        }
    };
    private long dirtyFlags;

    public AuthenticationFragmentBinding(DataBindingComponent dataBindingComponent, View view) {
        // The array size of 22 must cover every index used, 0 through 21.
        this(dataBindingComponent, view, mapBindings(dataBindingComponent, view, 22, null, VIEW_INDEX_MAP));
    }

    private AuthenticationFragmentBinding(DataBindingComponent dataBindingComponent, View view,
            Object[] objArr) {
        // The 5 is the number of observed fields, slots 0 to 4, which onFieldChange dispatches on.
        super(dataBindingComponent, view, 5, (AppCompatTextView) objArr[18], (AppCompatTextView) objArr[2],
                (AppCompatTextView) objArr[16], (Barrier) objArr[17], (AppCompatTextView) objArr[12],
                (AppCompatImageView) objArr[5], (TextInputEditText) objArr[4], (TextInputLayout) objArr[3],
                (AppCompatTextView) objArr[11], (AppCompatTextView) objArr[14], (AppCompatTextView) objArr[1],
                (ConstraintLayout) objArr[15], (LinearLayoutCompat) objArr[13], (Guideline) objArr[21],
                (Guideline) objArr[20], (Guideline) objArr[19], (TextInputLayout) objArr[6],
                (TextInputEditText) objArr[7], (AppCompatTextView) objArr[8], (AppCompatTextView) objArr[10],
                (AppCompatTextView) objArr[9]);
        // All bits set until invalidateAll() below narrows this to the full-refresh bit.
        dirtyFlags = -1L;
        titleText.setTag(null);
        hintText.setTag(null);
        logoImage.setTag(null);
        passwordInput.setTag(null);
        passwordLayout.setTag(null);
        errorText.setTag(null);
        linkText.setTag(null);
        rootLayout = (ConstraintLayout) objArr[0];
        rootLayout.setTag(null);
        pinLayout.setTag(null);
        pinInput.setTag(null);
        pinHintText.setTag(null);
        pinErrorText.setTag(null);
        cancelText.setTag(null);
        // The click listeners are built after F(view); the ids 1 to 5 passed to them select the
        // branch in _internalCallbackOnClick.
        setRootTag(view);
        onClickListenerJ = new ViewClickListener(this, 4);
        onClickListenerF = new ViewClickListener(this, 5);
        onClickListenerG = new ViewClickListener(this, 1);
        onClickListenerT = new ViewClickListener(this, 2);
        onClickListenerV = new ViewClickListener(this, 3);
        // Sets bit 128 only, so the first l() both binds the one-time listeners and, since 223
        // includes 128, reads every model value.
        invalidateAll();
    }

    /**
     * Each onChange handler reacts only to field id 0 and sets its own bit: title is 1, enabled is
     * 2, visible is 4, password-valid is 8, subtitle is 16. Any other id returns false, so no
     * rebind is scheduled.
     */
    private boolean onChangeModelSubtitle(MutableLiveData<String> mutableObservable, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 16;
        }
        return true;
    }

    private boolean onChangeModelEnabledFlag(MutableLiveData<Boolean> mutableObservable, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeModelVisibleFlag(MutableLiveData<Boolean> mutableObservable, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeModelTitle(MutableLiveData<String> mutableObservable, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeModelPasswordValid(MediatorLiveData<Boolean> observableValue, int i) {
        if (i != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 8;
        }
        return true;
    }

    /**
     * Variable id 4 is the transformation method and 5 is the view model. Other ids return false
     * so the caller knows this binding does not own them.
     */
    @Override
    public boolean setVariable(int i, Object obj) {
        if (4 == i) {
            setPasswordTransformation((PasswordTransformationMethod) obj);
        } else if (5 != i) {
            return false;
        } else {
            setViewModel((AuthenticationFragmentViewModel) obj);
        }
        return true;
    }

    @Override
    public void setPasswordTransformation(PasswordTransformationMethod passwordTransformationMethod) {
        passwordTransformation = passwordTransformationMethod;
        synchronized (this) {
            // Bit 32 only affects the transformation step, since 160 is 128 plus 32.
            dirtyFlags |= 32;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setViewModel(AuthenticationFragmentViewModel authenticationFragmentViewModel) {
        viewModel = authenticationFragmentViewModel;
        synchronized (this) {
            // Bit 64 is included in every model mask (193 to 223), so a new view model refreshes
            // all observed values and re-registers the LiveData slots.
            dirtyFlags |= 64;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 128;
        }
        requestRebind();
    }

    /**
     * Ids 1 to 5 map to showCardSample, openRecoverPassword, openActivation, requestSalt and
     * cancel. A null view model makes the click do nothing.
     */
    @Override
    public final void onClick(int i, View view) {
        boolean z = false;
        if (i != 1) {
            if (i != 2) {
                if (i != 3) {
                    if (i != 4) {
                        if (i == 5) {
                    AuthenticationFragmentViewModel authenticationFragmentViewModel =
                                    viewModel;
                    if ((authenticationFragmentViewModel != null) ? true : z) {
                        authenticationFragmentViewModel.cancel();
                            }
                        }
                    } else {
                AuthenticationFragmentViewModel authenticationFragmentViewModel2 =
                                viewModel;
                    if ((authenticationFragmentViewModel2 != null) ? true : z) {
                        authenticationFragmentViewModel2.requestSalt();
                        }
                    }
                } else {
            AuthenticationFragmentViewModel authenticationFragmentViewModel3 =
                            viewModel;
                if ((authenticationFragmentViewModel3 != null) ? true : z) {
                    authenticationFragmentViewModel3.openActivation();
                    }
                }
            } else {
            AuthenticationFragmentViewModel authenticationFragmentViewModel4 =
                        viewModel;
            if ((authenticationFragmentViewModel4 != null) ? true : z) {
                authenticationFragmentViewModel4.openRecoverPassword();
                }
            }
        } else {
        AuthenticationFragmentViewModel authenticationFragmentViewModel5 =
                    viewModel;
        if ((authenticationFragmentViewModel5 != null) ? true : z) {
            authenticationFragmentViewModel5.showCardSample();
            }
        }
    }

    @Override
    protected void executeBindings() {
        // Flags are read and cleared under the lock so that a change arriving during the rebind
        // sets a bit again and triggers another pass, instead of being lost.
        long j;
        synchronized (this) {
            j = dirtyFlags;
            dirtyFlags = 0;
        }
        PasswordTransformationMethod passwordTransformationMethod = passwordTransformation;
        AuthenticationFragmentViewModel authenticationFragmentViewModel = viewModel;
        String str2;
        int i2;
        String str3;
        int i;
        Drawable drawable;
        Drawable drawable3;
        String str4;
        boolean z3;
        // Each bit of the dirty flags marks one observed value or variable as changed
        if ((j & 223) != 0) {
            if ((j & 193) != 0) {
                LiveData liveData2;
                if (authenticationFragmentViewModel != null) {
                    liveData2 = authenticationFragmentViewModel.getPassword();
                } else {
                    liveData2 = null;
                }
                // Registration happens even with null so that a previously observed LiveData in
                // this slot is unhooked.
                updateLiveDataRegistration(0, liveData2);
                if (liveData2 != null) {
                    str2 = (String) liveData2.getValue();
                } else {
                    str2 = null;
                }
            } else {
                str2 = null;
            }
            if ((j & 194) != 0) {
                LiveData liveData4;
                if (authenticationFragmentViewModel != null) {
                    liveData4 = authenticationFragmentViewModel.getDeviceCertificationFlow();
                } else {
                    liveData4 = null;
                }
                updateLiveDataRegistration(1, liveData4);
                // safeUnbox turns a null Boolean into false, so a missing value counts as the
                // non-card-flow layout.
                boolean z2 = safeUnbox(liveData4 != null ? (Boolean) liveData4.getValue() : null);
                if ((j & 194) != 0) {
                    int i4;
                    if (z2) {
                        // These high bits mark the chosen branch, and nothing below tests them.
                        j |= 512 | 32768;
                        i4 = 131072;
                    } else {
                        j |= 256 | 16384;
                        i4 = 65536;
                    }
                    j |= (long) i4;
                }
                // The card flow hides the pin hint and the cancel text (8 is View.GONE) and shows
                // pinErrorText; otherwise the reverse (0 is View.VISIBLE).
                if (z2) {
                    i2 = 8;
                } else {
                    i2 = 0;
                }
                if (z2) {
                    str3 = linkText.getResources().getString(R.string.device_certification_step_1_description_title);
                } else {
                    str3 = linkText.getResources().getString(R.string.authentication_level_1_description_title);
                }
                if (z2) {
                    i = 0;
                } else {
                    i = 8;
                }
            } else {
                str3 = null;
                i = 0;
                i2 = 0;
            }
            if ((j & 196) != 0) {
                LiveData liveData;
                if (authenticationFragmentViewModel != null) {
                    liveData = authenticationFragmentViewModel.getErrorFlag();
                } else {
                    liveData = null;
                }
                updateLiveDataRegistration(2, liveData);
                boolean z4 = safeUnbox(liveData != null ? (Boolean) liveData.getValue() : null);
                if ((j & 196) != 0) {
                    if (z4) {
                        j |= 2048 | 8192;
                    } else {
                        j |= 1024 | 4096;
                    }
                }
                // When the error flag is set, both input layouts get the red underline; otherwise
                // they get the gray one.
                Context context = passwordLayout.getContext();
                if (z4) {
                    drawable = AppCompatResources.getDrawable(context, R.drawable.edit_text_red_underline);
                } else {
                    drawable = AppCompatResources.getDrawable(context, R.drawable.edit_text_gray_underline);
                }
                if (z4) {
                    drawable3 = AppCompatResources.getDrawable(pinLayout.getContext(), R.drawable.edit_text_red_underline);
                } else {
                    drawable3 = AppCompatResources.getDrawable(pinLayout.getContext(), R.drawable.edit_text_gray_underline);
                }
            } else {
                drawable = null;
                drawable3 = null;
            }
            if ((j & 200) != 0) {
                LiveData liveData3;
                if (authenticationFragmentViewModel != null) {
                    liveData3 = authenticationFragmentViewModel.getPasswordValid();
                } else {
                    liveData3 = null;
                }
                updateLiveDataRegistration(3, liveData3);
                z3 = safeUnbox(liveData3 != null ? (Boolean) liveData3.getValue() : null);
            } else {
                z3 = false;
            }
            if ((j & 208) != 0) {
                LiveData liveData5;
                if (authenticationFragmentViewModel != null) {
                    liveData5 = authenticationFragmentViewModel.getSubtitle();
                } else {
                    liveData5 = null;
                }
                updateLiveDataRegistration(4, liveData5);
                if (liveData5 != null) {
                    str4 = (String) liveData5.getValue();
                } else {
                    str4 = null;
                }
            } else {
                str4 = null;
            }
        } else {
            str4 = null;
            str2 = null;
            drawable3 = null;
            str3 = null;
            drawable = null;
            z3 = false;
            i = 0;
            i2 = 0;
        }
        // titleText gets the subtitle value, slot 4, not the title.
        if ((j & 208) != 0) {
            TextViewBindingAdapter.setText(titleText, str4);
        }
        // Only on a full refresh: the listeners, the typefaces and the text watcher are attached
        // once and do not depend on the model.
        if ((j & 128) != 0) {
            hintText.setOnClickListener(onClickListenerF);
            logoImage.setOnClickListener(onClickListenerG);
            passwordInput.setTypeface(Typeface.DEFAULT_BOLD);
            errorText.setOnClickListener(onClickListenerJ);
            pinInput.setTypeface(Typeface.DEFAULT_BOLD);
            TextViewBindingAdapter.setTextWatcher(pinInput, null, null, null, textChangeListener);
            pinHintText.setOnClickListener(onClickListenerT);
            cancelText.setOnClickListener(onClickListenerV);
        }
        if ((j & 196) != 0) {
            ViewBindingAdapter.setBackground(passwordLayout, drawable);
            ViewBindingAdapter.setBackground(pinLayout, drawable3);
        }
        if ((j & 200) != 0) {
            errorText.setEnabled(z3);
        }
        if ((j & 194) != 0) {
            TextViewBindingAdapter.setText(linkText, str3);
            pinHintText.setVisibility(i2);
            pinErrorText.setVisibility(i);
            cancelText.setVisibility(i2);
        }
        // Writing the password back into pinInput is safe from loops because the text adapter
        // skips text equal to the current content, as data binding's setText does.
        if ((j & 193) != 0) {
            TextViewBindingAdapter.setText(pinInput, str2);
        }
        if ((j & 160) != 0) {
            pinInput.setTransformationMethod(passwordTransformationMethod);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit is set, so pending bindings get executed.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        if (i == 0) {
            return onChangeModelTitle((MutableLiveData) obj, i2);
        }
        if (i == 1) {
            return onChangeModelEnabledFlag((MutableLiveData) obj, i2);
        }
        if (i == 2) {
            return onChangeModelVisibleFlag((MutableLiveData) obj, i2);
        }
        if (i == 3) {
            return onChangeModelPasswordValid((MediatorLiveData) obj, i2);
        }
        if (i != 4) {
            return false;
        }
        return onChangeModelSubtitle((MutableLiveData) obj, i2);
    }
}
