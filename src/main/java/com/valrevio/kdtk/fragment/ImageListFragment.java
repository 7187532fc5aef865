/*
 * Shows the image addresses from the "data" string list in a black HackyViewPager, one PhotoView
 * per page, loaded through ImageLoader. The adapter builds and removes pages as the user swipes.
 * Tapping on or outside a photo finishes the host activity, with R.anim.no_change as both the
 * enter and exit animation.
 */
package com.valrevio.kdtk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.kdtk.util.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pager over the image addresses in the "data" argument; tapping an image closes the
 * hosting activity with the no-change animation.
 */
public class ImageListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HackyViewPager pager = new HackyViewPager(inflater.getContext());
        pager.setBackgroundColor(Color.BLACK);
        // Missing arguments or a missing list give an empty pager rather than a null list in the
        // adapter.
        ArrayList<String> urls = getArguments() == null ? null : getArguments().getStringArrayList("data");
        pager.setAdapter(new ImageAdapter(urls == null ? new ArrayList<String>() : urls));
        return pager;
    }

    private void close() {
        FragmentActivity activity = getActivity();
        // A tap can arrive while the fragment is detached, and then nothing happens.
        if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(R.anim.no_change, R.anim.no_change);
        }
    }

    private class ImageAdapter extends PagerAdapter {
        private final ArrayList<String> urls;

        ImageAdapter(ArrayList<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the PhotoView itself, because instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    close();
                }

                @Override
                public void onOutsidePhotoTap() {
                    close();
                }
            });
            ImageLoader.loadImage(container.getContext(), urls.get(position), photoView);
            // Added to the container before it is returned; destroyItem later removes this same
            // view.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
