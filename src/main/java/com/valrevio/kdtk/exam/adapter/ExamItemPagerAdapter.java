package com.valrevio.kdtk.exam.adapter;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valrevio.kdtk.exam.display.params.ExamDisplayParams;
import com.valrevio.kdtk.exam.operate.ExamOperate;
import com.valrevio.kdtk.exam.view.MaterialLayout;
import com.yt.ytdeep.client.dto.ExamItemDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages of an exercise, one per item; items that share a material (setSameMaterial) and
 * follow each other make one page: the material above, their own pager (ChildExamItemAdapter)
 * below. Each page view carries its position as tag. A page made before its item was loaded is
 * made again once it is (notifyDataSetChanged), and all are after setOperateArr.
 */
public class ExamItemPagerAdapter extends PagerAdapter {

    /**
     * Hears that a page's view was made, before it shows.
     */
    public interface OnPageLoadListener {
        void onPageLoaded(View view, int position);
    }

    private final Activity activity;
    private final ExamDisplayParams displayParams;
    private final Map<String, String> itemIndexMap;
    private final ExamItemPageBinder binder;
    private ExamOperate[] operateArr;
    private Map<Long, Long> sameMaterial;
    /** The operates of each page. */
    private List<List<ExamOperate>> pages = new ArrayList<List<ExamOperate>>();
    private OnPageLoadListener onPageLoadListener;
    private ViewPager.OnPageChangeListener onChildPageChangeListener;
    /** Made pages: whether their items were all loaded then, and for which set of operates. */
    private final Map<Object, PageState> made = new HashMap<Object, PageState>();
    private int version;

    private static class PageState {
        final int version;
        final boolean complete;

        PageState(int version, boolean complete) {
            this.version = version;
            this.complete = complete;
        }
    }

    public ExamItemPagerAdapter(Activity activity, ExamOperate[] operateArr, ExamDisplayParams displayParams,
                                String title, Map<String, String> itemIndexMap) {
        this.activity = activity;
        this.displayParams = displayParams;
        this.itemIndexMap = itemIndexMap;
        this.binder = new ExamItemPageBinder(activity, displayParams, title);
        this.operateArr = operateArr == null ? new ExamOperate[0] : operateArr;
        buildPages();
    }

    public void setOperateArr(ExamOperate[] operateArr) {
        this.operateArr = operateArr == null ? new ExamOperate[0] : operateArr;
        version++;
        buildPages();
        notifyDataSetChanged();
    }

    /**
     * Item id to material id of the items that share a material.
     */
    public void setSameMaterial(Map<Long, Long> sameMaterial) {
        this.sameMaterial = sameMaterial;
        version++;
        buildPages();
    }

    private void buildPages() {
        List<List<ExamOperate>> built = new ArrayList<List<ExamOperate>>();
        Long lastMaterial = null;
        for (ExamOperate each : operateArr) {
            Long material = sameMaterial == null ? null : sameMaterial.get(each.getExamItemId());
            if (material != null && material.equals(lastMaterial)) {
                built.get(built.size() - 1).add(each);
            } else {
                List<ExamOperate> page = new ArrayList<ExamOperate>();
                page.add(each);
                built.add(page);
            }
            lastMaterial = material;
        }
        pages = built;
    }

    public void setOnPageLoadListener(OnPageLoadListener listener) {
        this.onPageLoadListener = listener;
    }

    public void setOnChildPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.onChildPageChangeListener = listener;
    }

    /**
     * The (first) operate of page position; null when there is no such page.
     */
    public ExamOperate getOperate(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position).get(0) : null;
    }

    /**
     * The page and, in a material page, the position among its items of the item examItemId
     * (found by the item's order index when the id is 0 or not found); -1 as second when the
     * page holds one item.
     */
    public Pair<Integer, Integer> getPositionPair(int index, long examItemId) {
        for (int p = 0; p < pages.size(); p++) {
            List<ExamOperate> page = pages.get(p);
            for (int c = 0; c < page.size(); c++) {
                Long id = page.get(c).getExamItemId();
                if (examItemId != 0 && id != null && id == examItemId) {
                    return Pair.create(p, page.size() > 1 ? c : -1);
                }
            }
        }
        for (int p = 0; p < pages.size(); p++) {
            List<ExamOperate> page = pages.get(p);
            for (int c = 0; c < page.size(); c++) {
                if (page.get(c).getOrder() == index) {
                    return Pair.create(p, page.size() > 1 ? c : -1);
                }
            }
        }
        return Pair.create(index, -1);
    }

    /**
     * The item of the operate at order index arrived.
     */
    public void setDataItem(int index, ExamItemDTO data) {
        if (index >= 0 && index < operateArr.length && data != null
                && operateArr[index].getExamItemDTO() == null) {
            operateArr[index].setExamItemDTO(data);
        }
    }

    String numberOf(ExamOperate operate) {
        if (itemIndexMap != null && operate.getExamItemId() != null) {
            String number = itemIndexMap.get(String.valueOf(operate.getExamItemId()));
            if (number != null) {
                return number;
            }
        }
        return String.valueOf(operate.getOrder() + 1);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List<ExamOperate> page = pages.get(position);
        View view;
        if (page.size() > 1) {
            MaterialLayout material = new MaterialLayout(activity);
            ExamItemDTO first = null;
            for (ExamOperate each : page) {
                if (each.getExamItemDTO() != null) {
                    first = each.getExamItemDTO();
                    break;
                }
            }
            material.setMaterial(first == null ? null : first.getMaterial());
            ChildExamItemAdapter childAdapter = new ChildExamItemAdapter(this, binder, page, operateArr.length);
            material.getChildPager().setAdapter(childAdapter);
            if (onChildPageChangeListener != null) {
                material.getChildPager().addOnPageChangeListener(onChildPageChangeListener);
            }
            view = material;
        } else {
            view = binder.create(container);
            binder.bind(view, page.get(0), numberOf(page.get(0)), operateArr.length, true);
        }
        view.setTag(Integer.valueOf(position));
        container.addView(view);
        made.put(view, new PageState(version, isComplete(page)));
        if (onPageLoadListener != null) {
            onPageLoadListener.onPageLoaded(view, position);
        }
        return view;
    }

    private static boolean isComplete(List<ExamOperate> page) {
        for (ExamOperate each : page) {
            if (each.getExamItemDTO() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        made.remove(object);
    }

    @Override
    public int getItemPosition(Object object) {
        PageState state = made.get(object);
        Object tag = ((View) object).getTag();
        if (state == null || state.version != version || !(tag instanceof Integer)) {
            return POSITION_NONE;
        }
        int position = (Integer) tag;
        if (position >= pages.size()) {
            return POSITION_NONE;
        }
        if (!state.complete && isComplete(pages.get(position))) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }
}
