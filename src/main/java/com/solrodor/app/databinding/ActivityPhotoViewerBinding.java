/*
 * Wraps the activity_photo_viewer layout, a FrameLayout holding a PhotoView with ID photo_view.
 * inflate creates the view tree, and bind looks up the PhotoView and fails fast when it is absent.
 */
package com.solrodor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.solrodor.app.R;

public final class ActivityPhotoViewerBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final PhotoView photoView;

  private ActivityPhotoViewerBinding(FrameLayout rootView,
      PhotoView photoView) {
    this.rootView = rootView;
    this.photoView = photoView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityPhotoViewerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPhotoViewerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_photo_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPhotoViewerBinding bind(View rootView) {
    int id;
    // The labeled block lets a failed lookup jump to the error path below, while a successful
    // lookup returns from inside the block. id is declared outside the block so the error message
    // can name the missing view.
    missingId: {
      id = R.id.photo_view;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      return new ActivityPhotoViewerBinding((FrameLayout) rootView, photoView);
    }
    // getResourceName turns the numeric ID into its full resource name, one ending in
    // id/photo_view, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
