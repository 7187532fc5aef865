/*
 * A TextView drawn as a red badge with centred white 8sp text on the redpoint drawable. Its size
 * is fixed: an 8dp dot, or a 14dp badge once showNumber(true) is set. The view hides itself at
 * construction when AppConfig reports a non-debug build.
 */
package com.valrevio.kdtk.redpoint;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;

public class RedPointView extends TextView
{

    public RedPointView(Context context)
    {
        this(context, null);
    }

    public RedPointView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RedPointView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setGravity(Gravity.CENTER);
        this.setTextColor(Color.WHITE);
        // The 2dp right padding moves the text slightly left inside the badge.
        this.setPadding(0, 0, DensityUtil.dp2px(getResources(), 2), 0);
        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        this.setBackgroundResource(R.drawable.redpoint);
        // If the config cannot be fetched, the error is swallowed and the view stays visible.
        try
        {
            if (!((AppConfig) BeanManager.getBean(AppConfig.class)).isDebugVersion())
            {
                setVisibility(View.GONE);
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Only onMeasure reads this flag. showNumber does not request a layout, so the new size takes
     * effect at the next measure pass.
     */
    private boolean numberShown;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The measure specs are ignored and the size is always square. For example, at density 3,
        // 14dp gives 42px and 8dp gives 24px.
        if (numberShown)
        {
            setMeasuredDimension(DensityUtil.dp2px(getResources(), 14),
                DensityUtil.dp2px(getResources(), 14));
        } else
        {
            setMeasuredDimension(DensityUtil.dp2px(getResources(), 8),
                DensityUtil.dp2px(getResources(), 8));
        }
    }

    public void showNumber(boolean showNumber)
    {
        this.numberShown = showNumber;
    }

    public boolean needShowNumber()
    {
        return numberShown;
    }
}
