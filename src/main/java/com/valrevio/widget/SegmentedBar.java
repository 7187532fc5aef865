/*
 * Builds a white horizontal row of radio buttons from an inflated layout, sized to share the
 * screen width minus a margin on each side, with different shapes for the first, middle and last
 * buttons. Each button's id equals its child position, and buttonTexts keeps the names in that
 * same order. removeButton shifts the ids of later buttons down by one so this match holds.
 * bindViewPager links the group and a ViewPager both ways: checking a button moves the pager to
 * the same index, and selecting a page checks the button with that id. Each button's text colour
 * follows its own checked state.
 */
package com.valrevio.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class SegmentedBar extends LinearLayout {

    /**
     * 段落切换的监听器
     */
    public interface SegmentChangeListener {
        void onSegmentChanged(int position);
    }

    /**
     * Given in dp; init converts it with UiUtils.d2p and subtracts it twice, once for each side.
     */
    private static final int sideMargin = 60;// 边界预留的空间

    private RadioGroup radioGroup;
    private SegmentChangeListener segmentListener;
    private ViewPager viewPager;
    /**
     * Computed once in init and shared out by each addButtons call; e.g. a 1080 px wide screen
     * with a converted margin of 180 px leaves 720 px.
     */
    private int availableWidth;
    /**
     * The index of a name here matches its button's id and child position, which
     * getButtonIndexByText relies on.
     */
    private List<String> buttonTexts;

    public SegmentedBar(Context context) {
        super(context);
        init(context);
    }

    public SegmentedBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setClickable(boolean enabled) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setClickable(enabled);
        }
    }

    /**
     * Runs from both constructors. The inflated layout must hold a RadioGroup with id rg_segments,
     * because every other method uses radioGroup without a null check.
     */
    public void init(Context context) {
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.layout_segmented_bar, this, true);
        radioGroup = (RadioGroup) findViewById(R.id.rg_segments);
        // Uses the display width rather than the view's measured width, so buttons can be sized
        // before layout.
        availableWidth = getResources().getDisplayMetrics().widthPixels
                - UiUtils.d2p(sideMargin) * 2;
        buttonTexts = new ArrayList<String>();
    }

    /**
     * 批量添加段名称
     */
    public void addButtons(final String... names) {
        // Copies the varargs into a list so that the List overload does all the work.
        final List<String> list = new ArrayList<String>();
        for (String str : names) {
            list.add(str);
        }
        addButtons(list);
    }

    /**
     * 批量添加段名称
     */
    public void addButtons(final List<String> names) {
        // A list with fewer than two names adds nothing. Each button is availableWidth / size wide
        // and the remainder is dropped; e.g. 700 px over three names gives 233 px each. A second
        // call appends: index goes on from the buttons already in the bar.
        int index = buttonTexts.size();
        final int size = names.size();
        if (size > 1) {
            buttonTexts.addAll(names);
            for (String name : names) {
                index++;
                final RadioButton button = new RadioButton(getContext());
                // Ids start at 0, so each id equals the button's child position; onPageSelected
                // and the group listener treat that id as a page index.
                button.setId(index - 1);
                button.setTextColor(getResources().getColor(R.color.blue_a));
                // The pixel dimension divided by scaledDensity gives back the sp value that
                // setTextSize expects by default, so the resource size is not scaled twice.
                float fontSize = getResources().getDimension(R.dimen.size_15)
                        / getResources().getDisplayMetrics().scaledDensity;
                button.setTextSize(fontSize);
                button.setButtonDrawable(R.color.transparent);
                button.setTag(name);
                button.setPadding(0, 0, 0, 0);
                button.setGravity(Gravity.CENTER);
                // White when checked, blue_a otherwise. The first button is checked after this
                // listener is set, so it starts out white.
                button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            button.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            button.setTextColor(getResources().getColor(R.color.blue_a));
                        }
                    }
                });
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(availableWidth / size,
                        UiUtils.d2p(30));
                // The bar's first button gets the left-end shape and starts checked. The last name
                // gets the right-end shape, and every name between gets the middle shape.
                if (index == 1) {
                    button.setBackgroundResource(R.drawable.radiobutton_left_half);
                    button.setChecked(true);// 设置默认的段落为第一段
                    radioGroup.addView(button, layoutParams);
                } else if (index == buttonTexts.size()) {
                    button.setBackgroundResource(R.drawable.radiobutton_right_half);
                    radioGroup.addView(button, layoutParams);
                } else {
                    button.setBackgroundResource(R.drawable.radiobutton_middle_half);
                    // The negative margins pull each middle button 2 dp into its neighbours on
                    // both sides.
                    int margin = UiUtils.d2p(-2);
                    layoutParams.setMargins(margin, 0, margin, 0);
                    radioGroup.addView(button, layoutParams);
                }
                button.setText(name);
            }
        }
    }

    /**
     * 获得段落个数
     */
    public int getButtonSize() {
        // Counts views, not names; addButtons and removeButton keep the two counts in step.
        return radioGroup.getChildCount();
    }

    /**
     * 移除段落
     */
    public void removeButton(int index) {
        // An index at or beyond the list size does nothing.
        if (buttonTexts.size() > index) {
            buttonTexts.remove(index);
            radioGroup.removeViewAt(index);
            // When fewer than two buttons remain, no end shapes are restored.
            if (getButtonSize() >= 2) {
                // 恢复第一段的样式
                if (index == 0) {
                    final RadioButton firstView = (RadioButton) radioGroup.getChildAt(0);
                    if (firstView != null) {
                        firstView.setBackgroundResource(R.drawable.radiobutton_left_half);
                    }
                }
                // 恢复末尾段落的样式
                if (index == getButtonSize()) {
                    final RadioButton lastView = (RadioButton) radioGroup
                            .getChildAt(getButtonSize() - 1);
                    if (lastView != null) {
                        lastView.setBackgroundResource(R.drawable.radiobutton_right_half);
                    }
                }
            }

            // Lowers the ids of every button that moved left, so that ids keep matching child
            // positions.
            refreshButtonsId(index);
        }
    }

    /**
     * 刷新Button的Id
     */
    public void refreshButtonsId(int beginIndex) {
        // Read before any id changes, because it refers to the old numbering.
        final int checkedId = radioGroup.getCheckedRadioButtonId();
        RadioButton button;
        for (int i = beginIndex; i < getButtonSize(); i++) {
            button = (RadioButton) radioGroup.getChildAt(i);
            if (button != null) {
                // E.g. after index 1 of four buttons is removed, the buttons with ids 2 and 3 sit
                // at positions 1 and 2 and become 1 and 2.
                button.setId(button.getId() - 1);
            }
        }
        // A checked button after the removed one has just had its id lowered, so checking id minus
        // one points the group at that same button.
        if (checkedId > beginIndex) {
            radioGroup.check(checkedId - 1);
        }
    }

    /**
     * 根据按钮上的文字获得按钮的索引
     *
     * @return -1，代表没有这个对应的按钮
     */
    public int getButtonIndexByText(String str) {
        // Returns the button's position, since the list order matches the button order.
        return buttonTexts.indexOf(str);
    }

    /**
     * 设置段落切换需要的监听器
     */
    public void setOnSegmentChangeListener(SegmentChangeListener listener) {
        segmentListener = listener;
    }

    /**
     * 同指定的ViewPager关联到一起
     */
    public void bindViewPager(ViewPager pager) {
        viewPager = pager;
        // setOnPageChangeListener replaces any listener already set on the pager.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPx) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener is told here only when no button has this page's id; otherwise
                // checking the button below fires the group listener, which reports the change.
                if (segmentListener != null && radioGroup.findViewById(position) == null) {
                    segmentListener.onSegmentChanged(position);
                }

                RadioButton curButton = (RadioButton) radioGroup.findViewById(position);
                if (curButton != null) {
                    curButton.setChecked(true);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int position) {
                if (segmentListener != null) {
                    segmentListener.onSegmentChanged(position);
                }
                // Position here is the checked button's id, which equals its page index. When the
                // change came from onPageSelected, the pager is already on that item.
                viewPager.setCurrentItem(position, true);
            }
        });
    }

    /**
     * 设置是否显示Bar
     */
    public void setBarVisible(boolean visible, View headerDivider, View barDivider) {
        // The bar and barDivider show or hide together, while headerDivider always takes the
        // opposite state.
        setVisibility(visible ? View.VISIBLE : View.GONE);
        barDivider.setVisibility(visible ? View.VISIBLE : View.GONE);

        headerDivider.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /* 设置段落按钮是否可以点击 */
    public void setSegmentEnable(boolean isEnable) {
        // Unlike setClickable, this changes each button's enabled state.
        int btnCount = radioGroup.getChildCount();
        for (int i = 0; i < btnCount; i++) {
            View v = radioGroup.getChildAt(i);
            v.setEnabled(isEnable);
        }
    }

}
