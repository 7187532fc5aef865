package com.valrevio.kdtk.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.TitleBars;
import com.valrevio.kdtk.util.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures the user picked (argument "data", their addresses or paths; "position" the one to
 * show first), one page each; the title bar of the screen shows which one it is, and its option
 * button takes the shown one out. getDeleteIndexList says which of the given pictures were taken
 * out (their places in "data"); with none left the screen goes back.
 */
public class DeleteListFragment extends BaseFragment {

    private final List<String> images = new ArrayList<String>();
    /** The place in "data" of each picture still shown. */
    private final List<Integer> places = new ArrayList<Integer>();
    private final List<Integer> deleted = new ArrayList<Integer>();
    private ViewPager pager;
    private final ImagePagerAdapter adapter = new ImagePagerAdapter();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable data = getArguments() == null ? null : getArguments().getSerializable("data");
        if (data instanceof List) {
            List<String> list = (List<String>) data;
            for (int i = 0; i < list.size(); i++) {
                images.add(list.get(i));
                places.add(i);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_delete_list;
    }

    @Override
    protected void initViews() {
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        int start = getArguments() == null ? 0 : getArguments().getInt("position", 0);
        if (start > 0 && start < images.size()) {
            pager.setCurrentItem(start, false);
        }
    }

    @Override
    protected void initData() {
        View option = getActivity() == null ? null : getActivity().findViewById(R.id.option);
        if (option instanceof TextView) {
            option.setVisibility(View.VISIBLE);
            ((TextView) option).setText("删除");
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrent();
                }
            });
        }
        showIndex();
    }

    @Override
    protected void bindActions() {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
    }

    /**
     * The places in "data" of the pictures taken out, in the order they were taken out.
     */
    public List<Integer> getDeleteIndexList() {
        return deleted;
    }

    private void deleteCurrent() {
        if (images.isEmpty()) {
            return;
        }
        int current = pager.getCurrentItem();
        deleted.add(places.remove(current));
        images.remove(current);
        adapter.notifyDataSetChanged();
        if (images.isEmpty()) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return;
        }
        showIndex();
    }

    private void showIndex() {
        if (getActivity() != null) {
            TitleBars.setTitle(getActivity(), images.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + images.size());
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // pictures move when one before them is taken out
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.load(container.getContext(), images.get(position), image);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
