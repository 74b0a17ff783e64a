/*
 * Binds the authentication screen's views to an AuthenticationFragmentViewModel and a
 * PasswordTransformationMethod. The constructor maps the inflated views into a 22-slot array,
 * creates five click listeners and schedules a full pass. executeBindings reads the view model's
 * five LiveData values and registers for their changes. It then pushes the title, visibilities,
 * underline backgrounds, the login button's enabled state and the password text into the views. A
 * LiveData change comes back through onFieldChange, which picks an onChangeModel method by
 * registration id; that method sets one dirty bit and the base class schedules another pass.
 * Typing in passwordInput flows the other way, through textChangeListener into the view model's
 * password.
 */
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
 * from 1 to 5; model changes set bits in dirtyFlags, and executeBindings applies only the views
 * whose bits are set.
 */
public class AuthenticationFragmentBinding extends AuthenticationBinding implements ViewClickListener.ClickHandler {

    // Views without binding expressions, mapped to their index in the bindings array
    private static final SparseIntArray VIEW_INDEX_MAP = new SparseIntArray();

    static {
        // Index numbers 13 to 21 follow the 13 bound views (0 to 12) and must match the casts of
        // bindings in the constructor; a wrong index gives a ClassCastException or a wrong view.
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

    /**
     * Each listener is created once in the constructor and wraps this binding with the id that
     * onClick uses to pick a view model action; for example, cancelClickListener carries 5 and
     * ends in cancel().
     */
    private final View.OnClickListener requestSaltClickListener;
    private final View.OnClickListener cancelClickListener;
    private final View.OnClickListener cardSampleClickListener;
    private final View.OnClickListener recoverPasswordClickListener;
    private final View.OnClickListener activationClickListener;
    /**
     * The root view, held at index 0 of the mapped bindings.
     */
    private final ConstraintLayout rootLayout;
    /**
     * Two-way binding for passwordInput: each text change is written back into the view model's
     * password. If the view model or its password is null, the edit is dropped.
     */
    private InverseBindingListener textChangeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(passwordInput);
            AuthenticationFragmentViewModel authenticationFragmentViewModel = viewModel;
            if (authenticationFragmentViewModel != null) {
                MutableLiveData<String> password = authenticationFragmentViewModel.getPassword();
                if (password != null) {
                    password.setValue(text);
                }
            }
        }
    };
    /**
     * Pending-change bits: 1 password, 2 device certification flow, 4 error flag, 8
     * password-valid, 16 subtitle, 32 password transformation, 64 view model, 128 full rebind.
     * Outside the constructor they are read and written under synchronized(this), and each block
     * of executeBindings tests a mask of them.
     */
    private long dirtyFlags;

    public AuthenticationFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Asks for 22 slots. Index 0 is the root, 1 to 12 hold the views bound to data, and 13 to
        // 21 come from VIEW_INDEX_MAP; the null passes no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, null, VIEW_INDEX_MAP));
    }

    private AuthenticationFragmentBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 5 is the number of observed fields, ids 0 to 4, shared by updateLiveDataRegistration
        // and onFieldChange. Each cast must match the view type at its index, or construction
        // throws ClassCastException.
        super(bindingComponent, root, 5, (AppCompatTextView) bindings[18], (AppCompatTextView) bindings[2],
                (AppCompatTextView) bindings[16], (Barrier) bindings[17], (AppCompatTextView) bindings[12],
                (AppCompatImageView) bindings[5], (TextInputEditText) bindings[4], (TextInputLayout) bindings[3],
                (AppCompatTextView) bindings[11], (AppCompatTextView) bindings[14], (AppCompatTextView) bindings[1],
                (ConstraintLayout) bindings[15], (LinearLayoutCompat) bindings[13], (Guideline) bindings[21],
                (Guideline) bindings[20], (Guideline) bindings[19], (TextInputLayout) bindings[6],
                (TextInputEditText) bindings[7], (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[10],
                (AppCompatTextView) bindings[9]);
        // All bits are set while construction runs, so hasPendingBindings reports work;
        // invalidateAll below replaces this with 128.
        dirtyFlags = -1L;
        // Clears the tag of each bound view now that mapBindings has placed it in the array.
        subtitleText.setTag(null);
        cancelText.setTag(null);
        logoImage.setTag(null);
        usernameInput.setTag(null);
        usernameLayout.setTag(null);
        loginButton.setTag(null);
        titleText.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        passwordLayout.setTag(null);
        passwordInput.setTag(null);
        forgotPasswordText.setTag(null);
        certificationNoteText.setTag(null);
        activateNowText.setTag(null);
        // The ids 1 to 5 passed to the click listeners select the branch in onClick.
        setRootTag(root);
        // Id 4 goes to the login button, 5 to cancel, 1 to the logo image, 2 to the
        // forgot-password text and 3 to the activate-now text, as wired in the full-rebind block
        // of executeBindings.
        requestSaltClickListener = new ViewClickListener(this, 4);
        cancelClickListener = new ViewClickListener(this, 5);
        cardSampleClickListener = new ViewClickListener(this, 1);
        recoverPasswordClickListener = new ViewClickListener(this, 2);
        activationClickListener = new ViewClickListener(this, 3);
        // Sets bit 128 only, so the first executeBindings both binds the one-time listeners and,
        // since 223 includes 128, reads every model value.
        invalidateAll();
    }

    /**
     * Each onChange handler reacts only to field id 0 and sets its own bit: password is 1, card
     * flow is 2, error flag is 4, password-valid is 8, subtitle is 16. Any other id returns false,
     * so no rebind is scheduled.
     */
    private boolean onChangeModelSubtitle(MutableLiveData<String> mutableObservable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        // The lock is taken because executeBindings copies and clears dirtyFlags under the same
        // lock, so a bit set during a pass survives into the next one.
        synchronized (this) {
            dirtyFlags |= 16;
        }
        return true;
    }

    private boolean onChangeModelDeviceCertificationFlow(MutableLiveData<Boolean> mutableObservable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeModelErrorFlag(MutableLiveData<Boolean> mutableObservable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeModelPassword(MutableLiveData<String> mutableObservable, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeModelPasswordValid(MediatorLiveData<Boolean> observableValue, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 8;
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 4 selects the password transformation and 5 the view model. Any other id returns
        // false, so the caller knows the variable is not handled here. A value of the wrong type
        // throws ClassCastException at the cast.
        if (4 == variableId) {
            setPasswordTransformation((PasswordTransformationMethod) variable);
        } else if (5 != variableId) {
            return false;
        } else {
            setViewModel((AuthenticationFragmentViewModel) variable);
        }
        return true;
    }

    @Override
    public void setPasswordTransformation(PasswordTransformationMethod passwordTransformationMethod) {
        // Bit 32 alone misses the 223 mask, so the next pass reads no LiveData. For flags = 32,
        // only 32 & 160 is nonzero, so the transformation is applied to passwordInput and every
        // other block is skipped.
        passwordTransformation = passwordTransformationMethod;
        synchronized (this) {
            dirtyFlags |= 32;
        }
        // Tells observers of this binding that variable 4 changed, then schedules a pass.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setViewModel(AuthenticationFragmentViewModel authenticationFragmentViewModel) {
        // Bit 64 is in every LiveData mask (193, 194, 196, 200, 208), so a new view model makes
        // the next pass re-read and re-register all five values. It is not in 128 or 160, so the
        // listeners and the transformation are left as they are.
        viewModel = authenticationFragmentViewModel;
        synchronized (this) {
            dirtyFlags |= 64;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because bit 128 lies in every mask tested by
            // executeBindings; that one bit already forces a complete pass, and earlier bits add
            // nothing.
            dirtyFlags = 128;
        }
        requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Dispatch on the listener id: 1 showCardSample, 2 openRecoverPassword, 3 openActivation,
        // 4 requestSalt, 5 cancel. The view model is read at click time, so listeners bound once
        // still reach a model set later. With no view model, or an id outside 1 to 5, the click
        // does nothing.
        if (sourceId != 1) {
            if (sourceId != 2) {
                if (sourceId != 3) {
                    if (sourceId != 4) {
                        if (sourceId == 5) {
                    AuthenticationFragmentViewModel authenticationFragmentViewModel =
                                    viewModel;
                    if (authenticationFragmentViewModel != null) {
                        authenticationFragmentViewModel.cancel();
                            }
                        }
                    } else {
                AuthenticationFragmentViewModel authenticationFragmentViewModel =
                                viewModel;
                    if (authenticationFragmentViewModel != null) {
                        authenticationFragmentViewModel.requestSalt();
                        }
                    }
                } else {
            AuthenticationFragmentViewModel authenticationFragmentViewModel =
                            viewModel;
                if (authenticationFragmentViewModel != null) {
                    authenticationFragmentViewModel.openActivation();
                    }
                }
            } else {
            AuthenticationFragmentViewModel authenticationFragmentViewModel =
                        viewModel;
            if (authenticationFragmentViewModel != null) {
                authenticationFragmentViewModel.openRecoverPassword();
                }
            }
        } else {
        AuthenticationFragmentViewModel authenticationFragmentViewModel =
                    viewModel;
        if (authenticationFragmentViewModel != null) {
            authenticationFragmentViewModel.showCardSample();
            }
        }
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Copies and clears the flags under the lock, so bits set by the onChangeModel methods
            // or setters while views are being updated stay pending for the next pass.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        // Read once into locals so every block of this pass uses the same view model and
        // transformation.
        PasswordTransformationMethod passwordTransformationMethod = passwordTransformation;
        AuthenticationFragmentViewModel authenticationFragmentViewModel = viewModel;
        String password;
        int forgotPasswordVisibility;
        String title;
        int certificationNoteVisibility;
        Drawable usernameBackground;
        Drawable passwordBackground;
        String subtitle;
        boolean passwordValid;
        // Each bit of the dirty flags marks one observed value or variable as changed
        if ((flags & 223) != 0) {
            // 193 is 128 | 64 | 1, so the password is re-read on a full pass, a new view model or
            // a password change. For flags = 1, only 1 & 193 is nonzero among the view masks, so
            // only passwordInput's text is updated.
            if ((flags & 193) != 0) {
                LiveData passwordData;
                if (authenticationFragmentViewModel != null) {
                    passwordData = authenticationFragmentViewModel.getPassword();
                } else {
                    passwordData = null;
                }
                // Binds local field id 0 to this LiveData so its changes reach onFieldChange. A
                // null leaves id 0 with nothing observed, and a new LiveData takes over from the
                // old one.
                updateLiveDataRegistration(0, passwordData);
                if (passwordData != null) {
                    password = (String) passwordData.getValue();
                } else {
                    password = null;
                }
            } else {
                password = null;
            }
            // 194 is 128 | 64 | 2, the certification flow bit.
            if ((flags & 194) != 0) {
                LiveData deviceCertificationFlowData;
                if (authenticationFragmentViewModel != null) {
                    deviceCertificationFlowData = authenticationFragmentViewModel.getDeviceCertificationFlow();
                } else {
                    deviceCertificationFlowData = null;
                }
                updateLiveDataRegistration(1, deviceCertificationFlowData);
                // safeUnbox turns a null Boolean into false, so a missing value counts as the
                // level 1 layout.
                boolean deviceCertificationFlow = safeUnbox(deviceCertificationFlowData != null ? (Boolean) deviceCertificationFlowData.getValue() : null);
                if ((flags & 194) != 0) {
                    if (deviceCertificationFlow) {
                        flags |= 512 | 32768 | 131072;
                    } else {
                        flags |= 256 | 16384 | 65536;
                    }
                }
                // The device certification flow hides forgotPasswordText and activateNowText and shows
                // certificationNoteText; otherwise the reverse.
                if (deviceCertificationFlow) {
                    forgotPasswordVisibility = View.GONE;
                } else {
                    forgotPasswordVisibility = View.VISIBLE;
                }
                if (deviceCertificationFlow) {
                    title = titleText.getResources().getString(R.string.device_certification_step_1_description_title);
                } else {
                    title = titleText.getResources().getString(R.string.authentication_level_1_description_title);
                }
                if (deviceCertificationFlow) {
                    certificationNoteVisibility = View.VISIBLE;
                } else {
                    certificationNoteVisibility = View.GONE;
                }
            } else {
                // These defaults are reached only when bit 194 is clear, and then the 194 block
                // that writes them to views is skipped too.
                title = null;
                certificationNoteVisibility = 0;
                forgotPasswordVisibility = 0;
            }
            // 196 is 128 | 64 | 4, the error flag bit.
            if ((flags & 196) != 0) {
                LiveData errorFlagData;
                if (authenticationFragmentViewModel != null) {
                    errorFlagData = authenticationFragmentViewModel.getErrorFlag();
                } else {
                    errorFlagData = null;
                }
                updateLiveDataRegistration(2, errorFlagData);
                boolean errorFlag = safeUnbox(errorFlagData != null ? (Boolean) errorFlagData.getValue() : null);
                if ((flags & 196) != 0) {
                    if (errorFlag) {
                        flags |= 2048 | 8192;
                    } else {
                        flags |= 1024 | 4096;
                    }
                }
                // A set error flag gives both input layouts the red underline; a false or missing
                // flag gives the gray one. Each drawable is loaded from its own layout's context.
                Context context = usernameLayout.getContext();
                if (errorFlag) {
                    usernameBackground = AppCompatResources.getDrawable(context, R.drawable.edit_text_red_underline);
                } else {
                    usernameBackground = AppCompatResources.getDrawable(context, R.drawable.edit_text_gray_underline);
                }
                if (errorFlag) {
                    passwordBackground = AppCompatResources.getDrawable(passwordLayout.getContext(), R.drawable.edit_text_red_underline);
                } else {
                    passwordBackground = AppCompatResources.getDrawable(passwordLayout.getContext(), R.drawable.edit_text_gray_underline);
                }
            } else {
                usernameBackground = null;
                passwordBackground = null;
            }
            // 200 adds bit 8. A missing LiveData or value unboxes to false, which disables the
            // login button below.
            if ((flags & 200) != 0) {
                LiveData passwordValidData;
                if (authenticationFragmentViewModel != null) {
                    passwordValidData = authenticationFragmentViewModel.getPasswordValid();
                } else {
                    passwordValidData = null;
                }
                updateLiveDataRegistration(3, passwordValidData);
                passwordValid = safeUnbox(passwordValidData != null ? (Boolean) passwordValidData.getValue() : null);
            } else {
                passwordValid = false;
            }
            // 208 adds bit 16; a null subtitle LiveData or value leaves subtitle null.
            if ((flags & 208) != 0) {
                LiveData subtitleData;
                if (authenticationFragmentViewModel != null) {
                    subtitleData = authenticationFragmentViewModel.getSubtitle();
                } else {
                    subtitleData = null;
                }
                updateLiveDataRegistration(4, subtitleData);
                if (subtitleData != null) {
                    subtitle = (String) subtitleData.getValue();
                } else {
                    subtitle = null;
                }
            } else {
                subtitle = null;
            }
        } else {
            // Reached when only bit 32 or no bit is set. These placeholders satisfy Java's
            // definite-assignment rule, and no block that uses them runs.
            subtitle = null;
            password = null;
            passwordBackground = null;
            title = null;
            usernameBackground = null;
            passwordValid = false;
            certificationNoteVisibility = 0;
            forgotPasswordVisibility = 0;
        }
        if ((flags & 208) != 0) {
            TextViewBindingAdapter.setText(subtitleText, subtitle);
        }
        // Only a full pass reaches this block, so the listeners, bold typefaces and text watcher
        // are set once per invalidateAll.
        if ((flags & 128) != 0) {
            cancelText.setOnClickListener(cancelClickListener);
            logoImage.setOnClickListener(cardSampleClickListener);
            usernameInput.setTypeface(Typeface.DEFAULT_BOLD);
            loginButton.setOnClickListener(requestSaltClickListener);
            passwordInput.setTypeface(Typeface.DEFAULT_BOLD);
            // Connects passwordInput's text changes to textChangeListener, which is the
            // view-to-model half of the two-way binding whose other half is the 193 block below.
            TextViewBindingAdapter.setTextWatcher(passwordInput, null, null, null, textChangeListener);
            forgotPasswordText.setOnClickListener(recoverPasswordClickListener);
            activateNowText.setOnClickListener(activationClickListener);
        }
        if ((flags & 196) != 0) {
            ViewBindingAdapter.setBackground(usernameLayout, usernameBackground);
            ViewBindingAdapter.setBackground(passwordLayout, passwordBackground);
        }
        if ((flags & 200) != 0) {
            loginButton.setEnabled(passwordValid);
        }
        if ((flags & 194) != 0) {
            TextViewBindingAdapter.setText(titleText, title);
            forgotPasswordText.setVisibility(forgotPasswordVisibility);
            certificationNoteText.setVisibility(certificationNoteVisibility);
            // activateNowText reuses forgotPasswordVisibility rather than a value of its own.
            activateNowText.setVisibility(forgotPasswordVisibility);
        }
        // Writing the password back into passwordInput is safe from loops because the text adapter
        // skips text equal to the current content, as data binding's setText does.
        if ((flags & 193) != 0) {
            TextViewBindingAdapter.setText(passwordInput, password);
        }
        if ((flags & 160) != 0) {
            passwordInput.setTransformationMethod(passwordTransformationMethod);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Checked under the same lock as the writers; any bit, including bit 32 alone, counts
            // as pending.
            if (dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by the id used in updateLiveDataRegistration: 0 password, 1 certification flow, 2
        // error flag, 3 password-valid, 4 subtitle. A true result lets the base class schedule a
        // rebind, and an unknown id returns false.
        if (localFieldId == 0) {
            return onChangeModelPassword((MutableLiveData) object, fieldId);
        }
        if (localFieldId == 1) {
            return onChangeModelDeviceCertificationFlow((MutableLiveData) object, fieldId);
        }
        if (localFieldId == 2) {
            return onChangeModelErrorFlag((MutableLiveData) object, fieldId);
        }
        if (localFieldId == 3) {
            return onChangeModelPasswordValid((MediatorLiveData) object, fieldId);
        }
        if (localFieldId != 4) {
            return false;
        }
        return onChangeModelSubtitle((MutableLiveData) object, fieldId);
    }
}
