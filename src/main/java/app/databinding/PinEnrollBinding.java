/*
 * Declares the base binding for a PIN enrollment layout. It holds final references to the toolbar,
 * images, title and subtitle texts, PIN entry view, enroll and cancel controls, and root layout.
 * It has no variables; the constructor only stores the views that a subclass passes in.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.chaos.view.PinView;

import it.synonor.cyrotor.widget.CustomButton;
import it.synonor.cyrotor.widget.CustomTextView;

public abstract class PinEnrollBinding extends ViewDataBinding {

    public final CustomButton cancelButton;

    public final LinearLayout enrollButton;

    /**
     * The subclass fills rootLayout from slot 0 of its binding array, which is the layout root.
     */
    public final LinearLayout rootLayout;

    public final PinView pinView;

    public final ImageView stepImage;

    public final CustomTextView subtitleText;

    public final CustomTextView titleText;

    public final ImageView titleImage;

    public final Toolbar toolbar;

    /**
     * cancelButton and enrollButton have different types (a custom button and a plain linear
     * layout), but the two text views share a type, so their order matters.
     */
    protected PinEnrollBinding(Object bindingComponent, View root, int localFieldCount,
                               CustomButton cancelButton, LinearLayout enrollButton, LinearLayout rootLayout,
                               PinView pinView, ImageView stepImage, CustomTextView subtitleText, CustomTextView titleText,
                               ImageView titleImage, Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.cancelButton = cancelButton;
        this.enrollButton = enrollButton;
        this.rootLayout = rootLayout;
        this.pinView = pinView;
        this.stepImage = stepImage;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.titleImage = titleImage;
        this.toolbar = toolbar;
    }
}
