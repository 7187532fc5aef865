/*
 * Container for an app developer's native ad layout that reports its own window attach, detach and
 * click events to a NativeInnerListener. Until setNativeAdListener is called, these events are
 * only logged. It intercepts the start of every touch gesture, so the touches go to this view
 * rather than its children. A logo view can be placed in one of four corners of a container child,
 * and removeView refuses to remove that container.
 */
package com.nordaza.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.nativead.listener.NativeInnerListener;
import com.nordaza.ads.nativead.view.AdLogoView;

/**
 * 此类是app开发者自己的具体UI布局，对于该UI布局的属性及内容由开发者去修改。
 * 该类封装了用户点击事件，以及广告图标。
 */
public final class NativeAdView extends FrameLayout implements View.OnClickListener {
	
    private NativeInnerListener listener;

    private int logoWidth;
    private int logoHeight;
    private AdLogoView logoView;
    private FrameLayout container;
    /**
     * Read by setLogoViewLocation; values outside 0 to 3 are stored but place no logo.
     */
    int logoLocation = 0; // 0,1,2,3 对应右上，右下，左下，左上

    public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

    /**
     * 设置广告图标出现的位置
     *
     * @param location 图标位置： top_right = 0; bottom_right = 1; bottom_left = 2; top_left = 3;
     */
    private void setLogoViewLocation(int location) {

        // Clearing first keeps a single logo in the container when the location changes;
        // settingLogoView adds it back with the new layout params.
        if (container != null) {
            container.removeAllViews();
        }

        logoLocation = location;

        switch (logoLocation) {

            case 0:
                // Example: location 1 gives Gravity.BOTTOM | Gravity.END, the lower corner on the
                // end side; END and START follow layout direction, so the corners mirror in
                // right-to-left layouts.
                settingLogoView(new FrameLayout.LayoutParams(logoWidth, logoHeight,
                        Gravity.TOP | Gravity.END));
                break;
            case 1:
                settingLogoView(new FrameLayout.LayoutParams(logoWidth, logoHeight,
                        Gravity.BOTTOM | Gravity.END));
                break;
            case 2:
                settingLogoView(new FrameLayout.LayoutParams(logoWidth, logoHeight,
                        Gravity.BOTTOM | Gravity.START));
                break;
            case 3:
                settingLogoView(new FrameLayout.LayoutParams(logoWidth, logoHeight,
                        Gravity.TOP | Gravity.START));
                break;
            default:
                break;
        }

    }

    private void settingLogoView(FrameLayout.LayoutParams params) {
        logoView.setLayoutParams(params);
        // Max sizes plus adjustViewBounds keep the logo's aspect ratio inside the logoWidth by
        // logoHeight box.
        logoView.setMaxWidth(logoWidth);
        logoView.setMaxHeight(logoHeight);
        logoView.setAdjustViewBounds(true);
        if (container != null) {
            container.addView(logoView);
        }
    }

    @Override
	public void removeView(View v) {
		// The comparison is by reference, so only the container instance itself is protected;
		// removeAllViews below still removes it.
		if (container != v)
			super.removeView(v);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
	}

	@Override
	public void bringChildToFront(View child) {
		super.bringChildToFront(child);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listener == null) {
			Logger2.debug("NativeAdView onAttachedToWindow NativeAdInnerListener is null");
		} else {
			listener.onAdViewAttached();
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (listener == null) {
			Logger2.debug("NativeAdView onDetachedFromWindow NativeAdInnerListener is null");
		} else {
			listener.onAdViewDetached();
		}

	}

	/**
	 * 设置原生广告内部监听器，参数为空时忽略
	 *
	 * @param listener 原生广告内部监听器
	 */
	public void setNativeAdListener(NativeInnerListener listener) {

		// A null argument keeps whatever listener was set before.
		if (listener == null) {
			Logger2.error("NativeAdView setNativeAdListener param is null");
		} else {
			this.listener = listener;
		}
	}

	@Override
	public void onClick(View view) {
		if (listener == null) {
			Logger2.error("NativeAdView not register to nativeAd");
		} else {
			listener.onAdViewClick();
		}
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN takes the whole gesture away from the children and sends
        // it to this view's onTouchEvent. The later events of that gesture go straight to this
        // view without calling this method again.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.onInterceptTouchEvent(event);
        }
        return true;
    }

}
