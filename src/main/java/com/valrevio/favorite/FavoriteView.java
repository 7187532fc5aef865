/*
 * Shows a favorite toggle icon whose state (1 favorited, 0 not, -1 waiting for a server reply) is
 * read from and written to FavoriteManager. setFavoriteData sets the state to -1 and queries the
 * server. A click plays a scale animation, sends the toggled value and keeps the state at -1 until
 * the reply arrives. Both kinds of reply go through setFavorite, which swaps the drawable and
 * notifies the FavoriteChangeListener, and a reply is dropped if the view's data has since changed
 * to another id or type. Clicks by visitors open the login dialog instead.
 */
package com.valrevio.favorite;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.listener.AnimationStartListener;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.FeedbackNavigator;

import java.util.List;

/**
 * 收藏按钮View
 * 
 */
public class FavoriteView extends ImageView implements View.OnClickListener {

    /**
     * Called from setFavorite whenever the state really changes, so it also fires on server
     * replies, not only on user actions.
     */
    protected FavoriteChangeListener favoriteListener;
    /** 收藏状态 */
    protected int favoriteState;
    /**
     * Chosen from the skin mode in the constructor and in refreshIcon, so a value set through
     * setUnFavoriteResource is replaced the next time refreshIcon runs.
     */
    protected int unFavoriteResId;
    protected int favoriteResId;
    /** 需要判断收藏状态的数据 */
    protected FavoriteData favoriteData;

    /**
     * The view registers itself as its own OnClickListener, so an outside listener is kept here
     * and called after the view's own handling.
     */
    private OnClickListener clickListener;

