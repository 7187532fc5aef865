/*
 * Shows introduction images stacked vertically, capped at 550dp tall with a "more" button that
 * expands to full height. setImages fills the adapter and hides the whole view when there are no
 * images. Each row is a non-interactive SubsamplingScaleImageView; Glide downloads the image to a
 * file, whose pixel width sets a scale that fits the image to screen width minus 40dp. While
 * awaitingMeasure is set, onMeasure passes each new list height to adjustListHeight. That method
 * either caps the list and stops watching, or keeps it wrapping.
 */
package com.valrevio.lesson.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseLinearView;
import com.valrevio.lesson.R;
import com.valrevio.mediator.FragmentTags;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ImageIntroduceView extends BaseLinearView implements View.OnClickListener {

  /**
   * Static, so it is computed once when the class loads.
   */
  private static final int MAX_COLLAPSED_HEIGHT = DensityUtil.dpToPx(550);

  private RecyclerView recyclerView;
  private View          moreButton;
  private ImageAdapter  imageAdapter;
  /**
   * True until the list has been capped; while true, every height change is checked again.
   */
  private boolean       awaitingMeasure;
  /**
   * The last list height acted on, used to skip repeat measures with the same height.
   */
  private int           lastMeasuredHeight;

  public ImageIntroduceView(Context context) {
    super(context);
  }

  public ImageIntroduceView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (awaitingMeasure) {
      int measuredHeight = recyclerView.getMeasuredHeight();
      // setLayoutParams in adjustListHeight starts a new layout, so the zero and same-height
      // checks keep a measure pass from triggering the same adjustment again.
      if (measuredHeight > 0 && measuredHeight != lastMeasuredHeight) {
        lastMeasuredHeight = measuredHeight;
        adjustListHeight(measuredHeight);
      }
    }
  }

  @Override
  protected void initView(Context context, AttributeSet attrs) {
    this.setOrientation(LinearLayout.VERTICAL);
    View.inflate(context, R.layout.view_image_introduce, this);
    recyclerView = (RecyclerView) this.findViewById(R.id.view_recycler);
    imageAdapter = new ImageAdapter();
    recyclerView.setAdapter(imageAdapter);
    // The list never scrolls itself; its visible height comes only from its layout params, and
    // taller content is cut off until expanded.
    recyclerView.setLayoutManager(new LinearLayoutManager(context) {

      @Override public boolean canScrollHorizontally() {
        return false;
      }

      @Override public boolean canScrollVertically() {
        return false;
      }
    });
    moreButton = this.findViewById(R.id.btn_more);
    moreButton.setOnClickListener(this);

    // Height watching starts here and stops once the list has been capped.
    awaitingMeasure = true;
  }

  public void setImages(List<String> images) {
    // The images go into the adapter's own list; null is treated as no images.
    imageAdapter.updateImages(images);
    imageAdapter.notifyDataSetChanged();
    // CollectionUtils.isEmpty is true for both null and an empty list.
    if (!CollectionUtils.isEmpty(images)) {
      this.setVisibility(View.VISIBLE);
    } else {
      this.setVisibility(View.GONE);
    }
  }

  @Override public void onClick(View v) {
    if (R.id.btn_more == v.getId()) {
      // Expanding back to wrap content is not undone later, because awaitingMeasure was already
      // cleared when the list was capped.
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
      layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
      recyclerView.setLayoutParams(layoutParams);
      moreButton.setVisibility(View.GONE);
    }
  }

  private SubsamplingScaleImageView createImageItem(Context context) {
    SubsamplingScaleImageView imageItem = new SubsamplingScaleImageView(context) {

      // Returning false leaves every touch to the parent, so rows neither pan nor zoom.
      @Override public boolean onTouchEvent(@NonNull MotionEvent event) {
        return false;
      }
    };

    imageItem.setZoomEnabled(false);

    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    if (FragmentTags.isTablet(context)) {
      int imgWidth = DensityUtil.dpToPx(672);
      lp.leftMargin = (FragmentTags.getScreenWidth() - DensityUtil.dpToPx(40) - imgWidth) / 2;
    } else {
      FragmentTags.getScreenWidth();
    }
    // Row width is the screen width minus 40dp, with 20dp margins on each side; e.g. a 1080px
    // screen at density 3 gives 960px.
    lp.width = (int) (FragmentTags.getScreenWidth() * 1.0 - DensityUtil.dpToPx(40));
    lp.leftMargin = DensityUtil.dpToPx(20);
    lp.rightMargin = DensityUtil.dpToPx(20);
    imageItem.setLayoutParams(lp);
    return imageItem;
  }

  private void adjustListHeight(int measuredHeight) {
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
    // E.g. a 2000px list over the cap is fixed at 550dp with the button shown; a shorter list
    // wraps and hides the button.
    if (measuredHeight > MAX_COLLAPSED_HEIGHT) {
      // 调整成定高
      layoutParams.height = MAX_COLLAPSED_HEIGHT;
      moreButton.setVisibility(View.VISIBLE);
      // Stops watching, so a later measure does not reset the cap while the list is still
      // collapsed.
      awaitingMeasure = false;
    } else {
      // awaitingMeasure stays true here, so the list is rechecked as images load and it grows.
      layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
      moreButton.setVisibility(View.GONE);
    }
    recyclerView.setLayoutParams(layoutParams);
  }

  private int readImageWidth(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Reads only the image's size from the file header, without loading its pixels into memory.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    return options.outWidth;
  }

  private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter keeps its own list, so later changes to the caller's list do not affect it.
     */
    private List<String> items = new ArrayList<>();

    void updateImages(List<String> images) {
      items.clear();
      if (images != null) {
        items.addAll(images);
      }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
      return new RecyclerView.ViewHolder(createImageItem(parent.getContext())) {
      };
    }

    @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      // downloadOnly gives a local File, which the scale view decodes from a file URI.
      Glide.with(getContext()).load(items.get(position)).downloadOnly(new SimpleTarget<File>() {
        @Override public void onLoadFailed(Exception e, Drawable errorDrawable) {
          ((SubsamplingScaleImageView) holder.itemView)
              .setImage(ImageSource.resource(R.drawable.default_image_bg));
        }

        // Shows the default background while loading, so a recycled row does not show its previous
        // image.
        @Override public void onLoadStarted(Drawable placeholder) {
          ((SubsamplingScaleImageView) holder.itemView)
              .setImage(ImageSource.resource(R.drawable.default_image_bg));
        }

        @Override
        public void onResourceReady(final File resource, com.bumptech.glide.request.animation.GlideAnimation<? super File> glideAnimation) {
          SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) holder.itemView;
          // The scale fits the image to the row width, e.g. a 960px row with a 480px-wide image
          // gives 2.0.
          float initScale = (float) ((FragmentTags.getScreenWidth() * 1.0 - DensityUtil.dpToPx(40))
              / readImageWidth(resource.getPath()));
          // Using the initial scale as the maximum stops the image from being shown larger than
          // the row width.
          imageView.setMaxScale(initScale);
          // The view state starts at that scale with the top-left corner (0,0) as its center
          // point.
          ImageViewState imageViewState = new ImageViewState(initScale, new PointF(0, 0), 0);
          imageView.setImage(ImageSource.uri(Uri.fromFile(resource)), imageViewState);
        }
      });
    }

    @Override public int getItemCount() {
      return items.size();
    }
  }
}
