package app.main.core.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import app.player.PlayerViewModel;

/**
 * Binding base for the settings layout: its reset button and the view model it is shown for.
 */
public abstract class SettingBinding extends ViewDataBinding {

    public final Button resetButton;

    public PlayerViewModel viewModel;

    /**
     * localFieldCount goes to ViewDataBinding; SettingFragmentBindingImpl passes 0.
     */
    protected SettingBinding(Object component, View root, int localFieldCount, Button resetButton) {
        super(component, root, localFieldCount);
        this.resetButton = resetButton;
    }
}
