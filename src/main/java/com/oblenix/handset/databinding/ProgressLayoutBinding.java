/*
 * Holds the progress bar and its text for a progress layout that is already inflated. bind() takes
 * that layout's root view, and the constructor casts it to LinearLayout and looks up both children
 * by id.
 */
package com.oblenix.handset.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oblenix.handset.R;

/**
 * View binding of res/layout/progress_layout.xml, in the form of the other generated sources.
 */
public final class ProgressLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  private ProgressLayoutBinding(@NonNull View rootView) {
    // A root that is not a LinearLayout throws ClassCastException here.
    this.rootView = (LinearLayout) rootView;
    this.progressBar = rootView.findViewById(R.id.progressBar);
    this.progressText = rootView.findViewById(R.id.progress_text);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressLayoutBinding bind(@NonNull View rootView) {
    return new ProgressLayoutBinding(rootView);
  }
}
