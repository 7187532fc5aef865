/*
 * An entry point for setting tags, shown in one of two styles. One is a compact horizontal bar
 * with the text on the left and a small button on the right. The other is a large, centered
 * empty-state prompt with a wide button below the text. bindModuleState restyles the same three
 * inflated views in place, and each branch sets the same properties. This lets it switch freely
 * between states on repeated calls. Click listeners go to the button, not to the whole view.
 */
package com.valrevio.lesson.recommend.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.lesson.R;
import com.valrevio.mediator.FragmentTags;

/**
 * 设置标签入口
 *
 */
public class SettingTagView extends BaseCustomView {

  /**
   * Its parent must be a FrameLayout, because setContainerSize casts its layout params to that
   * type.
   */
  private LinearLayout container;
  private TextView titleText;
  private Button actionButton;
  
  public SettingTagView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  
  public SettingTagView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public SettingTagView(Context context) {
    super(context);
  }
  
  @Override
  protected void initView(Context context, AttributeSet attrs) {
    View.inflate(context, R.layout.view_setting_tag, this);
    container = (LinearLayout) this.findViewById(R.id.root_view);
    titleText = (TextView) this.findViewById(R.id.tv_text);
    actionButton = (Button) this.findViewById(R.id.btn_setting_tag);
  }
  
  /**
   * Routes the listener to the button only, so taps on the text or background do nothing.
   */
  @Override
  public void setOnClickListener(@Nullable View.OnClickListener l) {
    actionButton.setOnClickListener(l);
  }
  
  /**
   * 为指定的模块组装状态
   * 
   * @param empty 是否属于空白模块
   */
  public void bindModuleState(boolean empty) {
    // Forces the view visible every time it is bound, whichever style is chosen.
    this.setVisibility(View.VISIBLE);
    
    if (empty) {
      applyEmptyStyle();
    } else {
      container.setBackgroundResource(R.color.app_background);
      container.setOrientation(LinearLayout.HORIZONTAL);
      container.setGravity(Gravity.CENTER_VERTICAL);
      // Compact bar: 45dp tall, and the top margin is reset to 0.
      setContainerSize(DensityUtil.dpToPx(45), 0);
      
      titleText.setText(FragmentTags.getString(R.string.setting_tag));
      titleText.setGravity(Gravity.CENTER_VERTICAL);
      titleText.setTextSize(16.0f);
      // Resets any extra line spacing the empty style added.
      titleText.setLineSpacing(0, 1.0f);
      titleText.setPadding(DensityUtil.dpToPx(15), 0, 0, 0);
      // Zero width with weight 1 lets the text fill the leftover width, which pushes the button to
      // the right end.
      LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
                                                                    LinearLayout.LayoutParams.WRAP_CONTENT);
      lp1.weight = 1.0f;
      titleText.setLayoutParams(lp1);
      
      actionButton.setBackgroundResource(R.drawable.selector_round_blue_stroke_2);
      actionButton.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(DensityUtil.dpToPx(76),
                                                                    DensityUtil.dpToPx(30));
      // A 76x30dp button, vertically centered and kept 15dp from the right edge.
      lp2.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
      lp2.rightMargin = DensityUtil.dpToPx(15);
      actionButton.setLayoutParams(lp2);
    }
  }
  
  private void applyEmptyStyle() {
    container.setBackgroundResource(R.color.white);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setGravity(Gravity.CENTER);
    // Empty style: height wraps the content and a 60dp top margin pushes the block down.
    setContainerSize(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(60));
    
    titleText.setText(FragmentTags.getString(R.string.setting_tag_of_empty));
    titleText.setGravity(Gravity.CENTER);
    titleText.setTextSize(14.0f);
    // Adds 20dp of extra space between lines of the longer empty-state message.
    titleText.setLineSpacing(DensityUtil.dpToPx(20), 1.0f);
    // Clears the 15dp left padding the compact style may have left.
    titleText.setPadding(0, 0, 0, 0);
    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
    titleText.setLayoutParams(lp1);
    
    actionButton.setBackgroundResource(R.drawable.selector_round_blue_stroke_1);
    actionButton.setGravity(Gravity.CENTER);
    // A larger 240x44dp button, centered and 30dp below the text.
    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(DensityUtil.dpToPx(240),
                                                                  DensityUtil.dpToPx(44));
    lp2.gravity = Gravity.CENTER;
    lp2.topMargin = DensityUtil.dpToPx(30);
    actionButton.setLayoutParams(lp2);
  }

  /**
   * 设置根容器的高度和上边距
   */
  private void setContainerSize(int height, int topMargin) {
    // Reuses the existing params so other fields are kept; only height and top margin change.
    FrameLayout.LayoutParams lpRoot = (FrameLayout.LayoutParams) container.getLayoutParams();
    lpRoot.height = height;
    lpRoot.topMargin = topMargin;
    container.setLayoutParams(lpRoot);
  }
  
}
