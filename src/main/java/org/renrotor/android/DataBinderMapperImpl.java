/*
 * Maps the app's bound layouts to their binding classes for the data binding runtime.
 * getDataBinder turns a layout resource id and an inflated root view into a new binding,
 * getLayoutId turns a root view's tag string back into that layout id, and convertBrIdToString
 * names the variable ids from BR. Both lookups list the same thirteen layouts, so a layout added
 * to only one of them can't be bound by the other route. Unknown ids give null and unknown tags
 * give 0.
 */
package org.renrotor.android;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import org.renrotor.android.databinding.ActivityMainBindingImpl;
import org.renrotor.android.databinding.ActivityWebViewBindingImpl;
import org.renrotor.android.databinding.ActivityBiometricSettingsBindingImpl;
import org.renrotor.android.databinding.ActivityAppDownBindingImpl;
import org.renrotor.android.databinding.AppNotFoundDialogBindingImpl;
import org.renrotor.android.databinding.EnableAudioDialogBindingImpl;
import org.renrotor.android.databinding.EnableBluetoothDialogBindingImpl;
import org.renrotor.android.databinding.EnableCameraDialogBindingImpl;
import org.renrotor.android.databinding.EnablePermissionDialogBindingImpl;
import org.renrotor.android.databinding.EnablePhotosVideosDialogBindingImpl;
import org.renrotor.android.databinding.EnableStorageDialogBindingImpl;
import org.renrotor.android.databinding.NotificationEnableDialogBindingImpl;
import org.renrotor.android.databinding.LogoutDialogBindingImpl;

/**
 * Finds the binding class of each bound layout, as the data binding compiler would write it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Compares the id with each layout in turn and builds that layout's binding class from the root
   * view, passing the component on unchanged; every call makes a new binding object.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Resource ids are distinct, so the order of these checks does not change which binding is
    // built.
    if (layoutId == R.layout.activity_main) {
      return new ActivityMainBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_web_view) {
      return new ActivityWebViewBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_biometric_settings) {
      return new ActivityBiometricSettingsBindingImpl(component, view);
    }
    if (layoutId == R.layout.activity_app_down) {
      return new ActivityAppDownBindingImpl(component, view);
    }
    if (layoutId == R.layout.app_not_found_dialog) {
      return new AppNotFoundDialogBindingImpl(component, view);
    }
    if (layoutId == R.layout.enable_audio_dialog) {
      return new EnableAudioDialogBindingImpl(component, view);
    }
    if (layoutId == R.layout.enable_bluetooth_dialog) {
      return new EnableBluetoothDialogBindingImpl(component, view);
    }
    if (layoutId == R.layout.enable_camera_dialog) {
      return new EnableCameraDialogBindingImpl(component, view);
    }
    if (layoutId == R.layout.enable_permission_dialog) {
      return new EnablePermissionDialogBindingImpl(component, view);
    }
    if (layoutId == R.layout.enable_photos_videos_dialog) {
      return new EnablePhotosVideosDialogBindingImpl(component, view);
    }
    if (layoutId == R.layout.enable_storage_dialog) {
      return new EnableStorageDialogBindingImpl(component, view);
    }
    if (layoutId == R.layout.notification_enable_dialog) {
      return new NotificationEnableDialogBindingImpl(component, view);
    }
    if (layoutId == R.layout.logout_dialog) {
      return new LogoutDialogBindingImpl(component, view);
    }
    // An id that none of the thirteen layouts has, including 0, yields null rather than an
    // exception.
    return null;
  }

  /**
   * A null array, an empty one or one with two or more views all give null; with exactly one view
   * the call falls through to the single-view lookup above.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here has a merge root, so a single view always carries the binding.
    return views == null || views.length != 1 ? null : getDataBinder(component, views[0], layoutId);
  }

  /**
   * Reads a root tag of the form layout/<name>_0 and matches the name against the same thirteen
   * layouts as getDataBinder.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag != null && tag.startsWith("layout/") && tag.endsWith("_0")) {
      // Cuts the 7 characters of "layout/" off the front and the 2 of "_0" off the end, e.g.
      // "layout/activity_main_0" (22 characters) gives substring(7, 20), which is "activity_main".
      // The prefix ends in a slash and the suffix starts with an underscore, so any tag passing
      // both checks has at least 9 characters and the cut never runs past its start.
      String name = tag.substring("layout/".length(), tag.length() - 2);
      if (name.equals("activity_main")) {
        return R.layout.activity_main;
      }
      if (name.equals("activity_web_view")) {
        return R.layout.activity_web_view;
      }
      if (name.equals("activity_biometric_settings")) {
        return R.layout.activity_biometric_settings;
      }
      if (name.equals("activity_app_down")) {
        return R.layout.activity_app_down;
      }
      if (name.equals("app_not_found_dialog")) {
        return R.layout.app_not_found_dialog;
      }
      if (name.equals("enable_audio_dialog")) {
        return R.layout.enable_audio_dialog;
      }
      if (name.equals("enable_bluetooth_dialog")) {
        return R.layout.enable_bluetooth_dialog;
      }
      if (name.equals("enable_camera_dialog")) {
        return R.layout.enable_camera_dialog;
      }
      if (name.equals("enable_permission_dialog")) {
        return R.layout.enable_permission_dialog;
      }
      if (name.equals("enable_photos_videos_dialog")) {
        return R.layout.enable_photos_videos_dialog;
      }
      if (name.equals("enable_storage_dialog")) {
        return R.layout.enable_storage_dialog;
      }
      if (name.equals("notification_enable_dialog")) {
        return R.layout.notification_enable_dialog;
      }
      if (name.equals("logout_dialog")) {
        return R.layout.logout_dialog;
      }
    }
    // A null tag, another prefix, another suffix such as "_1", or an unknown name all land here
    // and give 0.
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only the two ids in BR have names: 1 gives "viewModel", 0 gives "_all", and any other id
    // gives null.
    return id == BR.viewModel ? "viewModel" : id == BR._all ? "_all" : null;
  }
}
