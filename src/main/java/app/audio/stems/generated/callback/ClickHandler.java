package app.audio.stems.generated.callback;

import android.view.View;

/**
 * Click listener that hands its source id back to the player binding.
 */
public final class ClickHandler implements View.OnClickListener {

    /**
     * One callback can serve several views, since the id passed at construction tells them apart.
     */
    public interface OnClickCallback {
        void handleAction(int sourceId, View view);
    }

    private final OnClickCallback callback;
    private final int sourceId;

    public ClickHandler(OnClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.handleAction(sourceId, view);
    }
}
