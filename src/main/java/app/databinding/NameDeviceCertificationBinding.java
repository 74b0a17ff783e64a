/*
 * Holds fixed references to the views of a device naming screen, including a text input for the
 * name, stored once by the protected constructor. It also has protected slots for a view model and
 * a movement method. setViewModel is abstract, so a subclass decides what storing the model
 * triggers.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.authentication.namedevicecertification.NameDeviceCertificationViewModel;

public abstract class NameDeviceCertificationBinding extends ViewDataBinding {

    /**
     * Seven of the ten view arguments share the AppCompatTextView or Guideline type, so only their
     * order decides which field each view lands in. A swapped pair still compiles and mislabels
     * the fields.
     */
    protected NameDeviceCertificationBinding(Object bindingComponent, View root, int localFieldCount, androidx.appcompat.widget.AppCompatTextView cancelButton, androidx.appcompat.widget.AppCompatTextView continueButton, androidx.appcompat.widget.AppCompatTextView subtitle, androidx.appcompat.widget.AppCompatTextView title, com.google.android.material.textfield.TextInputEditText deviceNameField, androidx.appcompat.widget.LinearLayoutCompat focusableLayout, androidx.constraintlayout.widget.Guideline guidelineEnd, androidx.constraintlayout.widget.Guideline guidelineStart, androidx.constraintlayout.widget.Guideline innerGuidelineStart, androidx.appcompat.widget.AppCompatTextView nameDevice) {
        super(bindingComponent, root, localFieldCount);
        this.cancelButton = cancelButton;
        this.continueButton = continueButton;
        this.subtitle = subtitle;
        this.title = title;
        this.deviceNameField = deviceNameField;
        this.focusableLayout = focusableLayout;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.innerGuidelineStart = innerGuidelineStart;
        this.nameDevice = nameDevice;
    }

    public abstract void setViewModel(NameDeviceCertificationViewModel viewModel);

    public final AppCompatTextView cancelButton;

    public final AppCompatTextView continueButton;

    public final AppCompatTextView subtitle;

    public final AppCompatTextView title;

    /**
     * This is the only editable view. Nothing in the binding pushes its text to the view model, so
     * the entered name must be read from this field.
     */
    public final TextInputEditText deviceNameField;

    public final LinearLayoutCompat focusableLayout;

    public final Guideline guidelineEnd;

    public final Guideline guidelineStart;

    public final Guideline innerGuidelineStart;

    public final AppCompatTextView nameDevice;

    protected NameDeviceCertificationViewModel viewModel;

    protected AuthenticationOutcomePresenter movementMethod;

}