    public FavoriteView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FavoriteView);
        // A missing favorite attribute means state 0.
        favoriteState = a.getBoolean(R.styleable.FavoriteView_favorite, false) ? 1 : 0;
        int skinMode = AppSettings.getInstance().getSkinMode();
        if(1 == skinMode){
            unFavoriteResId = R.drawable.ic_favorite_skin;
        }else{
            unFavoriteResId = R.drawable.ic_btn_favorite;
        }
        // The src_favorite attribute can override the favorited drawable; the unfavorited drawable
        // ignores attributes and follows only the skin mode.
        favoriteResId = a.getResourceId(R.styleable.FavoriteView_src_favorite, R.drawable.ic_btn_favorite_pressed);
        a.recycle();
        setImageResource(favoriteState == 1 ? favoriteResId : unFavoriteResId);

    }

    public void setOnFavoriteChangeListener(FavoriteChangeListener favoriteListener) {
        this.favoriteListener = favoriteListener;
    }

    public void setFavoriteResouce(int resId) {
        this.favoriteResId = resId;
        // Redraws only when the changed drawable is the one currently on screen.
        if (favoriteState == 1) setImageResource(resId);
    }

    public void setUnFavoriteResource(int resId) {
        this.unFavoriteResId = resId;
        if (favoriteState == 0) setImageResource(resId);
    }

    public void setLoadingResource(int resId) {

    }

    /**
     * Returns early only when the requested value equals a settled state; from -1 every call
     * applies. Example: state -1 and setFavorite(false) give state 0, the unfavorited drawable and
     * OnFavoriteChanged(false).
     */
    public void setFavorite(boolean favorite) {
        // 状态未变化时不处理，加载中(-1)时允许改变
        if ((favoriteState == 0 && !favorite) || (favoriteState == 1 && favorite)) {
            return;
        }
        favoriteState = favorite ? 1 : 0;
        setImageResource(favoriteState == 1 ? favoriteResId : unFavoriteResId);
        if (favoriteListener != null) favoriteListener.OnFavoriteChanged(favoriteState == 1 ? true : false);
    }

    public void setFavoriteData(FavoriteData favoriteData) {
        if (null != this.favoriteData) {
            // Same id and type as the current data means no new query, so binding the same item
            // again keeps its state.
            if (this.favoriteData.getId().equals(favoriteData.getId()) && this.favoriteData.getType().equals(favoriteData.getType())) {
                return; // 两次获取的都是一个对象，不再加载状态
            }
        }
        this.favoriteData = favoriteData;
        // Marks the state as pending, so clicks do not toggle until loadFavoriteStatus gets its
        // reply.
        favoriteState = -1;
        loadFavoriteStatus();
    }

    /**
     * Replacing the platform listener would bypass onClick, so the given listener is only stored
     * and is called from onClick.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (UserManager.getInstance().isVisitor()) {
            FeedbackNavigator.showLoginDialog(getContext(), true);
            return;
        }
        // Only a settled state can be toggled: 0 asks to favorite and 1 asks to unfavorite. -1
        // (loading, or a request in flight) is ignored, which keeps repeated taps from sending
        // overlapping requests.
        if (favoriteState != -1) {// 此时才能进行操作
            playFavoriteAnimation(favoriteState == 0);
            favoriteState = -1;
        }
        // Runs on every click by a logged-in user, even when the toggle was ignored.
        if (clickListener != null) clickListener.onClick(v);
    }

    /**
     * 从服务器加载用户此组件的收藏状态
     */
    protected void loadFavoriteStatus() {
        if (favoriteData != null) {
            // Captured so the reply can be matched against whatever data the view holds when the
            // reply arrives.
            final long id = favoriteData.getId();
            final int type = favoriteData.getType();
            FavoriteManager.getInstance().isFavorite(favoriteData, new FavoriteManager.FavoriteQueryCallback() {
                @Override
                public void onCompleted(int t, boolean success, List<FavoriteData> data) {
                    // 验证当前回调的收藏信息与当前显示的是否相同
                    if (id == favoriteData.getId() && type == favoriteData.getType()) {
                        if (success) {// 接收返回值
                            // A non-empty result list means favorited; a failed query shows the
                            // item as not favorited.
                            setFavorite(data != null && data.size() > 0 ? true : false);
                        } else {// 失败则显示为未收藏
                            setFavorite(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * 动画效果
     */
    protected void playFavoriteAnimation(final boolean favorite) {
        // The request is sent before the animation starts; the drawable swapped below is
        // provisional until the reply calls setFavorite.
        updateFavoriteOnServer(favorite);// 更新服务器的收藏状态
        ScaleAnimation sA = new ScaleAnimation(1f, 1.25f, 1f, 1.25f, Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0.25f);
        ScaleAnimation sA2 = new ScaleAnimation(1f, 0.75f, 1f, 0.75f, Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0.25f);
        sA.setDuration(500);
        sA.setAnimationListener(new AnimationStartListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Shows the requested state at once, while onClick has already set the state to
                // -1.
                setImageResource(favorite ? favoriteResId : unFavoriteResId);
            }
        });
        sA2.setDuration(500);
        // Starts after the first scale's 500 ms, so the whole set runs for 1000 ms.
        sA2.setStartOffset(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(sA);
        animationSet.addAnimation(sA2);
        startAnimation(animationSet);
    }

    /**
     * 更新服务器的收藏状态
     */
    protected void updateFavoriteOnServer(final boolean favorite) {
        if (favoriteData != null) {
            final long id = favoriteData.getId();
            final int type = favoriteData.getType();
            // A position is sent only when the data carries a resource DTO; otherwise null is
            // passed.
            Long position = null;
            if (favoriteData.getResourceDTO() != null) {
                position = favoriteData.getResourceDTO().getPcrId();
            }
            FavoriteManager.getInstance().setFavorite(favorite, favoriteData, position, new FavoriteManager.FavoriteQueryCallback() {
                @Override
                public void onCompleted(int t, boolean success, List<FavoriteData> data) {
                    // 验证当前回调的收藏信息与当前显示的是否相同
                    if (id == favoriteData.getId() && type == favoriteData.getType()) {
                        if (success) CustomToast.showToast(favorite ? "收藏成功" : "已取消收藏");
                        // Because the state is -1 here, setFavorite always applies. Example: a
                        // click on an unfavorited item sends true; on success it toasts and sets
                        // state 1, and on failure setFavorite(false) restores state 0 and its
                        // drawable.
                        setFavorite(success ? favorite : !favorite);
                    }
                }
            });
        }
    }

    /**
     * 刷新皮肤相关图标
     */
    public void refreshIcon(){
        // Only the unfavorited drawable depends on skin mode 1; the favorited drawable stays as it
        // is.
        int skinMode = AppSettings.getInstance().getSkinMode();
        if(1 == skinMode){
        	unFavoriteResId = R.drawable.ic_favorite_skin;
        }else{
        	unFavoriteResId = R.drawable.ic_btn_favorite;
        }
        // While the state is -1, this shows the unfavorited drawable.
        setImageResource(favoriteState == 1 ? favoriteResId : unFavoriteResId);
    }

    /**
     * 监听收藏状态改变接口
     * 
     */
    public interface FavoriteChangeListener {
        public void OnFavoriteChanged(boolean isFavorite);
    }
}
