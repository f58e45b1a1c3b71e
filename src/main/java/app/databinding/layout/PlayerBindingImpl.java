/*
 * Binds a music player screen's views to a PlayerViewModel and sends user actions back to it. Each
 * of fourteen observed slots (thirteen LiveData fields plus the view model itself) sets its own
 * bit in dirtyFlags when it changes. executeBindings then takes and clears those bits, reads only
 * the affected values and writes them into the views. Clicks go the other way through seven
 * ClickHandler listeners, whose source ids handleAction turns into view model calls, and
 * seekBarListener writes the seek bar position back and seeks the current player. The constructor
 * maps the views, sets the full-bind bit 0x8000 and requests the first rebind; setViewModel swaps
 * the model and marks 0x80.
 */
package app.databinding.layout;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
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
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.SeekBarBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.ViewModelKt;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import app.audio.stems.generated.callback.ClickHandler;
import app.player.PlaybackController;
import app.player.PlayerUtils;
import app.player.PlayerViewModel;
import app.player.SeparateStemsCoroutine;

import com.obvoria.obvoria.R;

import java.io.File;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Acts as the callback for every ClickHandler it creates, so all button clicks arrive in
 * handleAction, identified only by the integer source id each handler was built with.
 */
public class PlayerBindingImpl extends PlayerBinding implements ClickHandler.OnClickCallback {

    /**
     * Maps view ids that have no binding expressions to their fixed index in the bindings array
     * that mapBindings fills: indices 18 to 30, covering the layout container, the guidelines and
     * the ad container.
     */
    public static final SparseIntArray sIdsToViews;
    /**
     * Each listener below is a ClickHandler carrying a source id from 1 to 7, assigned in the
     * constructor; handleAction's switch must keep the same numbering or a button will trigger
     * another button's action.
     */
    public final View.OnClickListener vocalsClickListener;
    public final View.OnClickListener sourceClickListener;
    public final View.OnClickListener restartClickListener;
    public final View.OnClickListener stopClickListener;
    public final View.OnClickListener playPauseClickListener;
    public final View.OnClickListener separateClickListener;
    public final View.OnClickListener backingClickListener;

