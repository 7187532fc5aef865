/*
 * Builds and shows a grid of course cells and keeps the course list it was given. bindData
 * rebuilds the rows, one cell per course plus blank cells, and tags each cell with its CourseItem.
 * A click changes that item's checked flag in place, repaints the affected cells and calls the
 * listener. getResult hands back the same list, so it reflects every click since the last
 * bindData. The choice mode and listener are read at click time, so setChoiceMode may come before
 * or after bindData.
 */
package com.valrevio.kdtk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DisplayUtil;

import java.util.ArrayList;

/**
 * A titled block of courses, three to a row (CourseChoiceActivity). In choice mode 1 each course
 * is checked and unchecked on its own; in mode 2 a tap checks that course alone and tells the
 * listener. Until data is bound the block shows "加载中".
 */
public class CourseListView extends LinearLayout {

    /**
     * Values for setChoiceMode; any value other than CHOICE_MODE_SINGLE behaves as multiple
     * choice, since onCellClick only tests for single.
     */
    public static final int CHOICE_MODE_MULTIPLE = 1;
    public static final int CHOICE_MODE_SINGLE = 2;

    private static final int COLUMNS = 3;
    private static final int COLOR_TEXT = 0xFF474747;

    /**
     * One course of the block: its name and id, and whether it is checked.
     */
    public static class CourseItem {
        public String name;
        public long id;
        public boolean checked;

        public CourseItem(String name, long id, boolean checked) {
            this.name = name;
            this.id = id;
            this.checked = checked;
        }
    }

    public interface OnItemCheckedListener {
        void onItemChecked(CourseItem item);
    }

    private final TextView titleView;
    private final LinearLayout rows;
    /**
     * Multiple choice until setChoiceMode says otherwise; the listener stays null until then and
     * is skipped while null.
     */
    private int choiceMode = CHOICE_MODE_MULTIPLE;
    private OnItemCheckedListener listener;
    /**
     * The list passed to bindData, not a copy; clicks write into its items.
     */
    private ArrayList<CourseItem> items;

    public CourseListView(Context context) {
        this(context, null);
    }

    public CourseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // One dp in pixels, multiplied below for each padding.
        int dp = DisplayUtil.dp2px(getResources(), 1);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFA8A8A8);
        titleView.setPadding(dp * 10, dp * 10, dp * 10, dp * 6);
        addView(titleView);
        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        addView(rows);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The listener is called after every click, in either mode, with the clicked item.
     */
    public void setChoiceMode(int choiceMode, OnItemCheckedListener listener) {
        this.choiceMode = choiceMode;
        this.listener = listener;
    }

    /**
     * The courses with their checks as the user left them; null while no data is bound.
     */
    public ArrayList<CourseItem> getResult() {
        return items;
    }

    /**
     * Shows the courses; null shows the block as loading.
     */
    public void bindData(ArrayList<CourseItem> data) {
        this.items = data;
        // Old cells are dropped first, so a second bindData never leaves cells of the previous
        // list behind.
        rows.removeAllViews();
        if (data == null) {
            TextView loading = new TextView(getContext());
            loading.setText("加载中");
            loading.setGravity(Gravity.CENTER);
            loading.setTextColor(0xFFA8A8A8);
            int dp = DisplayUtil.dp2px(getResources(), 1);
            loading.setPadding(0, dp * 12, 0, dp * 12);
            rows.addView(loading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i < data.size(); i++) {
            // A new row starts every COLUMNS items; with 7 courses rows start at indices 0, 3 and
            // 6, and the last row holds one course plus two blank cells.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                rows.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // row is never null here, since index 0 always starts a row first.
            row.addView(createCell(data.get(i)), cellParams());
        }
        // The last row is filled up with empty cells so every cell keeps a third of the width.
        int rest = data.size() % COLUMNS;
        // row stays null for an empty list, which shows no rows at all.
        if (row != null && rest != 0) {
            for (int i = rest; i < COLUMNS; i++) {
                View blank = new View(getContext());
                row.addView(blank, cellParams());
            }
        }
    }

    private LayoutParams cellParams() {
        int dp = DisplayUtil.dp2px(getResources(), 1);
        // Width 0 with weight 1 gives each cell, blank ones included, an equal share of the row.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(dp * 5, dp * 5, dp * 5, dp * 5);
        return params;
    }

    private TextView createCell(final CourseItem item) {
        final TextView cell = new TextView(getContext());
        int dp = DisplayUtil.dp2px(getResources(), 1);
        cell.setGravity(Gravity.CENTER);
        cell.setSingleLine(true);
        cell.setPadding(dp * 5, dp * 12, dp * 5, dp * 12);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_small));
        cell.setText(item.name);
        cell.setBackgroundResource(R.drawable.course_item_btn);
        // The tag is how single-choice mode finds each cell's item when it unchecks the others.
        cell.setTag(item);
        renderCheck(cell, item.checked);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCellClick(cell, item);
            }
        });
        return cell;
    }

    private void onCellClick(TextView cell, CourseItem item) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            // Walks every row and cell; the loading text is not a LinearLayout and blank cells
            // carry no tag, so both are skipped.
            for (int r = 0; r < rows.getChildCount(); r++) {
                View row = rows.getChildAt(r);
                if (!(row instanceof LinearLayout)) {
                    continue;
                }
                LinearLayout cells = (LinearLayout) row;
                for (int c = 0; c < cells.getChildCount(); c++) {
                    View other = cells.getChildAt(c);
                    if (other.getTag() instanceof CourseItem && other != cell) {
                        ((CourseItem) other.getTag()).checked = false;
                        renderCheck((TextView) other, false);
                    }
                }
            }
            // Tapping a course that is already checked keeps it checked and still calls the
            // listener.
            item.checked = true;
        } else {
            item.checked = !item.checked;
        }
        renderCheck(cell, item.checked);
        if (listener != null) {
            listener.onItemChecked(item);
        }
    }

    private void renderCheck(TextView cell, boolean checked) {
        // The checked state is shown two ways: the cell's selected state, for its background, and
        // the text colour.
        cell.setSelected(checked);
        cell.setTextColor(checked ? 0xFF2CB6F7 : COLOR_TEXT);
    }
}
