package com.valrevio.pointtask;

import com.valrevio.kdtk.ui.ShareConfig;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.mediator.route.ShareHelper;

/**
 * Earning points by sharing: sharing the app (or any content of it) earns points; the share goes
 * out from here, and the points are counted by the server as the share is reported.
 */
public class ShareTaskFragment extends TaskPageFragment {

    private ShareConfig shareConfig;

    @Override
    protected String getTaskTitle() {
        return "分享任务";
    }

    @Override
    protected String getTaskIntro() {
        return "分享应用或其中的内容给好友，即可获得积分。";
    }

    @Override
    protected String getActionText() {
        return "去分享";
    }

    @Override
    protected void onAction() {
        if (shareConfig == null) {
            shareConfig = ShareHelper.createShareConfig(getActivity());
        }
        if (shareConfig == null) {
            return;
        }
        ShareHelper.bindMediaProvider(shareConfig, new ShareHelper.ShareMediaProvider() {
            @Override
            public ShareMedia createShareMedia(int platform) {
                String appName = String.valueOf(getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
                ShareMedia media = new ShareMedia(getActivity(), null, ShareMedia.TYPE_DEFAULT, true);
                media.setTitle(appName);
                media.setDescription("我在用" + appName + "学习，一起来吧！");
                return media;
            }
        });
        shareConfig.show();
    }
}
