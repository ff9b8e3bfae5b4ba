/*
 * Wraps the activity_main layout, whose root is itself a ComposeView, so getRoot and composeView
 * return the same object. inflate builds the view and bind wraps it.
 */
package com.solrodor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import com.solrodor.app.R;

public final class ActivityMainBinding implements ViewBinding {
  private final ComposeView rootView;

  public final ComposeView composeView;

  private ActivityMainBinding(ComposeView rootView, ComposeView composeView) {
    this.rootView = rootView;
    this.composeView = composeView;
  }

  @Override
  public ComposeView getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the new view instead of the parent, so bind gets the
    // ComposeView. Attaching with a null parent would fail at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if bind receives any other view type.
    ComposeView composeView = (ComposeView) rootView;

    return new ActivityMainBinding((ComposeView) rootView, composeView);
  }
}
