/*
 * Declares the base binding for a device certification layout. It holds final references to the
 * content layout, fragment container and title text that a subclass constructor passes in, and
 * leaves storing the view model to the subclass through setViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import it.synonor.cyrotor.authentication.certification.DeviceCertificationViewModel;

public abstract class DeviceCertificationBinding extends ViewDataBinding {

    protected DeviceCertificationViewModel viewModel;

    public final LinearLayoutCompat contentLayout;

    public final FragmentContainerView fragmentContainer;

    public final AppCompatTextView titleText;

    /**
     * localFieldCount is handed to the base class as the number of observable field slots that the
     * subclass tracks.
     */
    protected DeviceCertificationBinding(Object bindingComponent, View root, int localFieldCount,
                                         LinearLayoutCompat contentLayout, FragmentContainerView fragmentContainer, AppCompatTextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.contentLayout = contentLayout;
        this.fragmentContainer = fragmentContainer;
        this.titleText = titleText;
    }

    public abstract void setViewModel(DeviceCertificationViewModel viewModel);
}
