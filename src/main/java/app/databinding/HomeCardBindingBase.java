package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.home.HomeButton;
import it.synonor.cyrotor.home.HomeViewModel;

/**
 * Base for the home card binding. The subclass passes its views in and fills viewModel and item
 * through its setters.
 */
public abstract class HomeCardBindingBase extends ViewDataBinding {

    protected HomeCardBindingBase(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatImageView icon, androidx.appcompat.widget.AppCompatTextView titleView, androidx.appcompat.widget.AppCompatTextView subtitleView, androidx.appcompat.widget.AppCompatImageView arrowView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.arrowView = arrowView;
    }

    public final AppCompatImageView icon;

    public final AppCompatTextView titleView;

    public final AppCompatTextView subtitleView;

    public final AppCompatImageView arrowView;

    /**
     * HomeCardBinding reads it only when the card is tapped.
     */
    protected HomeViewModel viewModel;

    protected HomeButton item;

}
