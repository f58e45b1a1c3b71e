package app.databinding.handler;

import android.widget.RadioGroup;

/**
 * Radio group listener that hands its source id back to the binding that created it; the toggles'
 * own two-way bindings write the choice, so a binding need not act on it.
 */
public final class CheckedChangeHandler implements RadioGroup.OnCheckedChangeListener {

    public interface Listener {
        /**
         * The default does nothing, so a binding overrides it only when it must react.
         */
        default void handleCheckedChanged(int sourceId, RadioGroup group, int checkedId) {
        }
    }

    private final Listener listener;
    private final int sourceId;

    public CheckedChangeHandler(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Passes the id given at construction, so one listener can tell several groups apart.
        listener.handleCheckedChanged(sourceId, group, checkedId);
    }
}
