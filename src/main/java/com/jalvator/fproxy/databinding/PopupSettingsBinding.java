/*
 * Binds the views of the popup_settings layout to typed fields: a save button, a countdown field
 * with its frame, and three switches. Inflation never attaches inside the inflater; the root is
 * added to the parent afterwards if requested and then passed to bind, which resolves each child
 * id in turn and constructs the binding only once all six are found. The first id with no view
 * ends the search with a NullPointerException carrying its resource name, and the root has to be a
 * FrameLayout for the final cast.
 */
package com.jalvator.fproxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jalvator.fproxy.R;

public final class PopupSettingsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnSave;

  @NonNull
  public final FrameLayout containerCountdownTimeChange;

  @NonNull
  public final EditText edtCountdownTimeChange;

  @NonNull
  public final SwitchMaterial swAutoConnectIfReboot;

  @NonNull
  public final SwitchMaterial swAutoIPChange;

  @NonNull
  public final SwitchMaterial swAutoReconnectCurrentProxy;

  private PopupSettingsBinding(@NonNull FrameLayout rootView, @NonNull AppCompatButton btnSave,
      @NonNull FrameLayout containerCountdownTimeChange,
      @NonNull EditText edtCountdownTimeChange, @NonNull SwitchMaterial swAutoConnectIfReboot,
      @NonNull SwitchMaterial swAutoIPChange, @NonNull SwitchMaterial swAutoReconnectCurrentProxy) {
    this.rootView = rootView;
    this.btnSave = btnSave;
    this.containerCountdownTimeChange = containerCountdownTimeChange;
    this.edtCountdownTimeChange = edtCountdownTimeChange;
    this.swAutoConnectIfReboot = swAutoConnectIfReboot;
    this.swAutoIPChange = swAutoIPChange;
    this.swAutoReconnectCurrentProxy = swAutoReconnectCurrentProxy;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the result stands alone until the caller adds getRoot() to
    // a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below keeps root pointing at the popup_settings root,
    // which is what bind expects; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.popup_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSettingsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id kept for the error message.
    int id;
    // Lookup runs btnSave first, so with btnSave and swAutoIPChange both missing the error names
    // only btnSave.
    missingId: {
      id = R.id.btnSave;
      AppCompatButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.containerCountdownTimeChange;
      FrameLayout containerCountdownTimeChange = ViewBindings.findChildViewById(rootView, id);
      if (containerCountdownTimeChange == null) {
        break missingId;
      }

      id = R.id.edtCountdownTimeChange;
      EditText edtCountdownTimeChange = ViewBindings.findChildViewById(rootView, id);
      if (edtCountdownTimeChange == null) {
        break missingId;
      }

      id = R.id.swAutoConnectIfReboot;
      SwitchMaterial swAutoConnectIfReboot = ViewBindings.findChildViewById(rootView, id);
      if (swAutoConnectIfReboot == null) {
        break missingId;
      }

      id = R.id.swAutoIPChange;
      SwitchMaterial swAutoIPChange = ViewBindings.findChildViewById(rootView, id);
      if (swAutoIPChange == null) {
        break missingId;
      }

      id = R.id.swAutoReconnectCurrentProxy;
      SwitchMaterial swAutoReconnectCurrentProxy = ViewBindings.findChildViewById(rootView, id);
      if (swAutoReconnectCurrentProxy == null) {
        break missingId;
      }

      // Casting a root of any other type, such as a NestedScrollView, throws ClassCastException
      // instead of the missing-view error.
      return new PopupSettingsBinding((FrameLayout) rootView, btnSave, containerCountdownTimeChange,
          edtCountdownTimeChange, swAutoConnectIfReboot, swAutoIPChange, swAutoReconnectCurrentProxy);
    }
    // The full resource name, such as com.jalvator.fproxy:id/btnSave, identifies the missing view in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Only a break reaches here, leaving id at the view that could not be found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
