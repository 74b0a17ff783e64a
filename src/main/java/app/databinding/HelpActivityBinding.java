/*
 * Declares the help screen binding as nine final view references, with static helpers that inflate
 * R.layout.help_activity and return the result cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.widget.CustomTextView;

public abstract class HelpActivityBinding extends ViewDataBinding {
    public final CustomTextView blockTitle;
    /**
     * In the subclass's mapping, this ScrollView is the view with id R.id.container.
     */
    public final ScrollView helpContainer;
    public final CustomTextView helpContainerBlock;
    public final ImageView helpEmail;
    public final ImageView helpNumberIcon;
    public final CustomTextView helpText;
    public final CustomTextView helpTextHours;
    public final CustomTextView helpTitle;
    public final Toolbar toolbar;

    @Deprecated
    public static HelpActivityBinding inflateWithComponent(LayoutInflater layoutInflater, Object component) {
        return (HelpActivityBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.help_activity, null,
                false, component);
    }

    /**
     * Only stores the given views; the subclass decides which mapped view goes into each
     * parameter.
     */
    protected HelpActivityBinding(Object bindingComponent, View root, int localFieldCount, CustomTextView blockTitle, ScrollView helpContainer,
            CustomTextView helpContainerBlock, ImageView helpEmail, ImageView helpNumberIcon, CustomTextView helpText,
            CustomTextView helpTextHours, CustomTextView helpTitle, Toolbar toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.blockTitle = blockTitle;
        this.helpContainer = helpContainer;
        this.helpContainerBlock = helpContainerBlock;
        this.helpEmail = helpEmail;
        this.helpNumberIcon = helpNumberIcon;
        this.helpText = helpText;
        this.helpTextHours = helpTextHours;
        this.helpTitle = helpTitle;
        this.toolbar = toolbar;
    }

    public static HelpActivityBinding inflate(LayoutInflater layoutInflater) {
        // Uses the default binding component.
        return inflateWithComponent(layoutInflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
