/*
 * Binds the purchase layout to a BillingViewModel. Views are mapped once into fixed slots, and a
 * dirty flag records whether a bind is due. Each bind observes the price and description LiveData
 * and copies their current values into two text views. Setting the view model, or a change in
 * either LiveData, marks the binding dirty and requests a rebind.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import app.player.BillingViewModel;

import com.obvoria.obvoria.R;

/**
 * Binding of fragment_purchase: shows the premium product's price and description.
 */
public class PurchaseFragmentBindingImpl extends PurchaseFragmentBinding {

    /**
     * View ids mapped to their index in the bindings array; the constructor reads these four views
     * from slots 3 to 6.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline11, 3);
        sViewsWithIds.put(R.id.purchase_title, 4);
        sViewsWithIds.put(R.id.purchase_button, 5);
        sViewsWithIds.put(R.id.purchase_note, 6);
    }

    private boolean dirty = true;

    public PurchaseFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots, 0 to 6, as the constructor below reads them; slot 0 is the root layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private PurchaseFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 0 and 1 observe the price and the description.
        super(bindingComponent, root, 2, (ConstraintLayout) bindings[0], (Guideline) bindings[3], (TextView) bindings[4],
                (Button) bindings[5], (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[6]);
        this.rootLayout.setTag(null);
        this.priceText.setTag(null);
        this.descriptionText.setTag(null);
        // Lets DataBindingUtil find this binding from its root view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // dirty starts true, so this first request fills both texts.
        requestRebind();
    }

    @Override
    public void setViewModel(BillingViewModel viewModel) {
        this.viewModel = viewModel;
        // 3 is the same variable id that setVariable accepts.
        notifyPropertyChanged(3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 3) {
            setViewModel((BillingViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the reads below, so a change arriving during this bind marks the
            // binding dirty again.
            dirty = false;
        }
        // The view model may be set as a field after inflating, so it is read on every bind.
        LiveData<String> price = viewModel != null ? viewModel.getPriceLive() : null;
        LiveData<String> description = viewModel != null ? viewModel.getDescriptionLive() : null;
        // Each slot follows the current LiveData; passing null drops the old observer, so a
        // cleared view model stops updates.
        updateLiveDataRegistration(0, price);
        updateLiveDataRegistration(1, description);
        TextViewBindingAdapter.setText(priceText, price != null ? price.getValue() : null);
        TextViewBindingAdapter.setText(descriptionText, description != null ? description.getValue() : null);
    }
}
