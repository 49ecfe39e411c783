/*
 * Looks up each view of the main screen once and keeps it in a final field, so callers reach views
 * through the binding instead of repeated findViewById calls. inflate() builds the layout with no
 * parent and passes its root to the private constructor. The constructor casts that root to
 * FrameLayout, resolves each id, and wraps the nested progress layout through
 * ProgressLayoutBinding.bind. getRoot() returns the inflated FrameLayout.
 */
package com.oblenix.handset.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oblenix.handset.R;

/**
 * View binding of res/layout/activity_main.xml, in the form of the other generated sources.
 */
public final class ActivityMainBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView attendanceSize;

  @NonNull
  public final TextView bindText;

  @NonNull
  public final Switch cameraSwitch;

  @NonNull
  public final ImageView cameraPic;

  @NonNull
  public final ImageView cardResultPic;

  @NonNull
  public final TextView cardResultText;

  @NonNull
  public final LinearLayout cardView;

  @NonNull
  public final TextView dataSize;

  @NonNull
  public final TextView macAdress;

  @NonNull
  public final Button newworkBtn;

  @NonNull
  public final ProgressLayoutBinding progressView;

  @NonNull
  public final TextureView texturePreview;

  @NonNull
  public final Button updateBtn;

  @NonNull
  public final Button uploadBtn;

  @NonNull
  public final TextView vvvv;

  private ActivityMainBinding(@NonNull View rootView) {
    // The cast requires the layout's root to be a FrameLayout; any other root type throws
    // ClassCastException here.
    this.rootView = (FrameLayout) rootView;
    // findViewById returns null for an id that is missing from the layout. The @NonNull markers
    // therefore hold only while the layout keeps every one of these ids.
    this.attendanceSize = rootView.findViewById(R.id.attendance_size);
    this.bindText = rootView.findViewById(R.id.bindText);
    this.cameraSwitch = rootView.findViewById(R.id.cameraSwitch);
    this.cameraPic = rootView.findViewById(R.id.camera_pic);
    this.cardResultPic = rootView.findViewById(R.id.card_result_pic);
    this.cardResultText = rootView.findViewById(R.id.card_result_text);
    this.cardView = rootView.findViewById(R.id.card_view);
    this.dataSize = rootView.findViewById(R.id.dataSize);
    this.macAdress = rootView.findViewById(R.id.mac_adress);
    this.newworkBtn = rootView.findViewById(R.id.newwork_btn);
    // bind receives whatever view carries the progress_view id, so that id must sit on the
    // included layout's root.
    this.progressView = ProgressLayoutBinding.bind(rootView.findViewById(R.id.progress_view));
    this.texturePreview = rootView.findViewById(R.id.texture_preview);
    this.updateBtn = rootView.findViewById(R.id.update_btn);
    this.uploadBtn = rootView.findViewById(R.id.upload_btn);
    this.vvvv = rootView.findViewById(R.id.vvvv);
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated with a null parent and attachToRoot false. No parent is involved, so
    // the result is returned unattached.
    return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
  }
}
