/*
 * Shows what a scanned QR code points to. handleIntent reads the code text and flags from the
 * intent. It then takes a CRCodeResult from BeanManager: under "qr_result" after recreation,
 * otherwise under the key passed as "qrresult". If neither applies, it fetches the result through
 * CrCodeService. showContentFragment puts one of four fragments, picked by the code's resource
 * type, into the container below the title bar, and a missing result closes the page. Among the
 * overridden callbacks, onQRCodeUpdated builds a popup action menu for some types, and
 * changeMenuButton and setMenuButtonVisible restyle or hide the title-bar button.
 */
package com.valrevio.qr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.CRCodeResult;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.sdk.service.CrCodeService;
import com.valrevio.kdtk.ui.ActionPopupMenu;
import com.valrevio.kdtk.ui.CustomDialog;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.UiUtils;

import java.util.List;

/**
 * 二维码扫描结果演示类
 */
@SuppressLint("RtlHardcoded")
public class QRResultActivity extends ShareBaseActivity implements QRBaseFragment.Callback, MenuButtonController {

    /**
     * Required: when it is empty, handleIntent shows a toast and finishes, even if a result was
     * found.
     */
    private String qrCodeText;
    private String qrDesc;
    /**
     * Null until loaded or after a failed query. It decides which fragment is shown, and the menu
     * items read it when tapped, not when built.
     */
    private CRCodeResult crResult;
    private TextView menuButton;
    private boolean isReview;
    /**
     * Passed with the code text to CrCodeService.queryBycrCode.
     */
    private boolean fromScanner;
    /**
     * Null until showContentFragment runs, so taps on the menu button before a result arrives do
     * nothing.
     */
    protected QRBaseFragment contentFragment;

