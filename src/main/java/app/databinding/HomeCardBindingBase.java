/*
 * Holds fixed references to the four views of a home card, set once by the protected constructor,
 * plus the item and the view model that a subclass binds. The item supplies the card's content,
 * and the view model receives the selected item's id.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.home.HomeButton;
import it.synonor.cyrotor.home.HomeViewModel;

public abstract class HomeCardBindingBase extends ViewDataBinding {

    /**
     * arrowView and iconView share a type, as do the two text views, so argument order decides
     * each field.
     */
    protected HomeCardBindingBase(Object bindingComponent, View root, int localFieldCount, androidx.appcompat.widget.AppCompatImageView arrowView, androidx.appcompat.widget.AppCompatTextView titleView, androidx.appcompat.widget.AppCompatTextView subtitleView, androidx.appcompat.widget.AppCompatImageView iconView) {
        super(bindingComponent, root, localFieldCount);
        this.arrowView = arrowView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.iconView = iconView;
    }

    public final AppCompatImageView arrowView;

    public final AppCompatTextView titleView;

    public final AppCompatTextView subtitleView;

    public final AppCompatImageView iconView;

    protected HomeViewModel viewModel;

    protected HomeButton item;

}
