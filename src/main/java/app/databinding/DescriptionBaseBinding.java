/*
 * Holds the views shared by description-style layouts as public final fields, plus a presenter
 * field that subclasses fill. ActivePushBinding passes these views in from its mapped binding
 * array.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.certificate.AuthenticationOutcomePresenter;

public abstract class DescriptionBaseBinding extends ViewDataBinding {

    /**
     * Null until a subclass stores one; ActivePushBinding's setPresenter writes it without
     * requesting a rebind.
     */
    protected AuthenticationOutcomePresenter presenter;
    public final AppCompatTextView activePushButton;
    public final AppCompatTextView descriptionSubtitle;
    public final AppCompatTextView descriptionTitle;
    public final Guideline guidelineEnd;
    public final Guideline guidelineStart;
    public final Guideline innerGuidelineStart;
    public final AppCompatImageView logoImage;
    public final AppCompatTextView notNowButton;

    /**
     * A subclass must pass its casts in this parameter order, because several parameters share a
     * type and a swap would not fail to compile.
     */
    protected DescriptionBaseBinding(Object bindingComponent, View root, int localFieldCount, AppCompatTextView activePushButton, AppCompatTextView descriptionSubtitle, AppCompatTextView descriptionTitle, Guideline guidelineEnd, Guideline guidelineStart, Guideline innerGuidelineStart, AppCompatImageView logoImage, AppCompatTextView notNowButton) {
        // ActivePushBinding passes 0 here, since it observes nothing.
        super(bindingComponent, root, localFieldCount);
        this.activePushButton = activePushButton;
        this.descriptionSubtitle = descriptionSubtitle;
        this.descriptionTitle = descriptionTitle;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.innerGuidelineStart = innerGuidelineStart;
        this.logoImage = logoImage;
        this.notNowButton = notNowButton;
    }
}
