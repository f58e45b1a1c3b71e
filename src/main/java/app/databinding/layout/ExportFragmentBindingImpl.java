/*
 * Binds the export screen's views to a player view model and turns user actions there into export
 * work. Setters and observer callbacks set bits in mDirtyFlags and request a rebind;
 * executeBindings then takes and clears those bits under the lock and updates only the views whose
 * inputs changed, re-registering observers as it reads each value. Four inverse listeners copy the
 * toggles' checked states back into the view model, and handleClick routes the share and save
 * buttons, reading mViewModel and mFragment at click time. Listeners are attached only on a full
 * pass, which the constructor starts.
 */
package app.databinding.layout;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.LiveData;

import app.databinding.handler.CheckedChangeHandler;
import app.databinding.handler.ClickHandler;
import app.player.ExportCoroutine;
import app.player.AudioConverter;
import app.player.PlayerUtils;
import app.player.PlayerViewModel;

import com.obvoria.obvoria.R;
import com.obvoria.obvoria.fragment.ExportFragment;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public class ExportFragmentBindingImpl extends ExportFragmentBinding implements ClickHandler.Listener, CheckedChangeHandler.Listener {

    /**
     * Views that have an id but no binding tag, keyed by id to their slot in the bindings array;
     * slots 0 to 12 come from tagged views and 13 to 24 from this table, 25 slots in all.
     */
    public static final SparseIntArray sViewsWithIds;

    static {

        sViewsWithIds = new SparseIntArray();
        // The view with id frameLayout fills slot 13, which the constructor passes on as
        // rootLayout.
        sViewsWithIds.put(R.id.frameLayout, 13);
        sViewsWithIds.put(R.id.guideline2, 14);
        sViewsWithIds.put(R.id.guideline3, 15);
        sViewsWithIds.put(R.id.guideline4, 16);
        sViewsWithIds.put(R.id.guideline5, 17);
        sViewsWithIds.put(R.id.guideline6, 18);
        sViewsWithIds.put(R.id.guideline7, 19);
        sViewsWithIds.put(R.id.guideline8, 20);
        sViewsWithIds.put(R.id.guideline9, 21);
        sViewsWithIds.put(R.id.guideline10, 22);
        sViewsWithIds.put(R.id.guideline_middle, 23);
        sViewsWithIds.put(R.id.guideline_artist, 24);

    }

    /**
     * One bit per input: 0x1 to 0x100 are the nine watched values in slot order, 0x200 the view
     * model, 0x400 the fragment and 0x800 a full refresh. Bits accumulate until executeBindings
     * takes them.
     */
    public long mDirtyFlags = -1L;

    public ExportFragmentBindingImpl(DataBindingComponent bindingComponent, View root) {

        // mapBindings walks the inflated tree once and collects the 25 views into an array indexed
        // by slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, null, sViewsWithIds));

    }

    private ExportFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // 10 is the number of observer slots, 0 to 9, that onFieldChange dispatches on.
        super(bindingComponent, root, 10, (RadioButton) bindings[7], (TextView) bindings[11], (ImageView) bindings[9], (Button) bindings[4],
                (CoordinatorLayout) bindings[0], (ProgressBar) bindings[8], (ConstraintLayout) bindings[13], (Guideline) bindings[22],
                (Guideline) bindings[14], (Guideline) bindings[15], (Guideline) bindings[16], (Guideline) bindings[17], (Guideline) bindings[18],
                (Guideline) bindings[19], (Guideline) bindings[20], (Guideline) bindings[21], (Guideline) bindings[24], (Guideline) bindings[23],
                (RadioButton) bindings[2], (RadioGroup) bindings[1], (RadioGroup) bindings[5], (Button) bindings[12], (TextView) bindings[10],
                (RadioButton) bindings[6], (RadioButton) bindings[3]);

        // The tags mapBindings used to find these views are cleared once the views are found,
        // leaving each view's tag free.
        this.accompanimentToggle.setTag(null);
        this.artistText.setTag(null);
        this.imageView.setTag(null);
        this.saveButton.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.progressBar.setTag(null);
        this.m4aToggle.setTag(null);
        this.formatGroup.setTag(null);
        this.sourceGroup.setTag(null);
        this.shareButton.setTag(null);
        this.titleText.setTag(null);
        this.vocalsToggle.setTag(null);
        this.wavToggle.setTag(null);

        // Storing the binding on the root lets a later lookup from that view return this same
        // binding.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);

        // The click indices, 4 for share and 2 for save, are the cases handleClick switches on; 1
        // and 3 identify the two radio groups' handlers.
        shareButtonandroidOnClick = new ClickHandler(this, 4);
        saveButtonandroidOnClick = new ClickHandler(this, 2);
        formatGrouponCheckedChanged = new CheckedChangeHandler(this, 1);
        sourceGrouponCheckedChanged = new CheckedChangeHandler(this, 3);

        // Replaces the initial -1 with only the full-refresh bit, so the first pass reads every
        // value and attaches the listeners.
        synchronized (this) {

            mDirtyFlags = 2048L;

        }

        requestRebind();

    }

    @Override

    public void setViewModel(PlayerViewModel viewModel) {

        // Slot 9 watches the view model object itself; a change it reports reaches
        // onChangeViewModel and sets 0x200 again.
        updateRegistration(9, viewModel);

        this.mViewModel = viewModel;

        synchronized (this) {

            // Bit 0x200 is part of every value mask, so a new view model makes the next pass
            // re-read all nine values from it and move their observers over.
            mDirtyFlags |= 0x200L;

        }

        notifyPropertyChanged(3);

        super.requestRebind();

    }

    @Override

    public void setFragment(ExportFragment fragment) {

        this.mFragment = fragment;

        synchronized (this) {

            // Bit 0x400 lies outside the 0xbff mask in executeBindings, so assigning the fragment
            // updates no view; handleClick reads mFragment only when save is pressed.
            mDirtyFlags |= 0x400L;

        }

        notifyPropertyChanged(2);

        super.requestRebind();

    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x800 is included in every check in executeBindings, so the next pass re-reads all
            // values and re-attaches every listener.
            mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 2 is the fragment's property id and 3 the view model's, as their setters notify them
        if (variableId == 2) {
            setFragment((ExportFragment) variable);
        } else if (variableId == 3) {
            setViewModel((PlayerViewModel) variable);
        } else {
            // Unknown ids return false so the caller knows this binding has no such variable.
            return false;
        }
        return true;
    }

    /**
     * Each of the onChange methods below reacts only to fieldId 0, a whole-value change, and marks
     * just its own bit for the next executeBindings().
     */
    private boolean onChangeViewModelSeparatingLive(LiveData<Boolean> viewModelSeparatingLive, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                mDirtyFlags |= 0x1L;

            }

            return true;

        }

        return false;

    }

    private boolean onChangeViewModelM4aSelected(ObservableBoolean viewModelM4aSelected, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                mDirtyFlags |= 0x2L;

            }

            return true;

        }

        return false;

    }

    private boolean onChangeViewModelTitleLive(LiveData<String> viewModelTitleLive, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                mDirtyFlags |= 0x4L;

            }

            return true;

        }

        return false;

    }

    private boolean onChangeViewModelBackingSelected(ObservableBoolean viewModelBackingSelected, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                mDirtyFlags |= 0x8L;

            }

            return true;

        }

        return false;

    }

    private boolean onChangeViewModelArtworkLive(LiveData<byte[]> viewModelArtworkLive, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                mDirtyFlags |= 0x10L;

            }

            return true;

        }

        return false;

    }

    private boolean onChangeViewModelWavSelected(ObservableBoolean viewModelWavSelected, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                mDirtyFlags |= 0x20L;

            }

            return true;

        }

        return false;

    }

    private boolean onChangeViewModelSpinnerVisibilityLive(LiveData<Integer> viewModelSpinnerVisibilityLive, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                mDirtyFlags |= 0x40L;

            }

            return true;

        }

        return false;

    }

    private boolean onChangeViewModelVocalsSelected(ObservableBoolean viewModelVocalsSelected, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                mDirtyFlags |= 0x80L;

            }

            return true;

        }

        return false;

    }

    private boolean onChangeViewModelArtistLive(LiveData<String> viewModelArtistLive, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                mDirtyFlags |= 0x100L;

            }

            return true;

        }

        return false;

    }

    /**
     * Shares bit 0x200 with setViewModel, so a change reported by the view model re-reads every
     * value just as a new view model would.
     */
    private boolean onChangeViewModel(PlayerViewModel viewModel, int fieldId) {

        if (fieldId == 0) {

            synchronized (this) {

                mDirtyFlags |= 0x200L;

            }

            return true;

        }

        return false;

    }

    @Override

    public void executeBindings() {

        long dirtyFlags = 0;

        // Copying and clearing under the same lock means a change that arrives while views are
        // being updated sets a fresh bit and is handled by a later pass instead of being lost.
        synchronized (this) {

            dirtyFlags = mDirtyFlags;

            mDirtyFlags = 0;

        }

        PlayerViewModel viewModel = mViewModel;

        // These defaults are what the views receive when the view model or a value is null: false,
        // null or 0.
        boolean buttonsEnabled = false;

        boolean viewModelM4aSelectedGet = false;

        java.lang.String viewModelTitleLiveValue = null;

        boolean viewModelBackingSelectedGet = false;

        byte[] viewModelArtworkLiveValue = null;

        boolean viewModelWavSelectedGet = false;

        int viewModelSpinnerVisibilityLiveValue = 0;

        boolean viewModelVocalsSelectedGet = false;

        java.lang.String viewModelArtistLiveValue = null;


        // 0xbff covers every bit except 0x400, the fragment, which no view reads.
        if ((dirtyFlags & 0xbffL) != 0) {


            // Each value block runs when its own bit, the view-model bit 0x200 or the full-refresh
            // bit 0x800 is set; for example 0xa01 is 0x800 | 0x200 | 0x1.
            if ((dirtyFlags & 0xa01L) != 0) {

                LiveData<java.lang.Boolean> viewModelSeparatingLive = null;

                if (viewModel != null) {

                    // read viewModel.separatingLive

                    viewModelSeparatingLive = viewModel.separatingLive;

                }

                // Passing null when there is no view model drops the observer in slot 0 instead of
                // leaving it on the old LiveData.
                updateLiveDataRegistration(0, viewModelSeparatingLive);

                // safeUnbox turns a null value into false, so with no view model or no value yet
                // the buttons end up enabled; only a value of true disables them.
                java.lang.Boolean viewModelSeparatingLiveValue = null;

                if (viewModelSeparatingLive != null) {

                    // read viewModel.separatingLive.getValue()

                    viewModelSeparatingLiveValue = viewModelSeparatingLive.getValue();

                }

                // the buttons are enabled while separatingLive is not true

                buttonsEnabled = ViewDataBinding.safeUnbox(!ViewDataBinding.safeUnbox(viewModelSeparatingLiveValue));

            }



            if ((dirtyFlags & 0xa02L) != 0) {

                ObservableBoolean viewModelM4aSelected = null;

                if (viewModel != null) {

                    // read viewModel.m4aSelected

                    viewModelM4aSelected = viewModel.m4aSelected;

                }

                // Slot 1 watches the ObservableBoolean, which notifies only when set is given a
                // different value.
                updateRegistration(1, viewModelM4aSelected);

                if (viewModelM4aSelected != null) {

                    // read viewModel.m4aSelected.get()

                    viewModelM4aSelectedGet = viewModelM4aSelected.get();

                }

            }



            if ((dirtyFlags & 0xa04L) != 0) {

                LiveData<java.lang.String> viewModelTitleLive = null;

                if (viewModel != null) {

                    // read viewModel.titleLive

                    viewModelTitleLive = viewModel.titleLive;

                }

                updateLiveDataRegistration(2, viewModelTitleLive);

                if (viewModelTitleLive != null) {

                    // read viewModel.titleLive.getValue()

                    viewModelTitleLiveValue = viewModelTitleLive.getValue();

                }

            }



            if ((dirtyFlags & 0xa08L) != 0) {

                ObservableBoolean viewModelBackingSelected = null;

                if (viewModel != null) {

                    // read viewModel.backingSelected

                    viewModelBackingSelected = viewModel.backingSelected;

                }

                updateRegistration(3, viewModelBackingSelected);

                if (viewModelBackingSelected != null) {

                    // read viewModel.backingSelected.get()

                    viewModelBackingSelectedGet = viewModelBackingSelected.get();

                }

            }



            if ((dirtyFlags & 0xa10L) != 0) {

                LiveData<byte[]> viewModelArtworkLive = null;

                if (viewModel != null) {

                    // read viewModel.artworkLive

                    viewModelArtworkLive = viewModel.artworkLive;

                }

                updateLiveDataRegistration(4, viewModelArtworkLive);

                if (viewModelArtworkLive != null) {

                    // read viewModel.artworkLive.getValue()

                    viewModelArtworkLiveValue = viewModelArtworkLive.getValue();

                }

            }



            if ((dirtyFlags & 0xa20L) != 0) {

                ObservableBoolean viewModelWavSelected = null;

                if (viewModel != null) {

                    // read viewModel.wavSelected

                    viewModelWavSelected = viewModel.wavSelected;

                }

                updateRegistration(5, viewModelWavSelected);

                if (viewModelWavSelected != null) {

                    // read viewModel.wavSelected.get()

                    viewModelWavSelectedGet = viewModelWavSelected.get();

                }

            }



            if ((dirtyFlags & 0xa40L) != 0) {

                LiveData<java.lang.Integer> viewModelSpinnerVisibilityLive = null;

                if (viewModel != null) {

                    // read viewModel.spinnerVisibilityLive

                    viewModelSpinnerVisibilityLive = viewModel.spinnerVisibilityLive;

                }

                // safeUnbox(null) gives 0, which is View.VISIBLE, so the progress bar shows while
                // the value or the view model is missing.
                updateLiveDataRegistration(6, viewModelSpinnerVisibilityLive);

                // read safeUnbox(viewModel.spinnerVisibilityLive.getValue())

                viewModelSpinnerVisibilityLiveValue = ViewDataBinding.safeUnbox(viewModelSpinnerVisibilityLive != null ? viewModelSpinnerVisibilityLive.getValue() : null);

            }



            if ((dirtyFlags & 0xa80L) != 0) {

                ObservableBoolean viewModelVocalsSelected = null;

                if (viewModel != null) {

                    // read viewModel.vocalsSelected

                    viewModelVocalsSelected = viewModel.vocalsSelected;

                }

                updateRegistration(7, viewModelVocalsSelected);

                if (viewModelVocalsSelected != null) {

                    // read viewModel.vocalsSelected.get()

                    viewModelVocalsSelectedGet = viewModelVocalsSelected.get();

                }

            }



            // 0xb00 is 0x800 | 0x200 | 0x100, the artist bit.
            if ((dirtyFlags & 0xb00L) != 0) {

                LiveData<java.lang.String> viewModelArtistLive = null;

                if (viewModel != null) {

                    // read viewModel.artistLive

                    viewModelArtistLive = viewModel.artistLive;

                }

                updateLiveDataRegistration(8, viewModelArtistLive);

                if (viewModelArtistLive != null) {

                    // read viewModel.artistLive.getValue()

                    viewModelArtistLiveValue = viewModelArtistLive.getValue();

                }

            }

        }

        // View writes come after all reads and reuse the same masks, so a view is touched only
        // when one of its inputs changed in this pass.
        if ((dirtyFlags & 0xa08L) != 0) {

                // setChecked leaves the button alone when it already has that state, which keeps
                // the inverse listener from firing again in a loop.
                CompoundButtonBindingAdapter.setChecked(this.accompanimentToggle, viewModelBackingSelectedGet);

        }

        // Listeners are attached only on a full refresh, the one the constructor schedules or
        // invalidateAll; value updates leave them in place.
        if ((dirtyFlags & 0x800L) != 0) {

                // The inverse listener reports each user toggle so the matching view-model flag
                // follows the button.
                CompoundButtonBindingAdapter.setListeners(this.accompanimentToggle, null, accompanimentToggleandroidCheckedAttrChanged);

                this.saveButton.setOnClickListener(saveButtonandroidOnClick);

                CompoundButtonBindingAdapter.setListeners(this.m4aToggle, null, m4aToggleandroidCheckedAttrChanged);

                this.formatGroup.setOnCheckedChangeListener(formatGrouponCheckedChanged);

                this.sourceGroup.setOnCheckedChangeListener(sourceGrouponCheckedChanged);

                this.shareButton.setOnClickListener(shareButtonandroidOnClick);

                CompoundButtonBindingAdapter.setListeners(this.vocalsToggle, null, vocalsToggleandroidCheckedAttrChanged);

                CompoundButtonBindingAdapter.setListeners(this.wavToggle, null, wavToggleandroidCheckedAttrChanged);

        }

        if ((dirtyFlags & 0xb00L) != 0) {

                TextViewBindingAdapter.setText(this.artistText, viewModelArtistLiveValue);

        }

        if ((dirtyFlags & 0xa10L) != 0) {

                // setArtwork receives the raw artwork bytes, which are null when there is no view
                // model or no artwork yet.
                PlayerUtils.setArtwork(this.imageView, viewModelArtworkLiveValue);

        }

        if ((dirtyFlags & 0xa01L) != 0) {

                // Save and share always take the same enabled state.
                this.saveButton.setEnabled(buttonsEnabled);

                this.shareButton.setEnabled(buttonsEnabled);

        }

        if ((dirtyFlags & 0xa40L) != 0) {

                // The LiveData holds a View visibility constant that goes straight to
                // setVisibility.
                this.progressBar.setVisibility(viewModelSpinnerVisibilityLiveValue);

        }

        if ((dirtyFlags & 0xa02L) != 0) {

                CompoundButtonBindingAdapter.setChecked(this.m4aToggle, viewModelM4aSelectedGet);

        }

        if ((dirtyFlags & 0xa04L) != 0) {

                TextViewBindingAdapter.setText(this.titleText, viewModelTitleLiveValue);

        }

        if ((dirtyFlags & 0xa80L) != 0) {

                CompoundButtonBindingAdapter.setChecked(this.vocalsToggle, viewModelVocalsSelectedGet);

        }

        if ((dirtyFlags & 0xa20L) != 0) {

                CompoundButtonBindingAdapter.setChecked(this.wavToggle, viewModelWavSelectedGet);

        }

    }



    @Override

    public boolean hasPendingBindings() {

        synchronized (this) {

            // Any set bit counts as pending, including 0x400 from setFragment, which changes no
            // view.
            if (mDirtyFlags != 0) {

                return true;

            }

        }

        return false;

    }

    /**
     * Returning true makes ViewDataBinding request a rebind; an unknown index or a fieldId other
     * than 0 returns false and changes nothing.
     */
    @Override

    public boolean onFieldChange(int index, Object object, int fieldId) {

        // Indices are the observer slots handed to updateRegistration and updateLiveDataRegistration
        // in executeBindings() and to setViewModel.
        switch (index) {

            case 0:

                return onChangeViewModelSeparatingLive((LiveData<java.lang.Boolean>) object, fieldId);

            case 1:

                return onChangeViewModelM4aSelected((ObservableBoolean) object, fieldId);

            case 2:

                return onChangeViewModelTitleLive((LiveData<java.lang.String>) object, fieldId);

            case 3:

                return onChangeViewModelBackingSelected((ObservableBoolean) object, fieldId);

            case 4:

                return onChangeViewModelArtworkLive((LiveData<byte[]>) object, fieldId);

            case 5:

                return onChangeViewModelWavSelected((ObservableBoolean) object, fieldId);

            case 6:

                return onChangeViewModelSpinnerVisibilityLive((LiveData<java.lang.Integer>) object, fieldId);

            case 7:

                return onChangeViewModelVocalsSelected((ObservableBoolean) object, fieldId);

            case 8:

                return onChangeViewModelArtistLive((LiveData<java.lang.String>) object, fieldId);

            case 9:

                return onChangeViewModel((PlayerViewModel) object, fieldId);

        }

        return false;

    }

    /**
     * Writes the accompaniment toggle's checked state into viewModel.backingSelected, skipping the
     * write when there is no view model or flag. The set notifies slot 3, and the rebind that
     * follows finds the button already in that state.
     */
    public InverseBindingListener accompanimentToggleandroidCheckedAttrChanged = new InverseBindingListener() {

        @Override

        public void onChange() {


            boolean accompanimentToggleJavaLangBooleanIsChecked = accompanimentToggle.isChecked();

            // viewModel

            PlayerViewModel viewModel = mViewModel;

            // viewModel.backingSelected

            ObservableBoolean viewModelBackingSelected = null;

            if (viewModel != null) {

                viewModelBackingSelected = viewModel.backingSelected;

                if (viewModelBackingSelected != null) {

                    viewModelBackingSelected.set(accompanimentToggleJavaLangBooleanIsChecked);

                }

            }

        }

    };

    /**
     * Same write-back for m4aToggle into viewModel.m4aSelected, which is observed in slot 1.
     */
    public InverseBindingListener m4aToggleandroidCheckedAttrChanged = new InverseBindingListener() {

        @Override

        public void onChange() {


            boolean m4aToggleJavaLangBooleanIsChecked = m4aToggle.isChecked();

            // viewModel

            PlayerViewModel viewModel = mViewModel;

            // viewModel.m4aSelected

            ObservableBoolean viewModelM4aSelected = null;

            if (viewModel != null) {

                viewModelM4aSelected = viewModel.m4aSelected;

                if (viewModelM4aSelected != null) {

                    viewModelM4aSelected.set(m4aToggleJavaLangBooleanIsChecked);

                }

            }

        }

    };

    /**
     * Same write-back for vocalsToggle into viewModel.vocalsSelected, which is observed in slot 7.
     */
    public InverseBindingListener vocalsToggleandroidCheckedAttrChanged = new InverseBindingListener() {

        @Override

        public void onChange() {


            boolean vocalsToggleJavaLangBooleanIsChecked = vocalsToggle.isChecked();

            // viewModel

            PlayerViewModel viewModel = mViewModel;

            // viewModel.vocalsSelected

            ObservableBoolean viewModelVocalsSelected = null;

            if (viewModel != null) {

                viewModelVocalsSelected = viewModel.vocalsSelected;

                if (viewModelVocalsSelected != null) {

                    viewModelVocalsSelected.set(vocalsToggleJavaLangBooleanIsChecked);

                }

            }

        }

    };

    /**
     * Same write-back for wavToggle into viewModel.wavSelected, which is observed in slot 5.
     */
    public InverseBindingListener wavToggleandroidCheckedAttrChanged = new InverseBindingListener() {

        @Override

        public void onChange() {


            boolean wavToggleJavaLangBooleanIsChecked = wavToggle.isChecked();

            // viewModel

            PlayerViewModel viewModel = mViewModel;

            // viewModel.wavSelected

            ObservableBoolean viewModelWavSelected = null;

            if (viewModel != null) {

                viewModelWavSelected = viewModel.wavSelected;

                if (viewModelWavSelected != null) {

                    viewModelWavSelected.set(wavToggleJavaLangBooleanIsChecked);

                }

            }

        }

    };

    @Override

    public final void handleClick(int index, View view) {

        // Index 4 is the share handler and 2 the save handler, as created in the constructor; any
        // other index does nothing.
        switch(index) {
            case 4: {

                // viewModel

                PlayerViewModel viewModel = mViewModel;

                // Without a view model the share click does nothing.
                if (viewModel != null) {

                    // read app data download dir
                    File dataDownloadDir = viewModel.application.getExternalFilesDir(null);

                    // read viewModel.vocalsSelected.get()?"Vocals.wav":"Backing.wav"
                    String stemFileName = "Vocals.wav";
                    // The stem defaults to the vocals file and switches only when vocalsSelected
                    // is false; for example vocalsSelected false picks Backing.wav in the app's
                    // external files directory.
                    if((viewModel.vocalsSelected.get())?false:true){
                        stemFileName = "Backing.wav";
                    }

                    // read new file (dir,stemFileName)
                    File extractedFile = new File(dataDownloadDir,stemFileName);

                    // set export progress message
                    String exportingMessage = viewModel.application.getString(R.string.exporting);
                    // The exporting status appears before either format branch runs.
                    viewModel.showStatus(exportingMessage);

                    // WAV takes precedence: when wavSelected is true the extracted file is shared
                    // as it is, after a check that it exists, and the m4a branch runs only when
                    // wavSelected is false.
                    if(viewModel.wavSelected.get()){

                        // check extracted file exist in data download dir
                        if(extractedFile.exists()){
                            // show save option for export file
                            viewModel.shareUri = FileProvider.getUriForFile(viewModel.application,"com.obvoria.obvoria.fileprovider",extractedFile);
                            // shareUri is assigned before shareReady is posted, so an observer
                            // reacting to shareReady finds the URI already in place.
                            viewModel.shareReady.postValue(Boolean.TRUE);
                            // The result of shareUriProvider is discarded; only the call's effect
                            // matters.
                            String.valueOf(viewModel.shareUriProvider.invoke());
                        }
                        else{
                            // A missing stem file reports notExtractedFileFound through
                            // errorMessage and showError, the same path the save button uses.
                            String notFoundMessage = viewModel.application.getString(R.string.notExtractedFileFound);
                            viewModel.errorMessage=notFoundMessage;
                            viewModel.showError();
                        }

                    }else if(viewModel.m4aSelected.get()){

                        try {
                            // convert the extracted file to m4a in the background
                            Application application = viewModel.application;
                            // AudioConverter is built inside the try, so an
                            // IllegalArgumentException from its construction or from the launch is
                            // shown as an error message instead of propagating.
                            AudioConverter converter = new AudioConverter(application,extractedFile);

                            // path of the temporary m4a file
                            String tmpPath = new File(viewModel.application.getExternalFilesDir(null),"tmp.m4a").getPath();
                            // The export runs as a coroutine in the view model's scope, so it is
                            // cancelled when the view model is cleared and survives the fragment
                            // being recreated.
                            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExportCoroutine(viewModel,converter,null));

                        } catch (IllegalArgumentException e) {
                            // String.valueOf turns a null exception message into the text "null"
                            // rather than storing null.
                            viewModel.errorMessage=String.valueOf(e.getMessage());
                            viewModel.showError();
                        }

                    }
                }
                break;
            }
            case 2: {

                // fragment

                ExportFragment fragment = mFragment;

                // The save path works through the fragment's view model, not mViewModel, and does
                // nothing without a fragment.
                if (fragment != null) {

                    // read viewModel
                    PlayerViewModel vmViewModel = fragment.getViewModel();

                    // read viewModel download dir
                    File examineFileDir = vmViewModel.application.getExternalFilesDir(null);

                    // both extracted files have to exist in the data download dir
                    File examineVocalsFile = new File(examineFileDir,"Vocals.wav");
                    boolean filesDownloaded = false;
                    // Both stems must exist: Backing.wav is checked only when Vocals.wav is
                    // present, so filesDownloaded stays false if either one is missing.
                    if(examineVocalsFile.exists()){
                        File examineBackingFile = new File(vmViewModel.application.getExternalFilesDir(null),"Backing.wav");
                        filesDownloaded = examineBackingFile.exists();
                    }

                    // show error if not exist files in data download dir
                    if(!filesDownloaded){
                        String noDownloadProcessedMessage = vmViewModel.application.getString(R.string.notExtractedFileFound);
                        vmViewModel.errorMessage = noDownloadProcessedMessage;
                        vmViewModel.showError();
                    }

                    // Tested apart from the error branch above, so exactly one of the two runs.
                    if(filesDownloaded){

                        // create intent for choose folder/file to save export file
                        Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        // This MIME type stays unless the WAV case below replaces it.
                        saveIntent.setType("audio/mp4a-latm");
                        saveIntent.addCategory(Intent.CATEGORY_OPENABLE);

                        PlayerViewModel saveViewModel = fragment.getViewModel();
                        String audioSaveExt;
                        // The format is m4a unless wav is selected and m4a is not; for example
                        // wavSelected true with m4aSelected false gives ".wav" and audio/x-wav,
                        // while both false gives ".m4a".
                        if(saveViewModel.m4aSelected.get() || !saveViewModel.wavSelected.get()){
                            audioSaveExt=".m4a";
                        }else{
                            audioSaveExt=".wav";
                            saveIntent.setType("audio/x-wav");
                        }
                        String defaultSaveFileName;
                        // The suggested name is vocals unless backing is selected and vocals is
                        // not; with vocalsSelected false, backingSelected true and the WAV case,
                        // it becomes accompaniment.wav.
                        if(saveViewModel.vocalsSelected.get() || !saveViewModel.backingSelected.get()){
                            defaultSaveFileName = "vocals"+audioSaveExt;
                        }else{
                            defaultSaveFileName = "accompaniment"+audioSaveExt;
                        }
                        // EXTRA_TITLE only suggests the file name; the document picker lets the
                        // user change it.
                        saveIntent.putExtra(Intent.EXTRA_TITLE, defaultSaveFileName);

                        // only start when an app can handle the intent
                        Context context = fragment.getContext();
                        PackageManager packageManager = null;
                        if (context != null) {
                            packageManager = context.getPackageManager();
                        }
                        // resolveActivity first checks that some app handles
                        // ACTION_CREATE_DOCUMENT, since starting an intent nothing handles throws
                        // ActivityNotFoundException; a missing context skips the launch as well.
                        if (packageManager != null && saveIntent.resolveActivity(packageManager) != null) {
                            // The chosen document comes back to the fragment's onActivityResult
                            // with request code 1002, which that handler must match.
                            fragment.startActivityForResult(saveIntent, 1002);
                        }

                    }

                }
                break;
            }
        }
    }

    /**
     * Assigned once in the constructor and attached to its button on the first full refresh.
     */
    public final View.OnClickListener saveButtonandroidOnClick;

    public final View.OnClickListener shareButtonandroidOnClick;

    /**
     * The radio groups' change handlers, created in the constructor with indices 1 and 3.
     */
    public final RadioGroup.OnCheckedChangeListener formatGrouponCheckedChanged;

    public final RadioGroup.OnCheckedChangeListener sourceGrouponCheckedChanged;

}
