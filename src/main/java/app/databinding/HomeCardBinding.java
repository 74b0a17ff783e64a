/*
 * Binds one home card to a HomeButton item and a shared HomeViewModel. executeBindings copies the
 * item's title, subtitle and drawable into the card, and a click on the card root reports the
 * item's id to the view model. Setters mark bits in dirtyFlags under a lock on this and request a
 * rebind, and executeBindings snapshots and clears the bits before refreshing only the parts they
 * select. Nothing is observed, so a change inside an existing item appears only after setItem or
 * invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import it.synonor.cyrotor.R;
import it.synonor.cyrotor.home.HomeButton;
import it.synonor.cyrotor.home.HomeViewModel;
import callback.ViewClickListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class HomeCardBinding extends HomeCardBindingBase implements ViewClickListener.ClickHandler {

    private static final SparseIntArray VIEW_IDS = new SparseIntArray();

    private long dirtyFlags = -1;

    static {
        // The arrow view has no binding tag and is found by id into slot 4, which the base stores
        // as arrowView.
        VIEW_IDS.put(R.id.arrow, 4);
    }

    private final androidx.constraintlayout.widget.ConstraintLayout container;

    private final android.view.View.OnClickListener clickListener;

    public HomeCardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Maps 5 views: the root at index 0, three tagged views at indices 1 to 3, and the arrow
        // at index 4.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5,
                null, VIEW_IDS));
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 5 sets the view model and id 2 sets the item. Other ids return false.
        boolean variableSet = true;

        if (5 == variableId) {
            setViewModel((HomeViewModel) variable);
        } else if (2 == variableId) {
            setItem((HomeButton) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 lies in both masks that executeBindings tests (0x6 and 0x4). A full rebind
            // therefore rewrites the texts and icon and attaches the click listener.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    public void setItem(HomeButton item) {
        this.item = item;
        synchronized (this) {
            // Bit 0x2 selects the text and icon step, so a new item's title, subtitle and drawable
            // appear on the next pass.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setViewModel(HomeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x1 is in no mask of executeBindings. The view model is read only by onClick, so
            // storing it is enough.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;

        synchronized (this) {
            // Snapshot and clear happen together under the lock, so a setter running during the
            // pass leaves its bit for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        int drawableRes = 0;

        String titleStr = null;

        String subtitleStr = null;

        HomeButton item = this.item;

        if ((dirtyFlags & 0x6L) != 0) {

            // With a null item the locals keep null and 0, so both texts are cleared and the icon
            // gets resource 0.
            if (item != null) {
                drawableRes = item.getDrawableRes();
                subtitleStr = item.getSubTitle();
                titleStr = item.getTitle();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, titleStr);
            TextViewBindingAdapter.setText(this.subtitleView, subtitleStr);
            this.iconView.setImageResource(drawableRes);
        }
        // Setters set only 0x1 or 0x2, so the listener is attached only on a full rebind.
        if ((dirtyFlags & 0x4L) != 0) {

            this.container.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public final void onClick(int callbackId, View view) {

        // Both values are read at click time, so the current item is used even while a rebind is
        // still pending. If either value is null, the click is dropped.
        HomeViewModel viewModel = this.viewModel;

        HomeButton item = this.item;
        if (viewModel != null && item != null) {
            viewModel.setSelectedId(item.getId());
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    private HomeCardBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount is 0 because nothing is observed. Index 4 becomes arrowView, 2
        // titleView, 3 subtitleView and 1 iconView, so the layout must hold those view types at
        // those indices.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            );
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.iconView.setTag(null);
        this.container = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        this.clickListener = new ViewClickListener(this, 1);
        // Called last so the first pass can attach the listener built just above.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
