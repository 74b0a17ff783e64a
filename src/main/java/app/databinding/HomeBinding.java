/*
 * Declares the abstract home screen binding: public final references to the toolbar, drawer,
 * navigation, NFC status, credits, privacy and tutorial views, plus three protected variables. A
 * subclass passes each view to the constructor in the constructor's parameter order, which differs
 * from the field order. The subclass also implements the activity and view model setters and fills
 * in binding logic.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.certificate.AuthenticationOutcomePresenter;
import it.synonor.cyrotor.home.HomeActivity;
import it.synonor.cyrotor.home.HomeViewModel;

/**
 * Extends ViewDataBinding, so the base class does the rebind scheduling, lifecycle and observer
 * bookkeeping, and subclasses add the dirty flags and view updates.
 */
public abstract class HomeBinding extends ViewDataBinding {

    // views
    public final TextView helpText;
    /**
     * Each view field is final and set once in the constructor, so callers can hold these
     * references for the binding's lifetime.
     */
    public final ImageView bellImage;
    public final ConstraintLayout nfcStatusLayout;
    public final ImageView biometricPromptImage;
    public final ConstraintLayout toolbarLayout;
    public final FrameLayout fragmentContainer;
    public final TextView creditsText;
    /**
     * The drawer layout and navigation view sit beside rootLayout as separate fields. A subclass
     * has to supply each from its own lookup.
     */
    public final DrawerLayout drawerLayout;
    public final ImageView logoImage;
    public final LinearLayout rootLayout;
    public final NavigationView navigationView;
    public final TextView privacyText;
    public final ConstraintLayout titleLayout;
    public final AppCompatTextView appTitle;
    public final Toolbar toolbar;
    public final TextView tutorialText;
    // variables
    protected AuthenticationOutcomePresenter presenter;
    /**
     * Protected variables are written by the subclass's setters and read during its binding pass.
     */
    protected HomeActivity activity;
    protected HomeViewModel viewModel;

    /**
     * @param bindingComponent The bindings, usually passed in from a Binding Adapter.
     * @param root The root view for this binding.
     */
    protected HomeBinding(Object bindingComponent, View root
        , int localFieldCount, TextView helpText
        , ImageView bellImage, ConstraintLayout nfcStatusLayout
        , ImageView biometricPromptImage, ConstraintLayout toolbarLayout
        , FrameLayout fragmentContainer, TextView creditsText
        , DrawerLayout drawerLayout, ImageView logoImage
        , LinearLayout rootLayout, NavigationView navigationView
        , TextView privacyText, ConstraintLayout titleLayout
        , AppCompatTextView appTitle, Toolbar toolbar
        , TextView tutorialText) {
        // localFieldCount tells the base class how many observable slots the subclass will
        // register, and it must cover every slot index the subclass uses.
        super(bindingComponent, root, localFieldCount);
        this.helpText = helpText;
        this.bellImage = bellImage;
        this.nfcStatusLayout = nfcStatusLayout;
        this.biometricPromptImage = biometricPromptImage;
        this.toolbarLayout = toolbarLayout;
        this.fragmentContainer = fragmentContainer;
        this.creditsText = creditsText;
        this.drawerLayout = drawerLayout;
        this.logoImage = logoImage;
        this.rootLayout = rootLayout;
        this.navigationView = navigationView;
        this.privacyText = privacyText;
        this.titleLayout = titleLayout;
        this.appTitle = appTitle;
        this.toolbar = toolbar;
        this.tutorialText = tutorialText;
    }
    /**
     * A subclass decides whether setting the activity marks anything dirty or triggers a rebind.
     */
    public abstract void setActivity(HomeActivity activity);
    /**
     * Like setActivity, this is left to the subclass, which stores the model and decides what
     * rebinds.
     */
    public abstract void setViewModel(HomeViewModel viewModel);
}
