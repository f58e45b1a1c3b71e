package app.databinding.handler;

import android.view.View;

/**
 * Click listener that hands its source id back to the binding that created it.
 */
public final class ClickHandler implements View.OnClickListener {

    /**
     * One listener can serve several views; sourceId tells the binding which one was clicked.
     */
    public interface Listener {
        void handleClick(int sourceId, View view);
    }

    private final Listener listener;
    private final int sourceId;

    public ClickHandler(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.handleClick(sourceId, view);
    }
}
