/*
 * Shows a titled horizontal list of items with a "view all" label, set up by the typeLayout
 * attribute read in init. The type picks the title text and limits how many items are shown: type
 * 1 shows up to 12 and other types up to 6. setDataList swaps in the caller's list and hides the
 * whole view when that list is empty. One listener from setOnClickListener serves the "view all"
 * label and the item views; the label's tag holds the type and each item's tag holds its data
 * object.
 */
package com.valrevio.book.myshelf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevio.book.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseLinearView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 学习页面横向列表
 */
public class LearningHorizontalRecyclerView extends BaseLinearView {
    private TextView viewAllView;
    private ItemAdapter adapter;
    private List dataList;
    private OnClickListener onItemClickListener;
    private int shelfType;

    public LearningHorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LearningHorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LearningHorizontalRecyclerView(Context context) {
        super(context);
    }

    /**
     * 绑定点击事件
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener onItemClickListener) {
        // Item views get this listener only when they are created in onCreateViewHolder, so
        // holders made before this call keep no listener.
        this.onItemClickListener = onItemClickListener;
        viewAllView.setOnClickListener(onItemClickListener);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        if (attrs != null) {
            int[] mAttr = new int[]{R.attr.typeLayout};
            TypedArray ta = context.obtainStyledAttributes(attrs, mAttr);
            // Type 1 is used when the attribute is absent from attrs; with no attrs at all the
            // type stays 0, so neither title branch runs and the limit is 6.
            shelfType = ta.getInt(0, 1);
            ta.recycle();
        }
        dataList = new ArrayList();
        inflate(context, R.layout.view_learning_recycler_horizontal, this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.view_recycler);
        // Each item gets 10dp on its left; the decoration widens the first item's left and the
        // last item's right to 20dp.
        recyclerView.addItemDecoration(createItemDecoration(DensityUtil.dp2px(10)));

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        viewAllView = (TextView) findViewById(R.id.tv_all);

        switch (shelfType) {
            case 1:
                tvName.setText("我的书籍");
                viewAllView.setText("查看全部");
                break;
            case 2:
                tvName.setText("我的课程");
                viewAllView.setText("查看全部");
                break;
            default:
                break;
        }
        // A listener shared with the items can read the type from this tag, while item views carry
        // their data object instead.
        viewAllView.setTag(shelfType);
    }

    public List getDataList() {
        return dataList;
    }

    public void setDataList(List dataList) {
        setVisibility(View.VISIBLE);

        // The list is kept, not copied, so clear() later empties the caller's list too. Visibility
        // then follows CollectionUtils.isNotEmpty on it.
        this.dataList = dataList;
        adapter.notifyDataSetChanged();
        if (CollectionUtils.isNotEmpty(this.dataList)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void clear() {
        // After setDataList(null) this does nothing; clearing does not change visibility, so the
        // view stays shown but empty.
        if (dataList != null) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer dataList at every call, so it always reflects the list last passed to
     * setDataList.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rootView = inflater.inflate(R.layout.view_learning_horizontal_item, parent, false);
            // Gives every item root the same id, so the shared listener can check getId() to tell
            // an item click from a click on the "view all" label.
            rootView.setId(R.id.view_item);
            if (onItemClickListener != null) {
                rootView.setOnClickListener(onItemClickListener);
            }
            return new LearningItemViewHolder(rootView, shelfType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // i stays below the limit from getItemCount, so only the first 12 or 6 entries are
            // ever bound.
            Object data = dataList.get(i);
            viewHolder.itemView.setTag(data);
            ((LearningItemViewHolder) viewHolder).bind(data);
        }

        @Override
        public int getItemCount() {
            // Example: type 1 with 20 entries shows 12, type 2 with 4 entries shows 4, and a null
            // or empty list gives 0.
            return CollectionUtils.isNotEmpty(dataList) ? Math.min(dataList.size(), getMaxCount()) : 0;
        }

    }

    private RecyclerView.ItemDecoration createItemDecoration(final int spacing) {
        return new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = spacing;

                //加上合理的marin间距
                int positon = parent.getChildLayoutPosition(view);
                if (positon == 0) {
                    outRect.left = DensityUtil.dp2px(20);
                } else if (positon == adapter.getItemCount() - 1) {
                    outRect.right = DensityUtil.dp2px(20);
                    outRect.left = spacing;
                } else {
                    outRect.left = spacing;
                }

            }
        };
    }

    private int getMaxCount() {
        // Type 1 allows 12 items; any other type allows 6.
        return 1 == shelfType ? 12 : 6;
    }
}
