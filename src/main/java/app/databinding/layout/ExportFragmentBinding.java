/*
 * Declares the export screen's binding: final references to the views in its layout, found once
 * when the binding is built, plus two mutable variables, the fragment and the player view model,
 * which a concrete subclass fills through setFragment and setViewModel. The constructor hands the
 * root view and the number of observed fields to ViewDataBinding and stores the views it receives.
 * Callers must pass the views in the constructor's parameter order, which differs from the order
 * the fields are declared in.
 */
package app.databinding.layout;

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
import androidx.databinding.ViewDataBinding;

import app.player.PlayerViewModel;

import com.obvoria.obvoria.fragment.ExportFragment;

public abstract class ExportFragmentBinding extends ViewDataBinding {

  public final RadioButton accompanimentToggle;

  /**
   * The guidelines are held only as layout positions; no bound expression reads them.
   */
  public final Guideline guideline10;

  public final Guideline guideline2;

  public final Guideline guideline3;

  public final Guideline guideline4;

  public final Guideline guideline5;

  public final Guideline guideline6;

  public final Guideline guideline7;

  public final Guideline guideline8;

  public final Guideline guideline9;

  public final Guideline guidelineArtist;

  public final Guideline guidelineMiddle;

  public final ImageView imageView;

  public final RadioButton m4aToggle;

  public final RadioGroup formatGroup;

  /**
   * Set through setFragment and read by the save click handler when the button is pressed, so it
   * stays null until a fragment is assigned.
   */
  public ExportFragment mFragment;

  public final ProgressBar progressBar;

  public final RadioGroup sourceGroup;

  public final ConstraintLayout rootLayout;

  public final Button saveButton;

  /**
   * Set through setViewModel; bound expressions and inverse listeners read it on each pass and
   * skip their work while it is null.
   */
  public PlayerViewModel mViewModel;

  public final Button shareButton;

  public final TextView artistText;

  public final TextView titleText;

  public final RadioButton vocalsToggle;

  public final RadioButton wavToggle;

  public final CoordinatorLayout coordinatorLayout;

  /**
   * _localFieldCount is the number of observer slots the subclass may register, one for each value
   * it watches for changes.
   */
  public ExportFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton accompanimentToggle, TextView artistText,
      ImageView imageView, Button saveButton, CoordinatorLayout coordinatorLayout,
      ProgressBar progressBar, ConstraintLayout rootLayout, Guideline guideline10,
      Guideline guideline2, Guideline guideline3, Guideline guideline4, Guideline guideline5,
      Guideline guideline6, Guideline guideline7, Guideline guideline8, Guideline guideline9,
      Guideline guidelineArtist, Guideline guidelineMiddle, RadioButton m4aToggle,
      RadioGroup formatGroup, RadioGroup sourceGroup, Button shareButton, TextView titleText,
      RadioButton vocalsToggle, RadioButton wavToggle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accompanimentToggle = accompanimentToggle;
    this.artistText = artistText;
    this.imageView = imageView;
    this.saveButton = saveButton;
    this.coordinatorLayout = coordinatorLayout;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.guideline10 = guideline10;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.guideline5 = guideline5;
    this.guideline6 = guideline6;
    this.guideline7 = guideline7;
    this.guideline8 = guideline8;
    this.guideline9 = guideline9;
    this.guidelineArtist = guidelineArtist;
    this.guidelineMiddle = guidelineMiddle;
    this.m4aToggle = m4aToggle;
    this.formatGroup = formatGroup;
    this.sourceGroup = sourceGroup;
    this.shareButton = shareButton;
    this.titleText = titleText;
    this.vocalsToggle = vocalsToggle;
    this.wavToggle = wavToggle;
  }

  /**
   * ExportFragmentBindingImpl records the fragment and schedules a rebind.
   */
  public abstract void setFragment(ExportFragment fragment);

  /**
   * ExportFragmentBindingImpl also starts watching the view model object itself, so a change it
   * reports triggers a rebind.
   */
  public abstract void setViewModel(PlayerViewModel viewModel);
}
