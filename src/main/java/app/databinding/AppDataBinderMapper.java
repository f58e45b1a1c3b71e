/*
 * Resolves a layout resource id and an inflated root view to the binding class for that layout,
 * for four fragment layouts. getDataBinder first turns the layout id into a local index through
 * LAYOUT_IDS, then checks that the root view's tag names the same layout before it builds the
 * matching binding. getLayoutId maps a tag back to its layout id, and convertBrIdToString names
 * the bindable property ids. Layouts outside the table fall through to null, so the mappers from
 * collectDependencies can be tried for them.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.layout.ExportFragmentBindingImpl;
import app.databinding.layout.PlayerBindingImpl;
import app.databinding.layout.PurchaseFragmentBindingImpl;
import app.databinding.layout.SettingFragmentBindingImpl;

import com.obvoria.obvoria.R;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
  /**
   * Maps each layout resource id to a local index from 1 to 4 that only selects a switch case;
   * SparseIntArray returns 0 for unknown keys, so 0 must stay unused as an index.
   */
  public static final SparseIntArray LAYOUT_IDS;

  static {
    LAYOUT_IDS = new SparseIntArray(4);
    LAYOUT_IDS.put(R.layout.fragment_export, 1);
    LAYOUT_IDS.put(R.layout.fragment_main, 2);
    LAYOUT_IDS.put(R.layout.fragment_purchase, 3);
    LAYOUT_IDS.put(R.layout.fragment_setting, 4);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the library's base-adapter mapper so that its layouts and property ids resolve
    // alongside this app's own.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    // A layout missing from LAYOUT_IDS yields 0 and returns null here without reading the view's
    // tag.
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Each case accepts only the exact tag string for its layout; any other tag throws
        // IllegalArgumentException instead of binding the view with the wrong class.
        case  1: {
          if ("layout/fragment_export_0".equals(tag)) {
            return new ExportFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_export is invalid. Received: " + tag);
        }
        case  2: {
          // fragment_main is bound by PlayerBindingImpl, the one case whose class name does not
          // follow its layout name.
          if ("layout/fragment_main_0".equals(tag)) {
            return new PlayerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_main is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/fragment_purchase_0".equals(tag)) {
            return new PurchaseFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_purchase is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/fragment_setting_0".equals(tag)) {
            return new SettingFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 stands for a tag this mapper does not know.
    if (tag == null) {
      return 0;
    }
    // Inverse of the tag checks in getDataBinder: the same four tag strings map back to their
    // layout ids.
    switch (tag) {
      case "layout/fragment_export_0": return R.layout.fragment_export;
      case "layout/fragment_main_0": return R.layout.fragment_main;
      case "layout/fragment_purchase_0": return R.layout.fragment_purchase;
      case "layout/fragment_setting_0": return R.layout.fragment_setting;
      default: return 0;
    }
  }

  @Override
  public String convertBrIdToString(int id) {
    // Property ids: 1 the position the timer notifies, 2 the fragment, 3 the view model.
    switch (id) {
      // Id 0 names every property at once, so notifying it asks for a full refresh.
      case 0: return "_all";
      case 1: return "position";
      case 2: return "fragment";
      case 3: return "viewModel";
      default: return null;
    }
  }
}
