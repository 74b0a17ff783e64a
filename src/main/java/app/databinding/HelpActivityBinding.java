package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.widget.CustomTextView;

/**
 * Base binding for help_activity; it holds the laid-out views as final fields.
 */
public abstract class HelpActivityBinding extends ViewDataBinding {
    public final CustomTextView blockTitle;
    public final ScrollView helpContainer;
    public final CustomTextView helpContainerBlock;
    public final ImageView helpEmail;
    public final ImageView helpNumberIcon;
    public final CustomTextView helpText;
    public final CustomTextView helpTextHours;
    public final CustomTextView helpTitle;
    public final Toolbar toolbar;

    /**
     * Passing null as the parent with attach set to false leaves placing the root view to the
     * caller.
     */
    @Deprecated
    public static HelpActivityBinding inflateWithComponent(LayoutInflater layoutInflater, Object obj) {
        return (HelpActivityBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.help_activity, null,
                false, obj);
    }

    protected HelpActivityBinding(Object obj, View view, int i, CustomTextView customTextView, ScrollView scrollView,
            CustomTextView customTextView2, ImageView imageView, ImageView imageView2, CustomTextView customTextView3,
            CustomTextView customTextView4, CustomTextView customTextView5, Toolbar toolbar2) {
        super(obj, view, i);
        this.blockTitle = customTextView;
        this.helpContainer = scrollView;
        this.helpContainerBlock = customTextView2;
        this.helpEmail = imageView;
        this.helpNumberIcon = imageView2;
        this.helpText = customTextView3;
        this.helpTextHours = customTextView4;
        this.helpTitle = customTextView5;
        this.toolbar = toolbar2;
    }

    public static HelpActivityBinding inflate(LayoutInflater layoutInflater) {
        // Uses the default binding component.
        return inflateWithComponent(layoutInflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
