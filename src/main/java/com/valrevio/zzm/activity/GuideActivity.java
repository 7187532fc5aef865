package com.valrevio.zzm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.zzm.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;
    private Button enterButton;

    /**
     * One page per entry; onPageSelected treats the last index, 3 here, as the final page.
     */
    private int[] guideImageResIds = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4 };

    /**
     * Filled once in initViews and reused by the adapter, which adds and removes these same views
     * instead of creating new ones.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();

    /**
     * Fractions of screen height and width used by layoutEnterButton; see the worked example
     * there.
     */
    private static final float SPACING_RATIO = 0.3554f;
    private static final float BUTTON_HEIGHT_RATIO = 0.073f;
    private static final float BUTTON_WIDTH_RATIO = 0.26f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        // 标识进入过向导页面
        AppSettings.getInstance().setEnterGuide(false);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        enterButton = (Button) findViewById(R.id.btn_enter);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // 生成引导图片
        DisplayImageOptions imageLoaderOptions = CrashReportHelper.getDisplayImageOptions(R.drawable.shape_rect_guide,
                R.drawable.shape_rect_guide, true, false);
        for (int resId : guideImageResIds) {
            ImageView imageView = createImageView();
            imageViews.add(imageView);
            imageLoader.displayImage("drawable://" + resId, imageView, imageLoaderOptions);
        }
        layoutEnterButton();
    }

    @Override
    protected void initDatas() {
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.addOnPageChangeListener(this);
        enterButton.setOnClickListener(this);
    }

    @Override
    protected void bindActions() {

    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // New visitors go to login; everyone else has the user config applied and goes to the home
        // tab. Either way the guide finishes, so it is not left on the back stack.
        if (v.getId() == R.id.btn_enter) {
            if (UserManager.getInstance().isVisitorNew()) {
                FeedbackNavigator.toLoginMulti(this, false);
            } else {
                UserManager.getInstance().userConfig();
                Intent intent = new Intent(GuideActivity.this, HomeTabActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: with 4 images endPosi is 3, so the button shows on the fourth page and is
        // INVISIBLE, keeping its layout space, on pages 0 to 2.
        int endPosi = guideImageResIds.length - 1;
        if (endPosi == position) {
            enterButton.setVisibility(View.VISIBLE);
        } else {
            enterButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // position is always below imageViews.size() because getCount returns that size, so
            // the modulo leaves it unchanged.
            ImageView imageView = imageViews.get(position % imageViews.size());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-instantiate its pages on any
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Example on a 1080x1920 screen: spaceHeight = 682, buttonHeigt = 140 so the height set is
     * 420, and buttonWidth = 280. Only the existing params object is edited, with no
     * setLayoutParams call, so the values apply when the button is next laid out; the cast
     * requires btn_enter's parent to be a FrameLayout.
     */
    private void layoutEnterButton() {
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int spaceHeight = (int) (heightPixels * SPACING_RATIO);
        int buttonHeigt = (int) (heightPixels * BUTTON_HEIGHT_RATIO);
        int buttonWidth = (int) (widthPixels * BUTTON_WIDTH_RATIO);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) enterButton.getLayoutParams();
        layoutParams.width = buttonWidth;
        layoutParams.height = buttonHeigt * 3;
        layoutParams.topMargin = spaceHeight;
    }
}