    // Two-way binding for the seek bar: pushes the user's position to the player
    public InverseBindingListener seekBarListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Fires for every progress change, including changes made by executeBindings itself.
            // Comparing against viewModel.position below filters out those echoes, because
            // executeBindings only sets progress to the current position.
            int progress = seekBar.getProgress();
            PlayerViewModel viewModel = PlayerBindingImpl.this.viewModel;
            if (viewModel != null && progress != viewModel.position) {
                // skipNextSeek swallows exactly one user-driven change and then resets, so the
                // following change is applied normally.
                if (viewModel.skipNextSeek) {
                    viewModel.skipNextSeek = false;
                } else {
                    // Position is stored before the loaded check, so the view model tracks the bar
                    // even when no seek reaches the player.
                    viewModel.position = progress;
                    PlaybackController stemManager = viewModel.stemManager;
                    Map<Integer, Boolean> loadedStems = stemManager.getLoaded().getValue();
                    Boolean stemLoaded;
                    if (loadedStems != null) {
                        stemLoaded = loadedStems.get(stemManager.currentIndex());
                    } else {
                        stemLoaded = null;
                    }
                    // Seeking happens only when the active stem's entry is true; a missing map or
                    // entry means the stem is not loaded.
                    if (Boolean.TRUE.equals(stemLoaded)) {
                        stemManager.currentPlayer.seekTo(progress);
                    }
                }
            }
        }
    };
    /**
     * Starts with every bit set; the constructor replaces this with only the full-bind bit before
     * the first bind runs.
     */
    public long dirtyFlags = -1L;

    public PlayerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 31-slot array, indices 0 to 30, from the layout tags and
        // sIdsToViews; the private constructor then casts each index to its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 31, null, sIdsToViews));
    }

    private PlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Fourteen is the number of observable slots, local field ids 0 to 13, that onFieldChange
        // dispatches; each array index must match the view type cast here, or a ClassCastException
        // is thrown at inflation.
        super(bindingComponent, root, 14, ((FrameLayout) bindings[30]), ((TextView) bindings[15]), ((ImageView) bindings[16]), ((ConstraintLayout) bindings[18]), ((TextView) bindings[5]), ((Button) bindings[11]), ((Button) bindings[8]), ((ProgressBar) bindings[10]), ((Guideline) bindings[29]), ((Guideline) bindings[19]), ((Guideline) bindings[20]), ((Guideline) bindings[21]), ((Guideline) bindings[22]), ((Guideline) bindings[23]), ((Guideline) bindings[24]), ((Guideline) bindings[25]), ((Guideline) bindings[28]), ((Guideline) bindings[27]), ((Guideline) bindings[26]), ((TextView) bindings[4]), ((CoordinatorLayout) bindings[0]), ((Button) bindings[7]), ((ImageButton) bindings[13]), ((ProgressBar) bindings[9]), ((ImageButton) bindings[17]), ((SeekBar) bindings[6]), ((Button) bindings[1]), ((Button) bindings[2]), ((Button) bindings[3]), ((ImageButton) bindings[14]), ((TextView) bindings[12]));
        // Clears the tags that mapBindings used to locate the bound views, so those tags do not
        // stay on the views after binding.
        this.artistText.setTag(null);
        this.artworkView.setTag(null);
        this.positionText.setTag(null);
        this.exportButton.setTag(null);
        this.separateButton.setTag(null);
        this.progressBar.setTag(null);
        this.durationText.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.loadButton.setTag(null);
        this.playPauseButton.setTag(null);
        this.loadingBar.setTag(null);
        this.restartButton.setTag(null);
        this.seekBar.setTag(null);
        this.sourceButton.setTag(null);
        this.vocalsButton.setTag(null);
        this.backingButton.setTag(null);
        this.stopButton.setTag(null);
        this.titleText.setTag(null);
        // Tags the root with this binding, so the binding can later be recovered from the root
        // view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Source ids 1 to 3 select stems 0 to 2, id 4 starts separation, 5 toggles play and pause,
        // 6 stops and 7 restarts; handleAction decodes them in that order.
        this.vocalsClickListener = new ClickHandler(this, 2);
        this.sourceClickListener = new ClickHandler(this, 1);
        this.restartClickListener = new ClickHandler(this, 7);
        this.stopClickListener = new ClickHandler(this, 6);
        this.playPauseClickListener = new ClickHandler(this, 5);
        this.separateClickListener = new ClickHandler(this, 4);
        this.backingClickListener = new ClickHandler(this, 3);
        // 0x8000 is included in every mask tested in executeBindings, so the first pass writes
        // every view and attaches every listener.
        synchronized(this) {
            this.dirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    static {
        // The static block runs when the class is initialised, before any instance exists, so
        // sIdsToViews is filled before the first constructor call reads it.
        sIdsToViews = new SparseIntArray();
        sIdsToViews.put(R.id.constraintLayout, 18);
        sIdsToViews.put(R.id.guideline2, 19);
        sIdsToViews.put(R.id.guideline3, 20);
        sIdsToViews.put(R.id.guideline4, 21);
        sIdsToViews.put(R.id.guideline5, 22);
        sIdsToViews.put(R.id.guideline6, 23);
        sIdsToViews.put(R.id.guideline7, 24);
        sIdsToViews.put(R.id.guideline8, 25);
        sIdsToViews.put(R.id.guideline_middle, 26);
        sIdsToViews.put(R.id.guideline_artist, 27);
        sIdsToViews.put(R.id.guideline9, 28);
        sIdsToViews.put(R.id.guideline10, 29);
        sIdsToViews.put(R.id.adView_container, 30);
    }


    @Override
    public void setViewModel(PlayerViewModel Variable) {
        // Slot 7 observes the view model itself; its field changes set 0x80 or, for position,
        // 0x4000.
        updateRegistration(7, Variable);
        // Registration happens before the field is assigned; the 0x80 bit then makes every
        // LiveData block in executeBindings re-read from the new model, unregistering the old
        // model's LiveData if the new one is null.
        this.viewModel = Variable;
        synchronized(this) {
            dirtyFlags |= 0x80L;
        }
        // Notifies observers of this binding's own property 3, the id setVariable also accepts,
        // and then schedules executeBindings.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        // Replaces rather than adds to the pending bits, but because 0x8000 is in every mask the
        // next pass still refreshes every view and listener.
        synchronized(this) {
            dirtyFlags = 0x8000L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 3 is the view model's property id, as setViewModel notifies it
        if (variableId == 3) {
            // The cast throws ClassCastException if the caller passes a non-PlayerViewModel object
            // under id 3.
            setViewModel((PlayerViewModel) variable);
            return true;
        }
        // Any other variable id is reported as unknown and nothing changes.
        return false;
    }


    @Override
    public final void handleAction(int sourceId, View callbackArg_0) {
        // Every case does nothing when no view model is set yet, so clicks before setViewModel are
        // silently ignored.
        boolean variableSet = false;
        switch(sourceId) {
            case 1: {
                PlayerViewModel viewModelVar = viewModel;
                variableSet = viewModelVar != null;
                if (variableSet) {
                    // Ids 1, 2 and 3 come from the source, vocals and backing buttons and select
                    // stems 0, 1 and 2; the text colour rules in executeBindings use the same 0 to
                    // 2 numbering for stemStateLive.
                    viewModelVar.selectStem(0);
                }
                break;
            }
            case 2: {
                PlayerViewModel viewModelVar = this.viewModel;
                variableSet = viewModelVar != null;
                if (variableSet) {
                    viewModelVar.selectStem(1);
                }
                break;
            }
            case 3: {
                PlayerViewModel viewModelVar = this.viewModel;
                variableSet = (null != viewModelVar);
                if (variableSet) {
                    viewModelVar.selectStem(2);
                }
                break;
            }
            case 4: {
                PlayerViewModel viewModelVar = this.viewModel;
                variableSet = (null != viewModelVar);
                if (variableSet) {
                    // Separation requires a file named Source.wav in the app's external files
                    // directory; without it the user gets the sourceNotLoaded message and no
                    // coroutine starts.
                    if (!new File(viewModelVar.application.getExternalFilesDir(null), "Source.wav").exists()) {
                        String message = viewModelVar.application.getString(R.string.sourceNotLoaded);
                        viewModelVar.errorMessage = message;
                        viewModelVar.showError();
                        break;
                    }
                    // Throws if hasStemsProvider returns null, since the value is unboxed.
                    if (viewModelVar.hasStemsProvider.invoke()) {
                        String message = viewModelVar.application.getString(R.string.stemsAlreadyAvailable);
                        viewModelVar.errorMessage = message;
                        viewModelVar.showError();
                        break;
                    }
                    // The work runs in the view model's scope, so it is cancelled when that view
                    // model is cleared; this handler returns at once without waiting for it.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModelVar), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SeparateStemsCoroutine(viewModelVar, null));
                }
                break;
            }
            case 5: {
                PlayerViewModel viewModel = this.viewModel;
                variableSet = (null != viewModel);
                if (variableSet) {
                    PlaybackController stemManager = viewModel.stemManager;
                    boolean isPlaying = stemManager.getPlayers().get(stemManager.currentIndex()).isPlaying();
                    // Playback state is taken from the active stem's player, while the pause and
                    // start calls act on currentPlayer.
                    if (isPlaying) {
                        if (stemManager.currentPlayer.isPlaying()) {
                            // The position is saved before pausing, so currentPosition reflects
                            // where playback stopped rather than a value read after the pause.
                            stemManager.savedPosition = stemManager.currentPosition();
                            stemManager.currentPlayer.pause();
                        }
                        // playing is set to false even if currentPlayer was already stopped, so
                        // the button state follows the active stem's player.
                        viewModel.playing.setValue(false);
                    } else {
                        // Starting plays currentPlayer from its existing position; this branch
                        // does not read savedPosition.
                        viewModel.stemManager.currentPlayer.start();
                        viewModel.playing.setValue(true);
                    }
                }
                break;
            }
            case 6: {
                PlayerViewModel viewModel = this.viewModel;
                variableSet = (null != viewModel);
                if (variableSet) {
                    // Stems are stopped before the position is reset, and playing is cleared
                    // so the button shows play.
                    viewModel.stemManager.resetCurrent();
                    viewModel.stemManager.restartCurrent();
                    viewModel.playing.setValue(false);
                }
                break;
            }
            case 7: {
                PlayerViewModel viewModel = this.viewModel;
                variableSet = (null != viewModel);
                if (variableSet) {
                    // Restart leaves playing untouched, so a playing track keeps playing from the
                    // start and a paused one stays paused.
                    viewModel.stemManager.restartCurrent();
                }
                break;
            }
        }
    }


    /**
     * Executes pending data binding.
     */
    @Override
    public void executeBindings() {
        long dirtyFlagsLocal;
        // The bits are copied and cleared under the lock, so a change that arrives during this
        // pass sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlagsLocal = dirtyFlags;
            dirtyFlags = 0;
        }
        // The model is read once so the whole pass uses one consistent instance; when it is null
        // every value keeps its default of false, 0 or null.
        PlayerViewModel viewModel = this.viewModel;
        Boolean separatingLiveValue = null;
        boolean notSeparating = false;
        int position = 0;
        boolean sourceLoadedLiveValue = false;
        int spinnerVisibilityLiveVisibility = 0;
        boolean buttonsEnabled = false;
        boolean backingLoadedLiveValue = false;
        ColorStateList replayButtonTextColor = null;
        String artistLiveValue = null;
        int progressVisibilityLiveValue = 0;
        Drawable playPauseDrawable = null;
        byte[] artworkLiveValue = null;
        int durationLiveValue = 0;
        String titleLiveValue = null;
        boolean vocalLoadedLiveValue = false;
        int separationProgressLiveValue = 0;
        LiveData<Boolean> separatingLive = null;
        ColorStateList forwardButtonTextColor = null;
        ColorStateList rewindButtonTextColor = null;
        // Bits 0x1 to 0x2000 mark individual LiveData fields (local ids 0 to 13), 0x4000 marks
        // position changing and 0x8000 is the initial full-bind bit, so any of the low 16 bits
        // means some view must update.
        if ((dirtyFlagsLocal & 0xffffL) != 0) {
            // Each mask pairs one LiveData bit with 0x80 (the view model itself replaced) and
            // 0x8000 (first bind); for example 0x8081 is backingLoaded plus those two.
            if ((dirtyFlagsLocal & 0x8081L) != 0) {
                // Each block re-registers its slot even when the LiveData reference has not
                // changed, so switching view models moves the observer to the new model's
                // LiveData.
                LiveData<Boolean> backingLoadedLive = null;
                if (viewModel != null) {
                    // read viewModel.isBackingLoaded
                    backingLoadedLive = viewModel.isBackingLoaded;
                }
                // updateLiveDataRegistration with null drops any previous observer in that slot,
                // so a null model leaves nothing observed.
                updateLiveDataRegistration(0, backingLoadedLive);
                // safeUnbox turns a null LiveData or a null value into false, so an unset
                // backingLoaded disables the backing button.
                backingLoadedLiveValue = ViewDataBinding.safeUnbox(backingLoadedLive != null ? backingLoadedLive.getValue() : null);
            }
            if ((dirtyFlagsLocal & 0x8082L) != 0) {
                LiveData<Integer> durationLive = null;
                if (viewModel != null) {
                    // read viewModel.stemManager.duration
                    durationLive = viewModel.stemManager.getDuration();
                }
                updateLiveDataRegistration(1, durationLive);
                // A null duration becomes 0, which later sets both the duration text and the seek
                // bar maximum to zero.
                durationLiveValue = ViewDataBinding.safeUnbox(durationLive != null ? durationLive.getValue() : null);
            }
            if ((dirtyFlagsLocal & 0x8084L) != 0) {
                LiveData<Boolean> vocalLoadedLive = null;
                if (viewModel != null) {
                    // read viewModel.isVocalLoaded
                    vocalLoadedLive = viewModel.isVocalLoaded;
                }
                updateLiveDataRegistration(2, vocalLoadedLive);
                vocalLoadedLiveValue = ViewDataBinding.safeUnbox(vocalLoadedLive != null ? vocalLoadedLive.getValue() : null);
            }
            // Position is a plain field, not LiveData, so it has no registration of its own; it is
            // refreshed through slot 7, whose field id 1 sets 0x4000.
            if ((dirtyFlagsLocal & 0xc080L) != 0) {
                if (viewModel != null) {
                    // read viewModel.position
                    position = viewModel.position;
                }
            }
            if ((dirtyFlagsLocal & 0x8088L) != 0) {
                LiveData<Integer> separationProgressLive = null;
                if (viewModel != null) {
                    // read viewModel.separationProgressLive
                    separationProgressLive = viewModel.separationProgressLive;
                }
                updateLiveDataRegistration(3, separationProgressLive);
                separationProgressLiveValue = ViewDataBinding.safeUnbox(separationProgressLive != null ? separationProgressLive.getValue() : null);
            }
            // The mask includes the separating bit 0x100 as well as 0x10, so a change in
            // separating alone still re-reads sourceLoaded, which separateEnabled needs further
            // down.
            if ((dirtyFlagsLocal & 0x8190L) != 0) {
                LiveData<Boolean> sourceLoadedLive = null;
                if (viewModel != null) {
                    // read viewModel.isSourceLoaded
                    sourceLoadedLive = viewModel.isSourceLoaded;
                }
                updateLiveDataRegistration(4, sourceLoadedLive);
                sourceLoadedLiveValue = ViewDataBinding.safeUnbox(sourceLoadedLive != null ? sourceLoadedLive.getValue() : null);
                // The 0x20000 and 0x10000 bits only live in the local copy; 0x20000 forces the
                // separating value to be read below so the separate button's enabled state can be
                // combined with it.
                if (sourceLoadedLiveValue) {
                    dirtyFlagsLocal |= 0x20000L;
                } else {
                    dirtyFlagsLocal |= 0x10000L;
                }
            }
            if ((dirtyFlagsLocal & 0x80a0L) != 0) {
                LiveData<byte[]> artworkLive = null;
                if (viewModel != null) {
                    // read viewModel.artworkLive
                    artworkLive = viewModel.artworkLive;
                }
                updateLiveDataRegistration(5, artworkLive);
                // Artwork stays null when the LiveData or its value is absent, and
                // PlayerUtils.setArtwork receives that null.
                if (artworkLive != null) {
                    // read viewModel.artworkLive.getValue()
                    artworkLiveValue = artworkLive.getValue();
                }
            }
            if ((dirtyFlagsLocal & 0x80c0L) != 0) {
                LiveData<Integer> spinnerVisibilityLive = null;
                if (viewModel != null) {
                    // read viewModel.spinnerVisibilityLive
                    spinnerVisibilityLive = viewModel.spinnerVisibilityLive;
                }
                updateLiveDataRegistration(6, spinnerVisibilityLive);
                // A null visibility unboxes to 0, which is View.VISIBLE, so the loading spinner
                // shows when no value is set.
                spinnerVisibilityLiveVisibility = ViewDataBinding.safeUnbox(spinnerVisibilityLive != null ? spinnerVisibilityLive.getValue() : null);
            }
            if ((dirtyFlagsLocal & 0x8180L) != 0) {
                if (viewModel != null) {
                    // read viewModel.separatingLive
                    separatingLive = viewModel.separatingLive;
                }
                // Slot 8 is registered here and again in the 0x20000 block; registering the same
                // LiveData twice in one pass leaves a single observer for the slot.
                updateLiveDataRegistration(8, separatingLive);
                if (separatingLive != null) {
                    // read viewModel.separatingLive.getValue()
                    separatingLiveValue = separatingLive.getValue();
                }
                // The separating flag is inverted here, so the buttons are enabled while
                // separatingLive is false or null.
                notSeparating = !ViewDataBinding.safeUnbox(separatingLiveValue);
                // buttonsEnabled equals notSeparating; the export and load buttons are disabled
                // only while separating is true.
                buttonsEnabled = ViewDataBinding.safeUnbox(notSeparating);
            }
            if ((dirtyFlagsLocal & 0x8280L) != 0) {
                LiveData<String> titleLive = null;
                if (viewModel != null) {
                    // read viewModel.titleLive
                    titleLive = viewModel.titleLive;
                }
                updateLiveDataRegistration(9, titleLive);
                if (titleLive != null) {
                    // read viewModel.titleLive.getValue()
                    titleLiveValue = titleLive.getValue();
                }
            }
            if ((dirtyFlagsLocal & 0x8480L) != 0) {
                LiveData<Boolean> playingLive = null;
                if (viewModel != null) {
                    // read viewModel.playingLive
                    playingLive = viewModel.playingLive;
                }
                updateLiveDataRegistration(10, playingLive);
                // A null or false playingLive counts as not playing and shows the play icon;
                // true shows the pause icon.
                boolean notPlaying = !ViewDataBinding.safeUnbox(playingLive != null ? playingLive.getValue() : null);
                if (notPlaying) {
                    dirtyFlagsLocal |= 0x2000000L;
                } else {
                    dirtyFlagsLocal |= 0x1000000L;
                }
                // The play icon appears both before playing is known and when it is false; only a
                // true value switches to pause.
                playPauseDrawable = AppCompatResources.getDrawable(playPauseButton.getContext(), notPlaying ? R.drawable.ic_baseline_play_arrow_24 : R.drawable.ic_baseline_pause_24);
            }
            if ((dirtyFlagsLocal & 0x8880L) != 0) {
                LiveData<Integer> stemStateLive = null;
                if (viewModel != null) {
                    // read viewModel.stemStateLive
                    stemStateLive = viewModel.stemStateLive;
                }
                updateLiveDataRegistration(11, stemStateLive);
                // stemStateLive picks the highlighted stem button. For example, a value of 1 gives
                // the vocals button the selected colour and the source and backing buttons the
                // plain colour. A null value unboxes to 0 and highlights the source button, and
                // any value outside 0 to 2 highlights none.
                int stemStateLiveState = ViewDataBinding.safeUnbox(stemStateLive != null ? stemStateLive.getValue() : null);
                boolean stemStateLiveStateRewind = (stemStateLiveState == 0);
                boolean stemStateLiveStateForward = (stemStateLiveState == 1);
                boolean stemStateLiveStateComplete = (stemStateLiveState == 2);
                if (stemStateLiveStateRewind) {
                    dirtyFlagsLocal |= 0x800000L;
                } else {
                    dirtyFlagsLocal |= 0x400000L;
                }
                if (stemStateLiveStateForward) {
                    dirtyFlagsLocal |= 0x200000L;
                } else {
                    dirtyFlagsLocal |= 0x100000L;
                }
                if (stemStateLiveStateComplete) {
                    dirtyFlagsLocal |= 0x80000L;
                } else {
                    dirtyFlagsLocal |= 0x40000L;
                }
                rewindButtonTextColor = (stemStateLiveStateRewind) ? AppCompatResources.getColorStateList(sourceButton.getContext(), R.color.button_text_selected) : AppCompatResources.getColorStateList(sourceButton.getContext(), R.color.button_text);
                forwardButtonTextColor = (stemStateLiveStateForward) ? AppCompatResources.getColorStateList(vocalsButton.getContext(), R.color.button_text_selected) : AppCompatResources.getColorStateList(vocalsButton.getContext(), R.color.button_text);
                replayButtonTextColor = AppCompatResources.getColorStateList(backingButton.getContext(), stemStateLiveStateComplete ? R.color.button_text_selected : R.color.button_text);
            }
            if ((dirtyFlagsLocal & 0x9080L) != 0) {
                LiveData<Integer> progressVisibilityLive = null;
                if (viewModel != null) {
                    // read viewModel.progressVisibilityLive
                    progressVisibilityLive = viewModel.progressVisibilityLive;
                }
                updateLiveDataRegistration(12, progressVisibilityLive);
                // As with the spinner, a null value unboxes to 0 and makes the separation progress
                // bar visible.
                progressVisibilityLiveValue = ViewDataBinding.safeUnbox(progressVisibilityLive != null ? progressVisibilityLive.getValue() : null);
            }
            if ((dirtyFlagsLocal & 0xa080L) != 0) {
                LiveData<String> artistLive = null;
                if (viewModel != null) {
                    // read viewModel.artistLive
                    artistLive = viewModel.artistLive;
                }
                updateLiveDataRegistration(13, artistLive);
                if (artistLive != null) {
                    // read viewModel.artistLive.getValue()
                    artistLiveValue = artistLive.getValue();
                }
            }
        }
        // Reached when sourceLoadedLive is true, so the separating value is current even if only
        // sourceLoadedLive changed this pass.
        if ((dirtyFlagsLocal & 0x20000L) != 0) {
            if (viewModel != null) {
                // read viewModel.separatingLive
                separatingLive = viewModel.separatingLive;
            }
            updateLiveDataRegistration(8, separatingLive);
            notSeparating = !ViewDataBinding.safeUnbox(separatingLive != null ? separatingLive.getValue() : separatingLiveValue);
        }
        // The separate button is enabled only when sourceLoadedLive is true and separatingLive
        // is not true.
        boolean separateEnabled = (dirtyFlagsLocal & 0x8190L) != 0 && sourceLoadedLiveValue && notSeparating;
        if ((dirtyFlagsLocal & 0xa080L) != 0) {
            // Each write below is guarded by the same mask that read its value, so views whose
            // data did not change keep their current state.
            TextViewBindingAdapter.setText(this.artistText, artistLiveValue);
        }
        if ((dirtyFlagsLocal & 0x80a0L) != 0) {
            PlayerUtils.setArtwork(this.artworkView, artworkLiveValue);
        }
        if ((dirtyFlagsLocal & 0xc080L) != 0) {
            PlayerUtils.setTime(this.positionText, position);
            // setProgress is skipped when the bar already shows this position. When it does run,
            // the resulting onChange sees progress equal to viewModel.position and does not seek.
            if (position != this.seekBar.getProgress()) {
                this.seekBar.setProgress(position);
            }
        }
        if ((dirtyFlagsLocal & 0x8180L) != 0) {
            // Export and load are disabled while separation runs; this never depends on whether a
            // source is loaded.
            this.exportButton.setEnabled(buttonsEnabled);
            this.loadButton.setEnabled(buttonsEnabled);
        }

        if ((dirtyFlagsLocal & 0x8190L) != 0) {
            this.separateButton.setEnabled(separateEnabled);
        }

        if ((dirtyFlagsLocal & 0x8000L) != 0) {
            // Listeners never change, so they are attached only on a full bind (0x8000), not on
            // every data change.
            this.separateButton.setOnClickListener(separateClickListener);
            this.playPauseButton.setOnClickListener(playPauseClickListener);
            this.restartButton.setOnClickListener(restartClickListener);
            InverseBindingListener seekBarListener = this.seekBarListener;
            if (seekBarListener == null) {
                this.seekBar.setOnSeekBarChangeListener(null);
            } else {
                // Passing null for the start, stop and progress callbacks leaves seekBarListener
                // as the only hook, called when progress changes.
                SeekBarBindingAdapter.setOnSeekBarChangeListener(this.seekBar, null, null, null, seekBarListener);
            }
            this.sourceButton.setOnClickListener(sourceClickListener);
            this.vocalsButton.setOnClickListener(vocalsClickListener);
            this.backingButton.setOnClickListener(backingClickListener);
            this.stopButton.setOnClickListener(stopClickListener);
        }
        if ((dirtyFlagsLocal & 0x8088L) != 0) {
            // Progress and visibility of the separation bar come from separate slots, 3 and 12, so
            // each updates without re-reading the other.
            progressBar.setProgress(separationProgressLiveValue);
        }
        if ((dirtyFlagsLocal & 0x9080L) != 0) {
            progressBar.setVisibility(progressVisibilityLiveValue);
        }
        if ((dirtyFlagsLocal & 0x8082L) != 0) {
            PlayerUtils.setTime(this.durationText, durationLiveValue);
            // duration sets both the displayed duration text and the seek bar maximum, so
            // progress values share its units.
            seekBar.setMax(durationLiveValue);
        }
        if ((dirtyFlagsLocal & 0x8090L) != 0) {
            // These four controls depend only on sourceLoaded; the mask leaves out the separating
            // bit, so a change in separating alone does not touch them.
            playPauseButton.setEnabled(sourceLoadedLiveValue);
            restartButton.setEnabled(sourceLoadedLiveValue);
            sourceButton.setEnabled(sourceLoadedLiveValue);
            stopButton.setEnabled(sourceLoadedLiveValue);
        }
        if ((dirtyFlagsLocal & 0x8480L) != 0) {
            this.playPauseButton.setImageDrawable(playPauseDrawable);
        }
        if ((dirtyFlagsLocal & 0x80c0L) != 0) {
            // Controls the loading spinner, a separate view from the separation progress bar,
            // using slot 6's visibility value.
            loadingBar.setVisibility(spinnerVisibilityLiveVisibility);
        }
        if ((dirtyFlagsLocal & 0x8880L) != 0) {
            // Every stem state change re-applies all three colours, so the previous selection is
            // cleared when another stem becomes highlighted.
            this.sourceButton.setTextColor(rewindButtonTextColor);
            this.vocalsButton.setTextColor(forwardButtonTextColor);
            this.backingButton.setTextColor(replayButtonTextColor);
        }
        if ((dirtyFlagsLocal & 0x8084L) != 0) {
            // The vocals and backing buttons are enabled by their own stem's loaded flag, while
            // the source button follows sourceLoaded.
            vocalsButton.setEnabled(vocalLoadedLiveValue);
        }
        if ((dirtyFlagsLocal & 0x8081L) != 0) {
            backingButton.setEnabled(backingLoadedLiveValue);
        }
        if ((dirtyFlagsLocal & 0x8280L) != 0) {
            // A null title reaches TextViewBindingAdapter.setText unchanged, and the adapter
            // decides how that title view shows it.
            TextViewBindingAdapter.setText(this.titleText, titleLiveValue);
        }
    }


    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including the 0x8000 left by the constructor or
        // invalidateAll before the first executeBindings.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change from local slot n to a handler that sets bit 1 << n, so slot 5 sets 0x20
        // and slot 13 sets 0x2000. A true result tells the binding to schedule executeBindings; an
        // unknown slot returns false and schedules nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel$backingLoaded((LiveData<Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModel$duration((LiveData<Integer>) object, fieldId);
            case 2 :
                return onChangeViewModel$vocalLoadedLive((LiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModel$separationProgressLive((LiveData<Integer>) object, fieldId);
            case 4 :
                return onChangeViewModel$sourceLoadedLive((LiveData<Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModel$artworkLive((LiveData<byte[]>) object, fieldId);
            case 6 :
                return onChangeViewModel$spinnerVisibilityLive((LiveData<Integer>) object, fieldId);
            case 7 :
                return onChangeViewModel((PlayerViewModel) object, fieldId);
            case 8 :
                return onChangeViewModel$separatingLive((LiveData<Boolean>) object, fieldId);
            case 9 :
                return onChangeViewModel$titleLive((LiveData<String>) object, fieldId);
            case 10 :
                return onChangeViewModel$playingLive((LiveData<Boolean>) object, fieldId);
            case 11 :
                return onChangeViewModel$stemState((LiveData<Integer>) object, fieldId);
            case 12 :
                return onChangeViewModel$progressVisibilityLive((LiveData<Integer>) object, fieldId);
            case 13 :
                return onChangeViewModel$artistLive((LiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel$backingLoaded(LiveData<Boolean> ViewModelBackingLoaded, int fieldId) {
        // LiveData changes arrive with field id 0; any other id is ignored and returns false,
        // leaving the bits unchanged.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$duration(LiveData<Integer> ViewModelDuration, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$vocalLoadedLive(LiveData<Boolean> ViewModelVocalLoadedLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$separationProgressLive(LiveData<Integer> ViewModelSeparationProgressLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$sourceLoadedLive(LiveData<Boolean> ViewModelSourceLoadedLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                // Bit 0x10 alone triggers both the sourceLoaded-dependent buttons and the separate
                // button, because both masks include it.
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$artworkLive(LiveData<byte[]> ViewModelArtworkLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$spinnerVisibilityLive(LiveData<Integer> ViewModelSpinnerVisibilityLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Field id 0 marks the whole view model dirty (0x80); field id 1 marks only position
     * (0x4000).
     */
    private boolean onChangeViewModel(PlayerViewModel ViewModel, int fieldId) {
        // Field id 0 means the model as a whole changed; adding 0x80 makes every LiveData block
        // re-read, which also covers position through the 0xc080 mask.
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                dirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$separatingLive(LiveData<Boolean> ViewModelSeparatingLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                // Bit 0x100 refreshes export, load and the separate button, because 0x8180 and
                // 0x8190 both include it.
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$titleLive(LiveData<String> ViewModelTitleLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$playingLive(LiveData<Boolean> ViewModelPlayingLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                // Bit 0x400 only reselects the play or pause icon; the enabled state of the play
                // button is governed by sourceLoaded.
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$stemState(LiveData<Integer> ViewModelStemState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                // Bit 0x800 re-applies all three stem button colours from the current
                // stemStateLive value.
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$progressVisibilityLive(LiveData<Integer> ViewModelProgressVisibilityLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel$artistLive(LiveData<String> ViewModelArtistLive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                // Bit 0x2000 is the highest LiveData bit; the 0x4000 position bit and 0x8000
                // full-bind bit come from onChangeViewModel and the constructor instead.
                dirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
}
