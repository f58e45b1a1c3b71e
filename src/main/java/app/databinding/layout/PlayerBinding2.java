package app.databinding.layout;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.player.BillingViewModel;

/**
 * Binding base for a layout bound to a BillingViewModel; holds the views the generated subclass
 * fills in.
 */
public abstract class PlayerBinding2 extends ViewDataBinding {

    public final ConstraintLayout bottomBar;

    public final Guideline guideline11;

    public final TextView mediatorView;

    public final Button nextButton;

    public final TextView playText;

    public final TextView playTextVisible;

    public final TextView viewModelSourceLoadedLiveValue;

    public BillingViewModel viewModel;


    /**
     * mediatorViewVisible is passed to the superclass as its third argument; the remaining views
     * are stored as given.
     */
    public PlayerBinding2(Object component, View view, int mediatorViewVisible, ConstraintLayout bottomBar, Guideline guideline11, TextView mediatorView, Button nextButton, TextView playText, TextView playTextVisible, TextView viewModelSourceLoadedLiveValue) {
        super(component, view, mediatorViewVisible);
        this.bottomBar = bottomBar;
        this.guideline11 = guideline11;
        this.mediatorView = mediatorView;
        this.nextButton = nextButton;
        this.playText = playText;
        this.playTextVisible = playTextVisible;
        this.viewModelSourceLoadedLiveValue = viewModelSourceLoadedLiveValue;
    }


    /**
     * Implementations store the view model and schedule a rebind.
     */
    public abstract void setViewModel(BillingViewModel viewModel);

}
