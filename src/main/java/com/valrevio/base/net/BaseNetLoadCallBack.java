/*
 * Wraps the base callback with a progress dialog that appears after a delay. preExecute first runs
 * the base cache check, then schedules a task on a shared main-thread handler that shows the
 * dialog after 800 ms if no response has come and the activity is not finishing. doCallBack marks
 * the request as answered and dismisses the dialog if it was shown, then hands the response to the
 * base routing. Subclasses must provide bizSuccessProcess.
 */
package com.valrevio.base.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.ralriro.tool.StringUtil;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.Logger;

import java.lang.reflect.Type;

/**
 * 基础回调类，带有对话框
 * @param <T>
 */
public abstract class  BaseNetLoadCallBack<T> extends BaseNetCallBack<T>{
    
    // 用于延迟显示进度框的主线程Handler
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Used when a constructor is given a blank title; the same rule applies to tipMsg below.
     */
    private String tipTitle = "提示";
    private String tipMsg = "正在加载中...";
    /**
     * Stays true unless a constructor that takes isShowDialog sets it.
     */
    private boolean isShowDialog = true;
    
    /**
     * Null until the delayed task actually shows the dialog.
     */
    private ProgressDialog loadDialog;

    /**
     * Hides the parent's public context field. Every constructor sets both fields to the same
     * activity.
     */
    public Activity context;

    // 标示请求是否回执
    private boolean requestIsBack;
    // 进度框是否显示
    private boolean hasShow;


    
    


    
    /**
     * A blank tipTitle or tipMsg keeps the default text instead of showing an empty dialog.
     */
    public BaseNetLoadCallBack(Activity context, Class<?> tClass, String tipTitle,String tipMsg) {
        super(context, tClass);
        this.context = context;
        if (StringUtil.isNotBlank(tipTitle)) {
            this.tipTitle = tipTitle;
        }
        if (StringUtil.isNotBlank(tipMsg)) {
            this.tipMsg = tipMsg;
        }
    }
    
    /**
	 * 构造函数
	 * 
	 * @param activity
	 *            调用页面
	 * @param tClass
	 *            类型
	 * @param tipTitle
	 *            对话框标题
	 * @param tipMsg
	 *            对话框内容
	 * @param isRunnUIThread
	 *            是否处于ui线程上
	 */
	public BaseNetLoadCallBack(Activity activity, Class<?> tClass,
			String tipTitle, String tipMsg, boolean isRunnUIThread) {
		super(activity, tClass);
		this.context = activity;
		if (StringUtil.isNotBlank(tipTitle)) {
			this.tipTitle = tipTitle;
		}
		if (StringUtil.isNotBlank(tipMsg)) {
			this.tipMsg = tipMsg;
		}
	}
    
    /**
     * @param tipTitle 对话框标题
     * @param tipMsg 对话框内容
     * @param activity 调用页面
     * @param tClass 类型
     * @param isShowDialog 是否显示对话框
     */
    public BaseNetLoadCallBack(Activity activity, Class<?> tClass, String tipTitle, String tipMsg, boolean isRunnUIThread, boolean isShowDialog) {
        super(activity, tClass);
        this.context = activity;
        // Only the constructors that take isShowDialog change the default, so every other
        // constructor shows the dialog.
        this.isShowDialog = isShowDialog;
        if (StringUtil.isNotBlank(tipTitle)) {
            this.tipTitle = tipTitle;
        }
        if (StringUtil.isNotBlank(tipMsg)) {
            this.tipMsg = tipMsg;
        }
    }
    
    public BaseNetLoadCallBack(Activity context, Type type, String tipTitle,
			String tipMsg) {
		super(context, type);
		this.context = context;
		if (StringUtil.isNotBlank(tipTitle)) {
			this.tipTitle = tipTitle;
		}
		if (StringUtil.isNotBlank(tipMsg)) {
			this.tipMsg = tipMsg;
		}
	}

	/**
	 * @param tipTitle
	 *            对话框标题
	 * @param tipMsg
	 *            对话框内容
	 * @param context
	 *            调用页面
	 * @param type
	 *            类型
	 * @param isRunnUIThread
	 *            是否处于ui线程上
	 */
	public BaseNetLoadCallBack(Activity context, Type type, String tipTitle,
			String tipMsg, boolean isRunnUIThread) {
		super(context, type);
		this.context = context;
		if (StringUtil.isNotBlank(tipTitle)) {
			this.tipTitle = tipTitle;
		}
		if (StringUtil.isNotBlank(tipMsg)) {
			this.tipMsg = tipMsg;
		}
	}

