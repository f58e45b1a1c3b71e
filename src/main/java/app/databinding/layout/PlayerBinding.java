/*
 * Holds typed references to the views of a player screen so callers can reach them without looking
 * each one up by id. It extends the data-binding base class, which receives the binding component,
 * the root view and the local field count. Each view is handed in once through the constructor and
 * kept in a public final field, so the references cannot be swapped afterwards. A PlayerViewModel
 * is attached through the abstract setter and read back through getViewModel.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import app.player.PlayerViewModel;

public abstract class PlayerBinding extends ViewDataBinding {

    /**
     * Arguments arrive in a different order from the field declarations below, so a caller must
     * match them by position in this parameter list. Each one is stored as given, with no null
     * check.
     */
    public PlayerBinding(Object _bindingComponent, View _root, int _localFieldCount, FrameLayout container, TextView artistText, ImageView artworkView, ConstraintLayout rootLayout, TextView positionText, Button exportButton, Button separateButton, ProgressBar progressBar, Guideline guidelineTop, Guideline guidelineBottom, Guideline guidelineStart, Guideline guidelineEnd, Guideline guidelineCenter, Guideline guidelineLeft, Guideline guidelineRight, Guideline guidelineProgress, Guideline guidelineTitle, Guideline guidelineControls, Guideline guidelineFooter, TextView durationText, CoordinatorLayout coordinatorLayout, Button loadButton, ImageButton playPauseButton, ProgressBar loadingBar, ImageButton restartButton, SeekBar seekBar, Button sourceButton, Button vocalsButton, Button backingButton, ImageButton stopButton, TextView titleText) {
        // Java requires this super call to come before any field assignment. The local field count
        // tells ViewDataBinding how many observable fields the subclass tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.artistText = artistText;
        this.artworkView = artworkView;
        this.rootLayout = rootLayout;
        this.positionText = positionText;
        this.exportButton = exportButton;
        this.separateButton = separateButton;
        this.progressBar = progressBar;
        this.guidelineTop = guidelineTop;
        this.guidelineBottom = guidelineBottom;
        this.guidelineStart = guidelineStart;
        this.guidelineEnd = guidelineEnd;
        this.guidelineCenter = guidelineCenter;
        this.guidelineLeft = guidelineLeft;
        this.guidelineRight = guidelineRight;
        this.guidelineProgress = guidelineProgress;
        this.guidelineTitle = guidelineTitle;
        this.guidelineControls = guidelineControls;
        this.guidelineFooter = guidelineFooter;
        this.durationText = durationText;
        this.coordinatorLayout = coordinatorLayout;
        this.loadButton = loadButton;
        this.playPauseButton = playPauseButton;
        this.loadingBar = loadingBar;
        this.restartButton = restartButton;
        this.seekBar = seekBar;
        this.sourceButton = sourceButton;
        this.vocalsButton = vocalsButton;
        this.backingButton = backingButton;
        this.stopButton = stopButton;
        this.titleText = titleText;
    }

    /**
     * Left non-final so the subclass can keep the model given to setViewModel; it stays
     * null until a model is set.
     */
    protected PlayerViewModel viewModel;

    /**
     * Every view field is public and final, so callers read the view directly and only the
     * constructor can set it.
     */
    public final ConstraintLayout rootLayout;

    /**
     * Implementations should store the model in viewModel, which getViewModel reads.
     */
    public abstract void setViewModel(PlayerViewModel viewModel);

    /**
     * Returns whatever the subclass stored, and null before any setViewModel call.
     */
    public PlayerViewModel getViewModel() {
        return viewModel;
    }


    public final Button loadButton;

    public final Button vocalsButton;

    public final ImageButton restartButton;

    public final FrameLayout container;

    /**
     * The eleven Guideline fields, from here through guidelineFooter, are held the same way as the
     * visible widgets.
     */
    public final Guideline guidelineTop;

    public final Guideline guidelineBottom;

    public final Guideline guidelineStart;

    public final Guideline guidelineEnd;

    public final Guideline guidelineCenter;

    public final Guideline guidelineLeft;

    public final Guideline guidelineRight;

    public final Guideline guidelineProgress;

    public final Guideline guidelineTitle;

    public final Guideline guidelineControls;

    public final Guideline guidelineFooter;

    public final ImageView artworkView;

    /**
     * loadingBar and progressBar are separate fields, so updating one has no effect on the other.
     */
    public final ProgressBar loadingBar;

    public final TextView positionText;

    public final TextView durationText;

    /**
     * stopButton, restartButton and playPauseButton are ImageButtons, while the other buttons are
     * plain Buttons.
     */
    public final ImageButton stopButton;

    public final Button backingButton;

    public final CoordinatorLayout coordinatorLayout;

    public final TextView titleText;

    public final TextView artistText;

    public final Button sourceButton;

    public final ImageButton playPauseButton;

    public final Button exportButton;

    public final Button separateButton;

    public final ProgressBar progressBar;

    /**
     * The SeekBar is stored like the other views, and nothing here wires it to positionText or
     * durationText.
     */
    public final SeekBar seekBar;
}
