/*
 * Shows the evaluation tips as a dialog whose content is built entirely in code: a title, the
 * numbered tips and one button that dismisses it. onCreate stacks them in a vertical box with a
 * white rounded background, then makes the window transparent and sizes it to the screen width.
 */
package com.valrevio.zzm.spoken.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.UiUtils;

/**
 * How the spoken test's evaluation works, shown once before the first evaluation: read the
 * sentence aloud, tap the wave to finish, and the reading is scored word by word.
 */
public class EvaluatorTipsDialog extends Dialog {

    public EvaluatorTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws; it removes the default dialog title
        // because the box has its own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int padding = UiUtils.d2p(20);
        // The bottom padding is smaller because the 44 dp button row already adds space below the
        // tips.
        box.setPadding(padding, padding, padding, UiUtils.d2p(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(UiUtils.d2p(8));
        // The rounded white shape is the box's own background; the window background is made
        // transparent below so the corners show.
        box.setBackground(background);

        TextView title = new TextView(context);
        title.setText("评测小贴士");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.parseColor("#222222"));
        title.setGravity(Gravity.CENTER);
        box.addView(title);

        TextView tips = new TextView(context);
        tips.setText("1. 点击录音按钮后，对着麦克风清晰地朗读句子；\n"
                + "2. 读完后点击波形结束录音，系统会为你的朗读打分；\n"
                + "3. 单词按得分显示颜色：绿色读得好，黄色一般，红色需要多练习；\n"
                + "4. 请在安静的环境中练习，评测需要联网。");
        tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tips.setTextColor(Color.parseColor("#666666"));
        tips.setLineSpacing(UiUtils.d2p(4), 1f);
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tipsParams.topMargin = UiUtils.d2p(12);
        box.addView(tips, tipsParams);

        TextView ok = new TextView(context);
        ok.setText("我知道了");
        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ok.setTextColor(Color.parseColor("#3ca6fe"));
        ok.setGravity(Gravity.CENTER);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The fixed 44 dp full-width row gives the button a large tap area.
        box.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.d2p(44)));

        setContentView(box);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The width is 4/5 of the screen, so 1080 px gives 864 px; the height follows the
            // content.
            getWindow().setLayout(UiUtils.getScreenWidth() * 4 / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }
}