    /**
     * Built lazily by buildActionMenu and cleared by onNewIntent, so each new code gets its own
     * items.
     */
    private ActionPopupMenu actionMenu;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The result goes into BeanManager under "qr_result", not into the Bundle; handleIntent
        // reads that key back whenever savedInstanceState is non-null.
        if (crResult != null) {
            BeanManager.addParam("qr_result", crResult);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建Container
        RelativeLayout relativeLayout = new RelativeLayout(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            relativeLayout.setFitsSystemWindows(true);
        }
        FrameLayout frameLayout = new FrameLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The rule points at bar_top, which comes from the title layout inflated below into the
        // same RelativeLayout. Rules are resolved by id at layout time, so the frame may be added
        // first.
        params.addRule(RelativeLayout.BELOW, R.id.bar_top);
        frameLayout.setLayoutParams(params);
        // This id is the target of the fragment replace in showContentFragment.
        frameLayout.setId(R.id.fl_container);
        relativeLayout.addView(frameLayout);
        View.inflate(this, R.layout.activity_title_qr, relativeLayout);

        setContentView(relativeLayout);

        menuButton = (TextView) findViewById(R.id.tvOption);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap the content does not take opens the page's action menu.
                if (contentFragment != null && !contentFragment.onMenuClicked()) {
                    if (actionMenu != null) {
                        actionMenu.show(menuButton);
                    }
                }
            }
        });

        // Runs after setContentView and the menuButton lookup because its outcomes replace the
        // fragment in fl_container and can reach menuButton through the callbacks.
        handleIntent(getIntent(), savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        BeanManager.getParam("qr_result");
        super.onBackPressed();
    }

    private void handleIntent(Intent intent, Bundle savedInstanceState) {
        String title = intent.getStringExtra("title");
        String qrresult = intent.getStringExtra("qrresult");
        qrCodeText = intent.getStringExtra("qrcode");
        qrDesc = intent.getStringExtra("qrDesc");
        isReview = intent.getBooleanExtra("review", false);
        fromScanner = intent.getBooleanExtra("fromScanner", false);

        // A recreated page takes the result stored by onSaveInstanceState and ignores the intent's
        // key.
        if (savedInstanceState != null) {
            crResult = (CRCodeResult) BeanManager.getParam("qr_result");
        } else if (!TextUtils.isEmpty(qrresult)) {
            crResult = (CRCodeResult) BeanManager.getParam(qrresult);
        }

        if (TextUtils.isEmpty(qrCodeText)) {
            CustomToast.showToast("二维码内容为空");
            finish();
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("资源列表");
        }

        // Trace: if "qrresult" is set but no bean exists under that key, the result is null and
        // the page closes. With no "qrresult" at all, a network query starts. Otherwise the held
        // result is shown at once.
        if (!TextUtils.isEmpty(qrresult) && (crResult == null)) {
            showErrorAndExit();
        } else if (crResult == null) {
            queryQrCode();
        } else {
            showContentFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Dropping the old menu makes buildActionMenu build fresh items for the new code. The null
        // Bundle makes handleIntent look up the intent's key instead of "qr_result".
        actionMenu = null;
        handleIntent(intent, null);
    }

    /**
     * Asynchronous; success and failure both end in showContentFragment, which finishes the page
     * when the result is null. Also run again from onActivityResult.
     */
    private void queryQrCode() {
        CrCodeService qrservice = (CrCodeService) BeanManager.getBean(CrCodeService.class);
        qrservice.queryBycrCode(qrCodeText, fromScanner, new INetDataHandler<CRCodeResult>() {
            @Override
            public void bizSuccess(CRCodeResult t) {
                crResult = t;
                // History is kept only for non-null results outside review mode.
                if ((t != null) && (!isReview)) {
                    QrCodeUtils.saveHistory(t.getCrcode());
                }
                showContentFragment();
            }

            @Override
            public boolean bizFail(RPCResult<CRCodeResult> result, NetResponse<CRCodeResult> response) {
                // Failure is treated as a null success, so crResult becomes null and the page
                // closes.
                bizSuccess(null);
                return true;
            }
        });
    }

    private void showContentFragment() {
        // Besides crResult, getCrcode() and its type are dereferenced unchecked and must be
        // non-null.
        if (crResult == null) {
            showErrorAndExit();
        } else {
            setPageTitle(crResult.getCrcode().getCrName());

            // Three types get their own fragment; any other type falls to QRResourceFragment, the
            // only one that also receives qrDesc.
            if (crResult.getCrcode().getType().equals(ResourceDTO.RESOURCE_TYPE_VIRTUAL_BOOK)) {
                contentFragment = new VirtualBookFragment();
                ((VirtualBookFragment) contentFragment).setQrCode(crResult.getErrorCode(), crResult.getCrcode(), isReview);
            } else if (crResult.getCrcode().getType().equals(ResourceDTO.RESOURCE_TYPE_VIRTUAL_CLASSES)) {
                contentFragment = new VirtualClassFragment();
                ((VirtualClassFragment) contentFragment).setQrCode(crResult.getErrorCode(), crResult.getCrcode(), isReview);
            } else if(crResult.getCrcode().getType().equals(ResourceDTO.RESOURCE_TYPE_BOOK_QRCODE)) {
                contentFragment = new BookQRCodeFragment();
                ((BookQRCodeFragment)contentFragment).setQrCode(crResult.getErrorCode(), crResult.getCrcode(), isReview);
            } else {
                contentFragment = new QRResourceFragment();
                ((QRResourceFragment) contentFragment).setQrCode(qrDesc,crResult.getErrorCode(), crResult.getCrcode(), isReview);
            }
            // The result may arrive from a network callback after onSaveInstanceState. A plain
            // commit would then throw IllegalStateException, while this variant commits anyway and
            // the change may be lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, contentFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void showErrorAndExit() {
        // Reached from showContentFragment whenever the result is null.
        finish();
    }

    @Override
    public void onQRCodeUpdated(CrCodeDTO qrcode) {

        // Only these four types get a menu; a null code or any other type hides the button.
        if ((qrcode != null)
            && (qrcode.getType().equals(ResourceDTO.RESOURCE_TYPE_VIRTUAL_CLASSES)
                || qrcode.getType().equals(ResourceDTO.RESOURCE_TYPE_BOOK_QRCODE)
                || qrcode.getType().equals(ResourceDTO.RESOURCE_TYPE_MODULE)
                || qrcode.getType().equals(ResourceDTO.RESOURCE_TYPE_PDF)) ) {
            buildActionMenu(qrcode);
        } else {
            menuButton.setVisibility(View.GONE);
        }
    }

    private void buildActionMenu(CrCodeDTO qrcode) {
        if (qrcode != null) {
            int introIndex = -1, applyIndex = -1;
            // Runs on every update, so the title follows the latest code's name even when the
            // existing menu is reused.
            setTitle(qrcode.getCrName());

            List<ResourceDTO> ress = qrcode.getRess();
            if (ress != null) {
                // The loop stops once both kinds are found, so a later intro before the first
                // apply wins. With intros at 0 and 2 and an apply at 3, introIndex ends as 2 and
                // applyIndex as 3. Without any apply, the last intro in the list is kept.
                for (int i = 0; i < qrcode.getRess().size(); i++) {
                    ResourceDTO dto = ress.get(i);
                    if (dto.getType().equals(ResourceDTO.RESOURCE_TYPE_BOOK_INTRO)
                            || dto.getType().equals(ResourceDTO.RESOURCE_TYPE_CLASSROOM_INTRO)) {
                        introIndex = i;
                    } else if (dto.getType().equals(ResourceDTO.RESOURCE_TYPE_TEACHER_AUDIT)) {
                        applyIndex = i;
                    }
                    if (introIndex != -1 && applyIndex != -1) {
                        break;
                    }
                }
            }

            final Long qrid = qrcode.getId();
            qrcode.getCrCode();
            final String crname = qrcode.getCrName();
            // A missing resource leaves the reference null, which suppresses that menu item.
            final ResourceDTO introResDTO = ((introIndex != -1) ? qrcode.getRess().get(introIndex) : null);
            final ResourceDTO applyResDTO = ((applyIndex != -1) ? qrcode.getRess().get(applyIndex) : null);
            // Every item below requires a non-module code, so a module builds an empty menu and
            // the button is hidden.
            final boolean isModule = qrcode.getType().equals(ResourceDTO.RESOURCE_TYPE_MODULE);
            // A visitor has no login record.
            if (FeedbackNavigator.getLoginDTO() != null) {
                UserDTO.USER_TYPE_TEACHER.equals(FeedbackNavigator.getLoginDTO().getType());
            }

            // The menu is built once per intent. Later calls only reset the title and button
            // visibility, so the items keep that intent's qrcode resources and id.
            if (actionMenu == null) {
                actionMenu = new ActionPopupMenu(this);

                // Switches the intro item's label and the author line between class wording and
                // book wording.
                final boolean fromClass = qrcode.getType().equals(ResourceDTO.RESOURCE_TYPE_VIRTUAL_CLASSES);

                ActionPopupMenu.MenuItem item_info = null, item_qrcode = null, item_share = null, item_apply = null;

                if (!isModule && introResDTO != null) {
                    final ResourceDTO dto = introResDTO;
                    item_info = new ActionPopupMenu.MenuItem(this, 0) {
                        @Override
                        public void onClick(View v) {
                            // The id and name come from crResult at tap time, while the apply item
                            // uses qrid and crname captured when the menu was built.
                            QrCodeUtils.displaySingleResource(QRResultActivity.this, dto, crResult.getCrcode().getId(), crResult.getCrcode().getCrName(), null);
                            actionMenu.dismiss();
                        }
                    };
                    item_info.setIcon(R.drawable.booksintroduce);
                    item_info.setTitle(fromClass ? "课堂介绍" : "书籍介绍");
                    item_info.setGravity(Gravity.LEFT);
                }

                if (!isModule) {
                    item_qrcode = new ActionPopupMenu.MenuItem(this, 0) {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The QR bitmap is square, 200dp per side converted to pixels for
                                // this screen.
                                int size = DensityUtil.dp2px(QRResultActivity.this.getResources(), 200);
                                CustomDialog dialog = new CustomDialog.DialogBuilder(QRResultActivity.this)
                                        .setContentView(R.layout.qr_popmenu_share).create();

                                ((TextView) dialog.findViewById(R.id.title)).setText(crResult.getCrcode().getCrName());
                                ((TextView) dialog.findViewById(R.id.author)).setText(
                                        (fromClass ? "老师： " : "作者：\u00A0") + crResult.getCrcode().getCreateUserName());
                                ((ImageView) dialog.findViewById(R.id.image)).setImageBitmap(
                                        QRCodeGenerator.generateQRCode(crResult.getCrcode().getCrCode(), size, size));
                                dialog.show();

                                actionMenu.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    item_qrcode.setIcon(R.drawable.zzm_classqrcode2x);
                    item_qrcode.setTitle("二维码");
                    item_qrcode.setGravity(Gravity.LEFT);
                }

                if (!isModule && applyResDTO != null) {
                    item_apply = new ActionPopupMenu.MenuItem(this, 0) {
                        @Override
                        public void onClick(View v) {
                            // The apply screen receives the code's id and name under "qrid" and
                            // "qrname".
                            QRResultActivity.this.startActivity(
                                new Intent(QRResultActivity.this, QRMenuDetailActivity.class)
                                        .setAction("com.valrevio.intent.action.RESOURCE_APPLY")
                                        .putExtra("qrid", qrid).putExtra("qrname", crname));
                            actionMenu.dismiss();
                        }
                    };
                    item_apply.setIcon(R.drawable.requireresource);
                    item_apply.setTitle("申请资源");
                    item_apply.setGravity(Gravity.LEFT);
                }

                if (!isModule) {
                    item_share = new ActionPopupMenu.MenuItem(this, 0) {
                        // Created on the first tap and reused afterwards; getSocialShareMedia
                        // reads crResult each time, so the link follows the currently loaded code.
                        ShareDialog shareDialog;
                        @Override
                        public void onClick(View v) {
                            try {
                                if (shareDialog == null) {
                                    shareDialog = new ShareDialog(QRResultActivity.this) {
                                        @Override
                                        public ShareMedia getSocialShareMedia(int mediaType) {
                                            ShareMedia media = new ShareMedia(QRResultActivity.this, null);
                                            media.setContent("这里有优质免费的学习资源，助您踏上涨分之旅，快来点击学习吧！");
                                            // For a code "ABC", the link is the share host
                                            // followed by "/qr.html?crcode=ABC".
                                            media.setTargetUrl(getShareHost() + "/qr.html?crcode=" + crResult.getCrcode().getCrCode());
                                            return media;
                                        }
                                    };
                                }
                                shareDialog.setTitle("分享资源");
                                shareDialog.show();

                                actionMenu.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    item_share.setIcon(R.drawable.zuoti_ic_share2x);
                    item_share.setTitle("分享资源");
                    item_share.setGravity(Gravity.LEFT);
                }

                // Items are added in the order intro, apply, share, QR image, not the order in
                // which they were built.
                if (item_info != null) {
                    actionMenu.addMenuItem(item_info);
                }

                if (item_apply != null) {
                    actionMenu.addMenuItem(item_apply);
                }

                if (item_share != null) {
                    actionMenu.addMenuItem(item_share);
                }

                if (item_qrcode != null) {
                    actionMenu.addMenuItem(item_qrcode);
                }
            }

            // An empty menu, as for a module code, keeps the button hidden.
            if (actionMenu.getMenuItemCount() > 0) {
                menuButton.setVisibility(View.VISIBLE);
            } else {
                menuButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When QrCodeUtils.checkPermissionResult accepts the result, the code is queried again.
        if (QrCodeUtils.checkPermissionResult(requestCode, resultCode, data)) {
            queryQrCode();
        }
    }

    /**
     * Starts at -1, which matches no case in onDestroy, so nothing is logged unless it holds 0 or
     * 1.
     */
    private int downloadStatus = -1;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        switch (downloadStatus) {
            case 0:
                getStatistics().logClassroomVideoDownload("No");
                break;
            case 1:
                getStatistics().logClassroomVideoDownload("Yes");
                break;
        }

    }

    @Override
    public void changeMenuButton(String title, int drawableLeft) {
        menuButton.setText(title);
        UiUtils.setCompoundDrawablesWithIntrinsicBounds(menuButton, drawableLeft, 0, 0, 0);

        // With no text, the button shows only its icon and gets 10dp side padding; with text, the
        // padding is removed.
        if (TextUtils.isEmpty(title)) {
            int left = DensityUtil.dp2px(getResources(), 10);
            menuButton.setPadding(left, 0, left, 0);
        } else {
            menuButton.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void setMenuButtonVisible(boolean visible) {
        // INVISIBLE keeps the button's space in the title bar, unlike the GONE used by the menu
        // code.
        menuButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }
}
