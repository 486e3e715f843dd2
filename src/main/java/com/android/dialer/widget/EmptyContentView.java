package com.android.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dialer.R;
import com.bumptech.glide.Glide;

/** The empty content view shows messages when a list is empty. */
public class EmptyContentView extends LinearLayout implements View.OnClickListener {

  /** Pass into the setDescription function to make the description invisible */
  public static final int NO_LABEL = 0;
  /** Pass into the setImage function to make the image invisible */
  public static final int NO_IMAGE = 0;

  private ImageView mImageView;
  private TextView mDescriptionView;
  private TextView mActionView;
  private OnEmptyViewActionButtonClickedListener mOnActionButtonClickedListener;

  public EmptyContentView(Context context) {
    this(context, null);
  }

  public EmptyContentView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmptyContentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    init();
  }

  /** Inflates the the empty content layout and hooks up the actionbutton. */
  private void init() {
    setOrientation(VERTICAL);

    LayoutInflater layoutInflater =
      (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The layout is attached to this view, so its children become children of this LinearLayout.
    layoutInflater.inflate(R.layout.empty_content_view, this);

    // We add a click listener so we can intercept all clicks coming from the empty content view.
    // This prevents the components that are below the empty content view (e.g. the search button
    // in the action bar) from gaining focus and receiving the touch event.
    setClickable(true);

    mImageView = findViewById(R.id.emptyListViewImage);
    mDescriptionView = findViewById(R.id.emptyListViewMessage);
    mActionView = findViewById(R.id.emptyListViewAction);

    mActionView.setOnClickListener(this);
  }

  /**
   * A resource id of 0 is never valid, so NO_LABEL clears and hides the description instead of
   * loading text.
   */
  public void setDescription(int resId) {
    if (resId == NO_LABEL) {
      mDescriptionView.setText(null);
      mDescriptionView.setVisibility(View.GONE);
    } else {
      mDescriptionView.setText(resId);
      mDescriptionView.setVisibility(View.VISIBLE);
    }
  }

  public void setImage(int resId) {
    if (resId == NO_IMAGE) {
      mImageView.setImageDrawable(null);
      mImageView.setVisibility(View.GONE);
    } else {
      // Glide loads the image asynchronously, but visibility changes at once.
      Glide.with(getContext()).load(resId).into(mImageView);
      mImageView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shares NO_LABEL with setDescription. Passing 0 hides the action button.
   */
  public void setActionLabel(int resId) {
    if (resId == NO_LABEL) {
      mActionView.setText(null);
      mActionView.setVisibility(View.GONE);
    } else {
      mActionView.setText(resId);
      mActionView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * True if any one of the image, description or action is visible, and false only when all three
   * are hidden.
   */
  public boolean isShowingContent() {
    return mImageView.getVisibility() == View.VISIBLE
        || mDescriptionView.getVisibility() == View.VISIBLE
        || mActionView.getVisibility() == View.VISIBLE;
  }

  public void setActionClickedListener(OnEmptyViewActionButtonClickedListener listener) {
    mOnActionButtonClickedListener = listener;
  }

  @Override
  public void onClick(View v) {
    // Only the action view has this listener. A click with no listener set is ignored.
    if (mOnActionButtonClickedListener != null) {
      mOnActionButtonClickedListener.onEmptyViewActionButtonClicked();
    }
  }

  /** Interface for listening to the user clicking on the empty case action button. */
  public interface OnEmptyViewActionButtonClickedListener {
    public abstract void onEmptyViewActionButtonClicked();
  }
}
