/*
 * Binds the settings layout, which has only a reset button mapped into slot 1 and no observed
 * values, so a bind has nothing pending and nothing to write.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;

import app.main.core.databinding.SettingBinding;

import com.obvoria.obvoria.R;

/**
 * Binding of fragment_setting; its views carry no expressions, so a bind has nothing to update.
 */
public class SettingFragmentBindingImpl extends SettingBinding {

    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // resetButton is read from slot 1; slot 0 of the two-slot array is the root.
        sViewsWithIds.put(R.id.resetButton, 1);
    }

    public SettingFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private SettingFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (Button) bindings[1]);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    }

    @Override
    public void invalidateAll() {
        // requestRebind only schedules executeBindings, which writes nothing.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is rejected, so SettingBinding.viewModel is never set through
        // setVariable.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so there is nothing to rebind.
        return false;
    }
}
