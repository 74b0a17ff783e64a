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
 * Abstract binding base for the home layout. It holds the view references and the presenter,
 * activity and view model variables.
 */
public abstract class HomeBinding extends ViewDataBinding {

    // views
    public final TextView titleText;
    public final ImageView logoImage;
    public final ConstraintLayout headerLayout;
    public final ImageView menuImage;
    public final ConstraintLayout contentLayout;
    public final FrameLayout fragmentContainer;
    public final TextView userNameText;
    public final DrawerLayout drawerLayout;
    public final ImageView avatarImage;
    public final LinearLayout bottomBar;
    public final NavigationView navigationView;
    public final TextView versionText;
    public final ConstraintLayout footerLayout;
    public final AppCompatTextView appTitle;
    public final Toolbar toolbar;
    public final TextView pageTitle;
    // variables
    protected AuthenticationOutcomePresenter presenter;
    protected HomeActivity activity;
    protected HomeViewModel viewModel;

    /**
     * @param bindingComponent The bindings, usually passed in from a Binding Adapter.
     * @param root The root view for this binding.
     */
    protected HomeBinding(Object bindingComponent, View root
        , int localFieldCount, TextView titleText
        , ImageView logoImage, ConstraintLayout headerLayout
        , ImageView menuImage, ConstraintLayout contentLayout
        , FrameLayout fragmentContainer, TextView userNameText
        , DrawerLayout drawerLayout, ImageView avatarImage
        , LinearLayout bottomBar, NavigationView navigationView
        , TextView versionText, ConstraintLayout footerLayout
        , AppCompatTextView appTitle, Toolbar toolbar
        , TextView pageTitle) {
        // localFieldCount sets how many observable fields the subclass may register with the base
        // binding.
        super(bindingComponent, root, localFieldCount);
        this.titleText = titleText;
        this.logoImage = logoImage;
        this.headerLayout = headerLayout;
        this.menuImage = menuImage;
        this.contentLayout = contentLayout;
        this.fragmentContainer = fragmentContainer;
        this.userNameText = userNameText;
        this.drawerLayout = drawerLayout;
        this.avatarImage = avatarImage;
        this.bottomBar = bottomBar;
        this.navigationView = navigationView;
        this.versionText = versionText;
        this.footerLayout = footerLayout;
        this.appTitle = appTitle;
        this.toolbar = toolbar;
        this.pageTitle = pageTitle;
    }
    public abstract void setActivity(HomeActivity activity);
    public abstract void setViewModel(HomeViewModel viewModel);
}
