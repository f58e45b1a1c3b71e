/*
 * Holds the purchase screen's views and its BillingViewModel for a binding subclass to fill;
 * PurchaseFragmentBindingImpl, shown here, passes the views from its mapped bindings array and
 * implements setViewModel.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.player.BillingViewModel;

public abstract class PurchaseFragmentBinding extends ViewDataBinding {

    public final ConstraintLayout rootLayout;

    public final Guideline guideline11;

    public final TextView titleText;

    public final Button purchaseButton;

    public final TextView priceText;

    public final TextView descriptionText;

    public final TextView noteText;

    /**
     * Read by the subclass on every bind to fetch the price and description LiveData; while it is
     * null both texts get no value.
     */
    public BillingViewModel viewModel;


    /**
     * localFieldCount is passed to the superclass as its third argument; the remaining views
     * are stored as given.
     */
    public PurchaseFragmentBinding(Object component, View view, int localFieldCount, ConstraintLayout rootLayout, Guideline guideline11, TextView titleText, Button purchaseButton, TextView priceText, TextView descriptionText, TextView noteText) {
        // PurchaseFragmentBindingImpl passes 2 here, one slot each for the observed price and
        // description.
        super(component, view, localFieldCount);
        this.rootLayout = rootLayout;
        this.guideline11 = guideline11;
        this.titleText = titleText;
        this.purchaseButton = purchaseButton;
        this.priceText = priceText;
        this.descriptionText = descriptionText;
        this.noteText = noteText;
    }


    public abstract void setViewModel(BillingViewModel viewModel);

}
