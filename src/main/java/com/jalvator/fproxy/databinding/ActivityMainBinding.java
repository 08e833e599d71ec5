/*
 * Gives typed access to the views of the activity_main layout. The inflate overloads inflate the
 * layout without attaching it, add it to the parent only when asked, and hand the root to bind.
 * Bind looks up each required child by id and builds the binding only when every one exists. A
 * missing view stops the lookup and raises a NullPointerException naming it, and the root itself
 * must be a NestedScrollView because bind casts it.
 */
package com.jalvator.fproxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalvator.fproxy.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final EditText edtApiKey;

  @NonNull
  public final Spinner spLocations;

  @NonNull
  public final Spinner spType;

  @NonNull
  public final TextView tvAllowIP;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvAutoChangeAfter;

  @NonNull
  public final TextView tvDieAfter;

  @NonNull
  public final TextView tvIPProxy;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvReplaceAfter;

  /**
   * Private so every instance comes from bind, which has already checked each view; the TextView
   * parameters share one type, so swapping two in the call at the end of bind would compile yet
   * bind the wrong views.
   */
  private ActivityMainBinding(@NonNull NestedScrollView rootView, @NonNull EditText edtApiKey,
      @NonNull Spinner spLocations, @NonNull Spinner spType, @NonNull TextView tvAllowIP,
      @NonNull TextView tvAppName, @NonNull TextView tvAutoChangeAfter,
      @NonNull TextView tvDieAfter, @NonNull TextView tvIPProxy, @NonNull TextView tvLocation,
      @NonNull TextView tvReplaceAfter) {
    this.rootView = rootView;
    this.edtApiKey = edtApiKey;
    this.spLocations = spLocations;
    this.spType = spType;
    this.tvAllowIP = tvAllowIP;
    this.tvAppName = tvAppName;
    this.tvAutoChangeAfter = tvAutoChangeAfter;
    this.tvDieAfter = tvDieAfter;
    this.tvIPProxy = tvIPProxy;
    this.tvLocation = tvLocation;
    this.tvReplaceAfter = tvReplaceAfter;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so layout parameters declared on the root of activity_main are not
    // applied against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the view separately, so bind receives the layout root
    // itself rather than the parent; asking to attach with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id kept for the error message.
    int id;
    // Views are checked in a fixed order and only the first missing one is reported: if tvAllowIP
    // and tvLocation are both absent, the message names tvAllowIP alone.
    missingId: {
      id = R.id.edtApiKey;
      EditText edtApiKey = ViewBindings.findChildViewById(rootView, id);
      if (edtApiKey == null) {
        break missingId;
      }

      id = R.id.spLocations;
      Spinner spLocations = ViewBindings.findChildViewById(rootView, id);
      if (spLocations == null) {
        break missingId;
      }

      id = R.id.spType;
      Spinner spType = ViewBindings.findChildViewById(rootView, id);
      if (spType == null) {
        break missingId;
      }

      id = R.id.tvAllowIP;
      TextView tvAllowIP = ViewBindings.findChildViewById(rootView, id);
      if (tvAllowIP == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvAutoChangeAfter;
      TextView tvAutoChangeAfter = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoChangeAfter == null) {
        break missingId;
      }

      id = R.id.tvDieAfter;
      TextView tvDieAfter = ViewBindings.findChildViewById(rootView, id);
      if (tvDieAfter == null) {
        break missingId;
      }

      id = R.id.tvIPProxy;
      TextView tvIPProxy = ViewBindings.findChildViewById(rootView, id);
      if (tvIPProxy == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tvReplaceAfter;
      TextView tvReplaceAfter = ViewBindings.findChildViewById(rootView, id);
      if (tvReplaceAfter == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the view passed in is not a NestedScrollView,
      // for instance a root from another layout that happens to hold all these ids.
      return new ActivityMainBinding((NestedScrollView) rootView, edtApiKey, spLocations, spType,
          tvAllowIP, tvAppName, tvAutoChangeAfter, tvDieAfter, tvIPProxy, tvLocation,
          tvReplaceAfter);
    }
    // Gives the full resource name, such as com.jalvator.fproxy:id/tvDieAfter, so the message names the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so id holds the lookup that returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
