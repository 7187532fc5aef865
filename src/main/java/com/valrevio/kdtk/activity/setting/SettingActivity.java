package com.valrevio.kdtk.activity.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.UserDTO;
import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.base.tool.Util;
import com.valrevio.tools.UpdateManager;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.kdtk.activity.DevelopmentActivity;
import com.valrevio.kdtk.activity.SimpleDisplayActivity;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.dialog.StorageDialog;
import com.valrevio.kdtk.event.NoteSyncEvent;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.ui.SectionTextItemCell;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.kdtk.util.SpanUtil;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.kdtk.util.AppPaths;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.view.StoragePathView;
import com.valrevio.kdtk.view.SwitchItemView;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity2 implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "SettingActivity";

    private ConfirmDialog confirmDialog;
    private View changePwdView;
    private SectionTextItemCell cacheClearItem;
    private View introduceView;
    private SectionTextItemCell updateVersionItem;
    private SectionTextItemCell commentItem;
    private View devView;
    private SwitchItemView offlineSwitch;//移动网络下载开关
    private SwitchItemView playSwitch;
    private SwitchItemView backgroundPlaySwitch;
    private AsyncTask<Void, Void, Void> cacheTask;
    private View optionsView;
    private StorageDialog storageDialog;
    private StoragePathView storagePathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.register(this);
        setContentView(R.layout.setting_view);
        updateExitVisibility();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBusUtil.unregister(this);
        UpdateManager.getInstance().destory();
        if (cacheTask != null)
            cacheTask.cancel(true);
        super.onDestroy();
    }

    public void onEvent(NoteSyncEvent event) {
        updateExitVisibility();
    }

    private void updateExitVisibility() {
        View vExit = findViewById(R.id.tv_exit);
        if (getCurrentUser().isAnyMouse()) {//游客
            vExit.setVisibility(View.GONE);
        } else {
            vExit.setVisibility(View.VISIBLE);
        }
        AppConfig config = (AppConfig)BeanManager.getBean(AppConfig.class);
        if (config.getChannel().equals("monkey")) {
            vExit.setVisibility(View.GONE);
        }
    }

    public long getFolderSize(int count, File file) {

        long size = 0;
        File[] fileList = file.listFiles();

        if (fileList == null) {
            return 0;
        }

        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(count, fileList[i]);

            } else {
                size = size + fileList[i].length();

            }
        }

        if (size > 1024 * 1024 * 1024) {
            count++;
        }
        return size;
    }

    public String formatDiskSize(int count, long diskSize) {

        String size = "0";
        int t1 = (int)(diskSize / (1024 * 1024));// M
        int t2 = (int)((diskSize % (1024 * 1024)) / 1024); // K
        DecimalFormat df = new DecimalFormat(".0");

        if (count > 0) {
            size = df.format(count + t1 / (float)1024) + "GB";
        } else if (t1 > 0) {
            size = df.format(t1 + t2 / (float)1024) + "MB";
        } else {
            size = "0" + df.format(t2 / (float)1024) + "MB";
        }

        return size;

    }

    interface FileDeleteListener {

        void onDeleteFile(File file);
    }

    private void deleteRecursively(FileDeleteListener cb, File dir) {
        if (dir == null) {
            return;
        }

        if (dir.isDirectory()) {
            File[] files = dir.listFiles();

            if (files != null) {
                for (File file : files) {
                    deleteRecursively(cb, file);
                }
            }
        } else {
            if (cb != null) {
                cb.onDeleteFile(dir);
            }
            dir.delete();
        }
    }

    @Override
    protected void initViews() {
        setTopTitle("设置");
        ScrollView ll = (ScrollView)findViewById(R.id.content);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)ll.getLayoutParams();
        p.addRule(RelativeLayout.BELOW, R.id.bar_top);
        ll.setLayoutParams(p);

        updateExitVisibility();

        storagePathView = (StoragePathView)findViewById(R.id.button_storage_dir);
        changePwdView = findViewById(R.id.itemChangePwd);
        cacheClearItem = (SectionTextItemCell)findViewById(R.id.button_cacheclear);
        cacheClearItem.renderContentSize();
        introduceView = findViewById(R.id.button_introduce);
        updateVersionItem = (SectionTextItemCell)findViewById(R.id.button_updateversion);
        updateVersionItem.renderContentSize();
        commentItem = (SectionTextItemCell)findViewById(R.id.button_comment);
        devView = findViewById(R.id.button_dev);
        offlineSwitch = (SwitchItemView)findViewById(R.id.item_switch_mobile_offline);
        offlineSwitch.setDelegate(offlineSwitchListener);
        playSwitch = (SwitchItemView)findViewById(R.id.item_switch_mobile_play);
        playSwitch.setDelegate(playSwitchListener);
        backgroundPlaySwitch = (SwitchItemView)findViewById(R.id.item_switch_background_play);
        backgroundPlaySwitch.setDelegate(backgroundSwitchListener);
        optionsView = findViewById(R.id.button_options);
        refreshCacheView();
        refreshStorageDirView();
    }

    @Override
    protected void initDatas() {
        AppConfig config = (AppConfig)BeanManager.getBean(AppConfig.class);
        if (config.isDebugVersion() || UserDTO.USER_TYPE_ADMIN.equals(getCurrentUser().getType()) || UserDTO.USER_TYPE_TEACHER.equals(getCurrentUser().getType())) {
            devView.setVisibility(View.VISIBLE);
        } else {
            devView.setVisibility(View.GONE);
        }
        String isNewVersion = Util.getSharedPreferences(getBaseContext(), "hasNewVersion");
        try {
            String versionTxt;
            if (StringUtil.isNotBlank(isNewVersion))
                versionTxt = "有新版本";
            else {
                AppConfig conf = (AppConfig)BeanManager.getBean(AppConfig.class);
                versionTxt = "当前版本:V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            }
            updateVersionItem.renderContent(SpanUtil.getForegroundColorSpan(this, versionTxt, 0, versionTxt.length(), "#222222"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindActions() {
        findViewById(R.id.tv_exit).setOnClickListener(this);
        optionsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FeedbackNavigator.toAdvancedOptions(SettingActivity.this);
            }
        });
        storagePathView.setOnLongClickListener(this);
        storagePathView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StorageDialog storageDialog = new StorageDialog(SettingActivity.this);
                storageDialog.show();
            }
        });
        changePwdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getCurrentUser().isAnyMouse()) {
                    showLoginDialog();
                } else {
                    if (UserManager.getInstance().isThirdLogin()) {
                        CustomToast.showToast("三方登录不支持重置密码");
                    } else {
                        Intent intent = new Intent(SettingActivity.this, UpdatePwdActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        introduceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SimpleDisplayActivity.toActivity(SettingActivity.this, 0);
            }
        });
        // 检查版本更新
        updateVersionItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateManager.getInstance().checkVersion(true);
            }
        });
        // 清除缓存
        cacheClearItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_SET_CLEARCACHE, 0L, null);
                clearCache();
            }
        });
        // 开发者页面
        devView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, DevelopmentActivity.class);
                startActivity(intent);
            }
        });
        // 给我们评论
        commentItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
                } catch (Exception e) {
                    CustomToast.showToast("您手机未安装应用市场,感谢您的支持!");
                }
            }
        });

    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null)
            confirmDialog.dismiss();
    }

    private void showConfirmDialog(String content, View.OnClickListener yesListener) {
        showDialogWithButtons(content, yesListener, null, "确定");

    }

    private void showDialogWithButtons(String content, View.OnClickListener yesListener, String left, String right) {
        if (!isFinishing()) {
            if (confirmDialog == null)
                confirmDialog = new ConfirmDialog(this, yesListener);
            confirmDialog.setLeftAndRightText(left, right);
            confirmDialog.setCancelable(true);
            confirmDialog.setOnClickListener(yesListener);
            confirmDialog.render(content);
            confirmDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_exit) {
            showConfirmDialog("是否退出当前账号？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissConfirmDialog();
                    logoutAndExit();
                }
            });
        }
    }

    private void logoutAndExit() {
        UserManager.getInstance().logout();
        updateExitVisibility();
        ActivityUtil.killAllActivity();
        FeedbackNavigator.toLoginMulti(this, false);
        this.finish();
    }

    class SwitchConfirmListener implements View.OnClickListener {

        boolean isChecked;
        private SwitchItemView switchItem;

        public SwitchConfirmListener(SwitchItemView switchItem, boolean isChecked) {
            this.isChecked = isChecked;
            this.switchItem = switchItem;
        }

        @Override
        public void onClick(View v) {
            dismissConfirmDialog();
            switchItem.setSwitchButton(isChecked);
            setResult(RESULT_OK, new Intent());
        }

    }

    private SwitchItemView.CheckedChangeListener offlineSwitchListener = new SwitchItemView.CheckedChangeListener() {

        @Override
        public void onCheckedChanged(boolean isChecked) {
            showDialogWithButtons(getString(R.string.setting_tip_switch_mobile), new SwitchConfirmListener(offlineSwitch, isChecked), null, "开启");
            confirmDialog.setCancelable(false);
            confirmDialog.setOnLeftListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissConfirmDialog();
                    offlineSwitch.initSwitchButton();
                }
            });
        }
    };
    private SwitchItemView.CheckedChangeListener playSwitchListener = new SwitchItemView.CheckedChangeListener() {

        @Override
        public void onCheckedChanged(boolean isChecked) {
            showDialogWithButtons(getString(R.string.setting_tip_switch_mobile_play), new SwitchConfirmListener(playSwitch, isChecked), null, "开启");
            confirmDialog.setCancelable(false);

            confirmDialog.setOnLeftListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissConfirmDialog();
                    playSwitch.initSwitchButton();
                }
            });
        }
    };
    private SwitchItemView.CheckedChangeListener backgroundSwitchListener = new SwitchItemView.CheckedChangeListener() {

        @Override
        public void onCheckedChanged(boolean isChecked) {
            if (!isChecked) {
                // 关闭播放
                ServiceUtil.stopService(SettingActivity.this);
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_SETTING_CLOSE_SOUND_BACKGROUND, 0L, "");
            }
        }
    };

    private void clearCache() {
        final File dir = new File(AppPaths.CACHE_DIR);
        final File dir2 = new File(AudioPathUtil.getClickReadCacheDir());
        if (dir.exists()) {// 有缓存文件
            showConfirmDialog(getString(R.string.setting_tip_1), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showConfirmDialog("正在清除缓存,请稍等...", null);// 开始清理缓存
                    cacheTask = new AsyncTask<Void, Void, Void>() {

                        int count = 0;

                        @Override
                        protected Void doInBackground(Void... params) {
                            deleteRecursively(new FileDeleteListener() {

                                @Override
                                public void onDeleteFile(File file) {
                                    publishProgress();
                                }
                            }, dir);

                            deleteRecursively(new FileDeleteListener() {

                                @Override
                                public void onDeleteFile(File file) {
                                    publishProgress();
                                }
                            }, dir2);

                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(Void... values) {
                            count++;
                            showConfirmDialog("已删除文件..." + count + "个", null);
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            dismissConfirmDialog();
                            refreshCacheView();
                        }
                    };
                    cacheTask.execute();
                }
            });
        }
    }

    /**
     * 刷新缓存管理
     */
    public void refreshCacheView() {
        StatFs sf;
        try {
            String path = AudioPathUtil.getExternalStorageAndroidDataPath();
            sf = new StatFs(path);
            boolean canUse = sf.getAvailableBlocks() > 0;// 存储卡可用
            if (!canUse) {
                String txt = "存储卡不可用";
                cacheClearItem.renderContent(SpanUtil.getForegroundColorSpan(this, txt, 0, txt.length(), "#FA3B3B"));
                return;
            }

            File dir = new File(AppPaths.CACHE_DIR);// 缓存文件
            File recordFile = new File(AudioPathUtil.getClickReadCacheDir());// 点读缓存目录
            String disk = "0MB";
            if (dir.exists()) {
                long s = 0;
                s += getFolderSize(0, dir);
                s += getFolderSize(0, recordFile);
                disk = formatDiskSize(0, s);
            }
            String txt = disk;
            cacheClearItem.renderContent(SpanUtil.getForegroundColorSpan(this, txt, 0, txt.length(), "#FA3B3B"));
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
    }

    public void refreshStorageDirView() {
        String val = "";
        if (AudioPathUtil.isExternalSdcard()) {
            val = "SD卡";
        } else {
            val = "手机";
        }
        storagePathView.render(val);
    }

    private Intent createOpenTreeIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        return intent;
    }

    private static final int REQUEST_TREE_URI = 0;

    @TargetApi(19)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_TREE_URI) {
            SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
            Uri treeUri = data.getData();
            if (treeUri != null && !TextUtils.isEmpty(treeUri.getPath())) {
                String path = treeUri.getPath();
                if (!path.equals("/tree/primary:") && path.endsWith(":")) {
                    try {
                        getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        String uriStr = treeUri.toString();
                        sp.putSharedPreferences("treeUri", uriStr);
                    } catch (Exception e) {
                        Logger.e(TAG, "treeUri error " + e.toString());
                    }
                }
            }
            Object obj = sp.getVal("treeUri", null);
            if (obj != null) {
                CustomToast.showToast("授权成功");
            } else {
                CustomToast.showToast("授权失败");
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