	/**
	 * @param tipTitle
	 *            对话框标题
	 * @param tipMsg
	 *            对话框内容
	 * @param context
	 *            调用页面
	 * @param type
	 *            类型
	 * @param isShowDialog
	 *            是否显示对话框
	 */
	public BaseNetLoadCallBack(Activity context, Type type, String tipTitle,
			String tipMsg, boolean isRunnUIThread, boolean isShowDialog) {
		super(context, type);
		this.context = context;
		this.isShowDialog = isShowDialog;
		if (StringUtil.isNotBlank(tipTitle)) {
			this.tipTitle = tipTitle;
		}
		if (StringUtil.isNotBlank(tipMsg)) {
			this.tipMsg = tipMsg;
		}
	}
    
	public BaseNetLoadCallBack(Activity context, Type type){
		// Passing null title and message falls back to the default dialog text.
		this(context, type, null, null);
	}

	public BaseNetLoadCallBack(Activity context, Class<?> tClass) {
		this(context, tClass, null, null);
	}
    
    /**
     * 构造函数
     * @param context 调用页面
     * @param type 类型
     * @param isRunnUIThread 是否处于ui线程上
     * @param isShowDialog 是否弹出对话框
     */
    public BaseNetLoadCallBack(Activity context, Type type, boolean isRunnUIThread, boolean isShowDialog) {
        this(context, type, null, null, isRunnUIThread, isShowDialog);
    }
    
    /**
     * 构造函数
     * @param context 调用页面
     * @param tClass 类型
     * @param isRunnUIThread 是否处于ui线程上
     * @param isShowDialog 是否弹出对话框
     */
    public BaseNetLoadCallBack(Activity context, Class<?> tClass, boolean isRunnUIThread, boolean isShowDialog) {
	    this(context, tClass, null, null, isRunnUIThread, isShowDialog);   
	}
    
    @Override
    public void doCallBack(NetResponse<T> response) {
        try {
            // Set before dismissing, so a delayed show task that has not run yet sees the flag and
            // does not open the dialog.
            requestIsBack = true;
            // 消除进度框
            if (isShowDialog && loadDialog != null && hasShow) {
                loadDialog.dismiss();
            }
        } catch (Throwable e) {
            // A dialog error is logged and swallowed so super.doCallBack still delivers the
            // response.
            Logger.e(getClass().getSimpleName(), "", e);
        }
        super.doCallBack(response);
    }
    
    @Override
    public boolean preExecute(NetRequest<T> request) {
        // The base cache check runs first, so cached data is posted before the dialog is
        // scheduled.
        boolean result = super.preExecute(request);
        try {
    	    // preExecute runs inside a background AsyncTask, so the dialog work goes through the
    	    // main-thread handler with an 800 ms delay, which keeps fast replies from flashing a
    	    // dialog.
    	    if (isShowDialog) {
        		// 请求未返回且页面未关闭时延迟显示进度框
        		handler.postDelayed(new Runnable() {
        
        		    @Override
        		    public void run() {
        
        		        // Showing a dialog on a finishing activity is skipped, as is showing one
        		        // after the response has already arrived.
        		        if (!requestIsBack && !context.isFinishing()) {
        			    // hasShow is set alongside the dialog so doCallBack knows there is
        			    // something to dismiss.
        			    loadDialog = ProgressDialog.show(context, tipTitle, tipMsg);
        			    hasShow = true;
        		        }
        		    }
        		}, 800);
    	    }

	    
        } catch (Throwable e) {
            // Scheduling errors are logged so the base result still returns.
            Logger.e(getClass().getSimpleName(), "", e);
        }
        return result;
    }

    @Override
    public void failure(RPCResult<T> result, NetResponse<T> response) {
        // Passes failures straight to the base error routing.
        super.failure(result, response);
    }
    
    /**
     * Made abstract again so every concrete subclass must decide how to deliver successful data.
     */
    @Override
    public abstract void bizSuccessProcess(RPCResult<T> result, NetResponse<T> response);
}
