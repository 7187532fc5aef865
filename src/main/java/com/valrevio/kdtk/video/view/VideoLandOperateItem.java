/*
 * Shows one landscape menu entry made of an icon and a label, inflated from its own layout into
 * this view. The icon and label start from the itemIcon and itemLabel XML attributes, and render
 * replaces both later; render relies on initView having already assigned the two child views.
 */
package com.valrevio.kdtk.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.view.BaseButtonView;

/**
 * 横屏菜单操作Item
 */
public class VideoLandOperateItem extends BaseButtonView {

    private ImageView icon;
    private TextView label;

    public VideoLandOperateItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoLandOperateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoLandOperateItem(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // The styled attributes are read into locals and recycled before inflating, since only the
        // icon id and the label are kept; -1 marks a missing icon.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.OperateItem, 0, 0);
        int resIcon = typedArray.getResourceId(R.styleable.OperateItem_itemIcon, -1);
        String labelStr = typedArray.getString(R.styleable.OperateItem_itemLabel);
        typedArray.recycle();

        // 创建视图
        View.inflate(context, R.layout.view_video_land_operate_item, this);

        // 获取控件
        icon = (ImageView) findViewById(R.id.iv_icon);
        label = (TextView) findViewById(R.id.tv_label);

        // 配置数据
        if (-1 != resIcon) icon.setImageResource(resIcon);
        label.setText(labelStr);
    }

    /**
     * 渲染
     *
     * @param drawableId 图标ID
     * @param text       文本
     */
    public void render(int drawableId, String text) {
        icon.setImageResource(drawableId);
        label.setText(text);

    }
}
