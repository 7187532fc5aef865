/*
 * A ListView that shows a channel tree from a ChannelModel through a ChannelAdapter and sends item
 * taps to a TreeViewItemClickListener. Call setChannelModel first and then initTreeViewAdapter.
 * setDelegate, setTreeViewItemClickDelegate and refreshChannelView all use the adapter and
 * listener created there. noChannelShow adds, updates or removes a no-data text in the parent
 * layout, based on the BeanManager channel parameter and the model's content. Each constructor
 * creates a loading dialog from DialogHelper, which showLoading and hideLoading toggle.
 */
package com.valrevio.kdtk.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.adapter.ChannelAdapter;
import com.valrevio.kdtk.component.treeview.TreeViewItemClickListener;
import com.valrevio.kdtk.model.ChannelModel;
import com.valrevio.kdtk.model.ChannelModule;
import com.valrevio.kdtk.util.DialogHelper;
import com.valrevio.kdtk.util.DisplayUtil;

public class ChannelView extends ListView {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    private ChannelModel channelModel;
    private Dialog loadingDialog;

    private ChannelAdapter adapter;
    private TreeViewItemClickListener treeViewListener;

    public void setTreeViewItemClickDelegate(TreeViewItemClickListener.TreeViewItemClickDelegate delegate) {
        treeViewListener.setDelegate(delegate);
    }

    public void setDelegate(ChannelAdapter.AdapterDelegate delegate) {
        adapter.setAdapterDelegate(delegate);
    }

    public ChannelView(Context context) {
        super(context);
        this.loadingDialog = DialogHelper.getInstance().getDataLoading(context);
    }

    public ChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadingDialog = DialogHelper.getInstance().getDataLoading(context);
    }

    /**
     * get ChannelModel
     *
     * @return ChannelModel
     */
    public ChannelModel getChannelModel() {
        return channelModel;
    }

    /**
     * set ChannelModel
     */
    public void setChannelModel(ChannelModel channelModel) {
        this.channelModel = channelModel;
    }

    /**
     * Refresh ChannelView
     */
    public void refreshChannelView() {
        adapter.notifyDataSetChanged();
    }

    private TextView getNoDataTv() {
        TextView tipEntry = new TextView(this.getContext());
        // The no_data id lets noChannelShow find this text later through the parent.
        tipEntry.setId(R.id.no_data);
        tipEntry.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.txt_size_large));
        return tipEntry;
    }

    /**
     * This creates the text only when none exists. The parent must be a RelativeLayout. An
     * existing text is returned unchanged.
     */
    private TextView ensureNoDataView(TextView tvNoChannel) {
        RelativeLayout fl_parent = (RelativeLayout) this.getParent();
        if (tvNoChannel == null) {
            tvNoChannel = getNoDataTv();
            fl_parent.addView(tvNoChannel);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float density = DisplayUtil.dipToPixels(getResources(), 1.0f);
            DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            // The bottom margin depends on the model type. For example, with heightPixels 1920 and
            // 1 dp = 3 px, type 1 gives (1920 - 1155) / 2 - 60 = 322, and type 2 gives (1920 -
            // 312) / 2 - 60 = 744. Other types use the full screen height.
            if (this.channelModel.getType() == 1) {
                height = (int) (((float) height - 385 * density) / 2f - density * 20);
            } else if (this.channelModel.getType() == 2) {
                height = (int) (((float) height - 104 * density) / 2f - density * 20);
            }
            params.setMargins(0, 0, 0, height);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The text is aligned to the bottom of treeview, so the bottom margin lifts it that
            // many pixels above that edge.
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.treeview);
            tvNoChannel.setLayoutParams(params);
        }
        return tvNoChannel;
    }

    public void noChannelShow() {
        ViewGroup fl_parent = (ViewGroup) this.getParent();
        TextView tvNoChannel = (TextView)fl_parent.findViewById(R.id.no_data);

        // There are three cases. With no channel parameter, the no-channel tip is shown. With a
        // channel but no content, the no-content tip is shown. Otherwise, any existing tip is
        // removed.
        if (BeanManager.obtainParam(ChannelModule.CHANNEL_PARAM) == null) {
            tvNoChannel = this.ensureNoDataView(tvNoChannel);
            tvNoChannel.setText(this.channelModel.getNoChannelTip());
        } else if (!channelModel.hasContent()) {
            tvNoChannel = this.ensureNoDataView(tvNoChannel);
            tvNoChannel.setText(this.channelModel.getNoContentTip());
        } else if (tvNoChannel != null) {
            ViewGroup parent = (ViewGroup) tvNoChannel.getParent();
            parent.removeView(tvNoChannel);
        }
    }

    /* 初始化 TreeView 适配器 */
    public void initTreeViewAdapter() {
        initTreeViewAdapter(ChannelView.MODE_DEFAULT, 0);
    }

    /**
     * 初始化 TreeView 适配器，按 channelType 选择条目布局
     */
    public void initTreeViewAdapter(int listviewType, int channelType) {
        // Types 2, 3, 4, 6 and 7 use the favorite item layout, type 5 uses the mistake item
        // layout, and 1 or any other value uses the home item layout.
        int itemLayout = R.layout.home_treeview_item;
        if (channelType == 1) {
            itemLayout = R.layout.home_treeview_item;
        } else if (channelType == 3 || 4 == channelType
                || channelType == 2 || 6 == channelType || 7 == channelType) {
            itemLayout = R.layout.channel_favorite_item;
        } else if (channelType == 5) {
            itemLayout = R.layout.channel_mistake_item;
        }
        int padding = DisplayUtil.dp2px(getResources(), 1.0f);
        this.adapter = new ChannelAdapter(channelModel, itemLayout, padding);
        this.setAdapter(adapter);

        // The listener is built on the new adapter. Calling this again replaces both, and
        // delegates set on the earlier pair are not carried over.
        this.treeViewListener = new TreeViewItemClickListener(adapter, listviewType);
        this.setOnItemClickListener(treeViewListener);
    }

    public void hideLoading() {
        loadingDialog.dismiss();
    }

    public void showLoading()
    {
        loadingDialog.show();
    }

}
