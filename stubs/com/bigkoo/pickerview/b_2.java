/* Stand-in: Android-PickerView 3.x's OptionsPickerView (not served) under the obfuscated name the app's code uses: Builder a_2, OnOptionsSelectListener b_3, a(List, List, List) = setPicker, e() = show; a small working three-wheel picker in a bottom dialog. */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class b_2 {

    /** OnOptionsSelectListener: the rows chosen when the user confirms. */
    public interface b_3 {
        void a(int options1, int options2, int options3, View v);
    }

    /** Builder. */
    public static class a_2 {
        private final Context context;
        private final b_3 listener;
        private String title = "";
        private String submitText = "\u786e\u5b9a";
        private int contentTextSizeSp = 18;
        private int headerTextSizeSp = 16;
        private int dividerColor = 0xFFD5D5D5;
        private int centerTextColor = 0xFF2A2A2A;
        private int option1;
        private int option2;
        private int option3;
        private WheelView.b_2 dividerType = WheelView.b_2.FILL;
        private boolean cancelableOutside = true;

        public a_2(Context context, b_3 listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Title text. */
        public a_2 c(String title) {
            this.title = title;
            return this;
        }

        /** Size of the wheels' text, in sp. */
        public a_2 i(int sp) {
            this.contentTextSizeSp = sp;
            return this;
        }

        /** Divider colour. */
        public a_2 j(int color) {
            this.dividerColor = color;
            return this;
        }

        /** Colour of the chosen rows' text. */
        public a_2 k(int color) {
            this.centerTextColor = color;
            return this;
        }

        /** Rows chosen at the start. */
        public a_2 a(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            return this;
        }

        public a_2 a(WheelView.b_2 dividerType) {
            this.dividerType = dividerType;
            return this;
        }

        /** Whether a touch outside closes the picker. */
        public a_2 b(boolean cancelable) {
            this.cancelableOutside = cancelable;
            return this;
        }

        /** Size of the title and buttons, in sp. */
        public a_2 g(int sp) {
            this.headerTextSizeSp = sp;
            return this;
        }

        /** Confirm button text. */
        public a_2 a(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }
    }

    private final a_2 config;
    private List<?> options1 = new ArrayList<Object>();
    private List<? extends List<?>> options2 = new ArrayList<List<?>>();
    private List<? extends List<? extends List<?>>> options3 = new ArrayList<List<List<?>>>();

    b_2(a_2 config) {
        this.config = config;
    }

    /** setPicker: the three linked lists. */
    public void a(List<?> options1, List<? extends List<?>> options2,
                  List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1 == null ? new ArrayList<Object>() : options1;
        this.options2 = options2 == null ? new ArrayList<List<?>>() : options2;
        this.options3 = options3 == null ? new ArrayList<List<List<?>>>() : options3;
    }

    /** show. */
    public void e() {
        final Context context = config.context;
        // Shown in a Dialog window here; by default the library adds its picker view to the
        // activity's decor view instead of opening a dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(config.cancelableOutside);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int pad = px(context, TypedValue.COMPLEX_UNIT_DIP, 12);
        header.setPadding(pad, pad, pad, pad);
        TextView cancel = headerText(context, "\u53d6\u6d88");
        TextView title = headerText(context, config.title);
        title.setGravity(Gravity.CENTER);
        final TextView submit = headerText(context, config.submitText);
        header.addView(cancel);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(submit);
        root.addView(header);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        final WheelView wheel1 = wheel(context);
        final WheelView wheel2 = wheel(context);
        final WheelView wheel3 = wheel(context);
        // All three wheels are always added, and a wheel stays empty when setPicker got no list
        // for it; the library's picker hides the second and third wheels when their lists are
        // null.
        for (WheelView w : new WheelView[]{wheel1, wheel2, wheel3}) {
            wheels.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(wheels);

        wheel1.setItems(labels(options1));
        wheel1.setCurrentItem(config.option1);
        fillSecond(wheel1, wheel2, config.option2);
        fillThird(wheel1, wheel2, wheel3, config.option3);
        wheel1.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fillSecond(wheel1, wheel2, 0);
                fillThird(wheel1, wheel2, wheel3, 0);
            }
        });
        wheel2.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fillThird(wheel1, wheel2, wheel3, 0);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (config.listener != null) {
                    config.listener.a(wheel1.getCurrentItem(), wheel2.getCurrentItem(),
                            wheel3.getCurrentItem(), submit);
                }
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private void fillSecond(WheelView wheel1, WheelView wheel2, int selected) {
        int i1 = wheel1.getCurrentItem();
        wheel2.setItems(i1 < options2.size() ? labels(options2.get(i1)) : new ArrayList<String>());
        wheel2.setCurrentItem(selected);
    }

    private void fillThird(WheelView wheel1, WheelView wheel2, WheelView wheel3, int selected) {
        int i1 = wheel1.getCurrentItem();
        int i2 = wheel2.getCurrentItem();
        List<String> items = new ArrayList<String>();
        if (i1 < options3.size() && options3.get(i1) != null && i2 < options3.get(i1).size()) {
            items = labels(options3.get(i1).get(i2));
        }
        wheel3.setItems(items);
        wheel3.setCurrentItem(selected);
    }

    private WheelView wheel(Context context) {
        WheelView wheel = new WheelView(context);
        wheel.setTextSize(px(context, TypedValue.COMPLEX_UNIT_SP, config.contentTextSizeSp));
        wheel.setDividerColor(config.dividerColor);
        wheel.setTextColorCenter(config.centerTextColor);
        wheel.setDividerType(config.dividerType);
        return wheel;
    }

    private TextView headerText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.headerTextSizeSp);
        return view;
    }

    private static int px(Context context, int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    /** An item's text: its getPickerViewText() when it has one, else toString(). */
    private static List<String> labels(List<?> items) {
        List<String> labels = new ArrayList<String>();
        if (items == null) {
            return labels;
        }
        for (Object item : items) {
            labels.add(label(item));
        }
        return labels;
    }

    private static String label(Object item) {
        if (item == null) {
            return "";
        }
        try {
            // Any item class with a public getPickerViewText() is asked for its text by
            // reflection. The library calls that method only for items that implement its
            // IPickerViewData interface and uses toString() for the rest. Here, a call that fails
            // also falls back to toString().
            Method method = item.getClass().getMethod("getPickerViewText");
            Object text = method.invoke(item);
            return text == null ? "" : text.toString();
        } catch (ReflectiveOperationException e) {
            return item.toString();
        }
    }
}
