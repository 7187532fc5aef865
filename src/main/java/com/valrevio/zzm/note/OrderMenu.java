/*
 * A full-size overlay listing the sort options of the note list that NoteListActivity currently
 * shows. show() asks the current fragment, a BookNoteFragment or the child of a VideoNoteFragment,
 * for its option titles, fills the RecyclerView and makes the overlay visible; a tap on the
 * overlay outside a row hides it. A row is highlighted when its position matches the stored
 * "book_order_type" or "video_order_type", both defaulting to 1. Tapping row 0 or 1 stores type 1
 * or 2, then requeries the book notes or swaps in the simple or complex video fragment, and hides
 * the menu. The context is cast to NoteListActivity, so the view must live in that activity.
 */
package com.valrevio.zzm.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.R;

import java.util.Arrays;
import java.util.List;

public class OrderMenu extends RelativeLayout {

    /**
     * Kept for inflation, for preferences and for the casts to NoteListActivity.
     */
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Null until the first show, so the adapter reports zero rows until then.
     */
    private List<String> orderItems;


    public OrderMenu(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public OrderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public OrderMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        View view = View.inflate(context, R.layout.view_order_menu, this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Draws a 1-pixel translucent white line under each visible row, from the left padding to
        // the width minus the right padding; the variable named right holds the right padding.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#23ffffff"));
                paint.setStrokeWidth(1);
                int left = parent.getPaddingLeft();
                int right = parent.getPaddingRight();
                int right2 = parent.getWidth();
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    int bottom = child.getBottom();
                    c.drawLine(left, bottom, right2 - right, bottom, paint);
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new OrderAdapter());

        // With a root given, View.inflate returns that root, so this listener sits on the whole
        // overlay and any tap a row does not consume dismisses the menu.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setBackgroundColor(UiUtils.getColor(R.color.half_transparent));
    }

    /**
     * If the current fragment is neither type, no titles are set and the overlay keeps its current
     * visibility.
     */
    public void show(){
        NoteListActivity noteListActivity = (NoteListActivity)context;
        Fragment fragment = noteListActivity.getCurrentFragment();
        if(fragment instanceof BookNoteFragment){
            NoteListFragment noteListFragment=(NoteListFragment)fragment;
            String[] orders = noteListFragment.getOrderMenu();
            setOrderMenu(orders);
        }
        if(fragment instanceof VideoNoteFragment){
            VideoNoteFragment videoNoteFragment=(VideoNoteFragment)fragment;
            NoteListFragment noteFragment =(NoteListFragment) videoNoteFragment.getChild();
            String[] orders = noteFragment.getOrderMenu();
            setOrderMenu(orders);
        }
    }

    /**
     * The adapter is refreshed before the overlay is shown, so it never appears with stale titles.
     */
    private void setOrderMenu(String[] orders){
        orderItems = Arrays.asList(orders);
        recyclerView.getAdapter().notifyDataSetChanged();
        if(getVisibility() == View.GONE){
            setVisibility(VISIBLE);
        }
    }

    public void dismiss(){
        if(getVisibility() == View.VISIBLE){
            setVisibility(GONE);
        }
    }

    class OrderItemHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View divider;

        public OrderItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_menu);
             divider = itemView.findViewById(R.id.view_line);
        }
    }

    class OrderAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row root's XML layout params are not applied.
            View view = View.inflate(parent.getContext(), R.layout.view_order_holder, null);
            OrderItemHolder orderItemHolder = new OrderItemHolder(view);
            return orderItemHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            OrderItemHolder orderItemHolder = (OrderItemHolder)holder;
            // Highlighting is read from preferences on every bind; e.g. book_order_type 2 makes
            // row 1 #3ca6fe and row 0 color_22, and only row 0 shows its divider.
            final SharedPreferenceUtil sp = new SharedPreferenceUtil(context);
            NoteListActivity noteListActivity = (NoteListActivity)context;
            final Fragment fragment = noteListActivity.getCurrentFragment();
            if(fragment instanceof BookNoteFragment){
                if(position == 0){
                    int book_type = sp.getVal("book_order_type",1);
                    if(book_type == 1){
                        orderItemHolder.title.setTextColor(Color.parseColor("#3ca6fe"));
                    }else{
                        orderItemHolder.title.setTextColor(UiUtils.getColor(R.color.color_22));
                    }
                    orderItemHolder.divider.setVisibility(View.VISIBLE);
                }
                if(position == 1){
                    int book_type = sp.getVal("book_order_type",1);
                    if(book_type == 2){
                        orderItemHolder.title.setTextColor(Color.parseColor("#3ca6fe"));
                    }else{
                        orderItemHolder.title.setTextColor(UiUtils.getColor(R.color.color_22));
                    }
                    orderItemHolder.divider.setVisibility(View.GONE);
                }
            }
            if(fragment instanceof VideoNoteFragment){
                if(position == 0){
                    int book_type = sp.getVal("video_order_type",1);
                    if(book_type == 1){
                        orderItemHolder.title.setTextColor(Color.parseColor("#3ca6fe"));
                    }else{
                        orderItemHolder.title.setTextColor(UiUtils.getColor(R.color.color_22));
                    }
                    orderItemHolder.divider.setVisibility(View.VISIBLE);
                }
                if(position == 1){
                    int book_type = sp.getVal("video_order_type",1);
                    if(book_type == 2){
                        orderItemHolder.title.setTextColor(Color.parseColor("#3ca6fe"));
                    }else{
                        orderItemHolder.title.setTextColor(UiUtils.getColor(R.color.color_22));
                    }
                    orderItemHolder.divider.setVisibility(View.GONE);
                }
            }
            orderItemHolder.title.setText(orderItems.get(position));
            // The position is stored on the title view and read back in the click handler.
            orderItemHolder.title.setTag(position);
            orderItemHolder.title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer)v.getTag();
                    // The fragment tested here is the one captured when the row was bound.
                    if(fragment instanceof BookNoteFragment){
                        switch (position){
                            case 0:
                                sp.putSharedPreferences("book_order_type",1);
                                break;
                            case 1:
                                sp.putSharedPreferences("book_order_type",2);
                                break;
                        }
                        ((BookNoteFragment)fragment).queryNote();
                    }
                    NoteListActivity noteListActivity = (NoteListActivity)context;
                    // For video notes, choosing an order replaces the shown fragment through the
                    // activity instead of requerying.
                    if(fragment instanceof VideoNoteFragment){
                        switch (position){
                            case 0:
                                sp.putSharedPreferences("video_order_type",1);
                                noteListActivity.addSimpleVideoFragment();
                                break;
                            case 1:
                                sp.putSharedPreferences("video_order_type",2);
                                noteListActivity.addComplexVideoFragment();
                                break;
                        }
                    }
                    setVisibility(GONE);

                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until show() has supplied titles.
            return orderItems ==null ? 0 : orderItems.size();
        }
    }

}
