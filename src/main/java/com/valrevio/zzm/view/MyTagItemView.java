/*
 * Renders a list of CatDTO categories as rounded blue text chips in a FlowLayout, rebuilding them
 * on each setTags call. The layout is inflated in init, and click listeners are sent to an inner
 * container rather than to this view.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.CatDTO;
import com.valrevio.kdtk.util.CollectionUtil;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseLinearView;
import com.valrevio.kdtk.view.FlowLayout;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.zzm.R;

import java.util.List;

public class MyTagItemView extends BaseLinearView {

  private FlowLayout tagFlowLayout;

  public MyTagItemView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  public MyTagItemView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public MyTagItemView(final Context context) {
    super(context);
  }

  @Override
  protected void init(final Context context, final AttributeSet attrs) {
    View.inflate(context, R.layout.view_my_tag_item, this);
    tagFlowLayout = (FlowLayout) findViewById(R.id.layout_flow_tag);
  }

  public void setTags(List<CatDTO> list) {
    // The layout is made visible and cleared first, so a call with an empty list removes the old
    // chips and then hides it.
    tagFlowLayout.setVisibility(View.VISIBLE);
    tagFlowLayout.removeAllViews();
    if (CollectionUtil.isEmpty(list)) {
      tagFlowLayout.setVisibility(View.GONE);
      return;
    }

    // Sizes are converted from dp once per call; the 3 dp margin on each side gives 6 dp between
    // neighbouring chips.
    int paddingLeftRight = DensityUtil.dpToPx(8);
    int marginLeftRight = DensityUtil.dpToPx(3);
    int marginBottom = DensityUtil.dpToPx(6);
    for (int n = 0; n < list.size(); n++) {
      TextView tv = new TextView(getContext());
      // Dropping font padding keeps the text centred within the fixed 30 dp height.
      tv.setIncludeFontPadding(false);
      tv.setTextSize(14);
      tv.setTextColor(FragmentTags.getColor(R.color.white));
      tv.setBackgroundResource(R.drawable.shape_round_rect_blue_solid);
      tv.setMinWidth(DensityUtil.dpToPx(70));
      tv.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);

      FlowLayout.LayoutParams params =
              new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                      DensityUtil.dpToPx(30));
      params.leftMargin = marginLeftRight;
      params.rightMargin = marginLeftRight;
      params.bottomMargin = marginBottom;
      tv.setLayoutParams(params);

      tv.setGravity(Gravity.CENTER);
      tv.setText(list.get(n).getName());
      // Each chip carries its CatDTO as the view tag.
      tv.setTag(list.get(n));
      tagFlowLayout.addView(tv);
    }
  }

  @Override
  public void setOnClickListener(@Nullable View.OnClickListener l) {
    // Clicks are handled by the layout_my_tag child, and this view's own click listener is never
    // set.
    findViewById(R.id.layout_my_tag).setOnClickListener(l);
  }
}
