/*
 * Shows the resource list reached by scanning a QR code, or shows a "资源不存在" toast and closes.
 * showResources stores the code object and the list in BeanManager under generated keys and passes
 * only those keys in the Intent. onCreate reads them back and hosts a ResourceListFragment in a
 * FrameLayout built in code. Permission checks go through QRCodeHelper with the stored crCode and
 * qrError, and a verified result from another activity reopens the QR code's result screen.
 */
package com.valrevio.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseFragmentActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.redpoint.RedPoint;
import com.valrevio.kdtk.redpoint.RedPointManager;
import com.valrevio.permission.PermissionHost;

import java.util.List;

/**
 * 二维码打开资源的列表
 */
@Deprecated
public class QRResourceListActivity extends BaseFragmentActivity implements ResourcePermissionChecker {

    private String description;
    private CrCodeDTO crCode;
    /**
     * Filled from the "qr_error" extra, 0 when absent, and passed on to
     * QRCodeHelper.checkPermission.
     */
    private Integer qrError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        description = getIntent().getStringExtra("desc");
        qrError = getIntent().getIntExtra("qr_error", 0);
        String dtoKey = getIntent().getStringExtra("p_qr_code");
        String resKey = getIntent().getStringExtra("p_resources");
        if (!TextUtils.isEmpty(dtoKey)) {
            crCode = (CrCodeDTO) BeanManager.getParam(dtoKey);
        }
        if (!TextUtils.isEmpty(resKey)) {
            // Key lookup returns the object stored by showResources, so the cast relies on that
            // caller.
            List<ResourceDTO> list = (List<ResourceDTO>) BeanManager.getParam(resKey);
            if (list != null && list.size() > 0) {
                FrameLayout frameLayout = new FrameLayout(this);
                setContentView(frameLayout);
                setTitle(crCode.getCrName());
                // The id is set so that the replace transaction targets this container.
                frameLayout.setId(R.id.fragment);
                ResourceListFragment fragment = new ResourceListFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, fragment).commit();
                // The first resource's type is passed as the type for the whole list.
                fragment.setResources(crCode.getId(), crCode.getType(), crCode.getCrName(),
                        description, list.get(0).getType(),
                        list);
                return;
            }
        }
        // Reached when the resource key is missing, or when the list it names is null or empty.
        CustomToast.showToast("资源不存在");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QRCodeHelper decides from the request and result codes and the data whether the
        // permission was granted.
        boolean verified = QRCodeHelper.checkPermissionResult(requestCode, resultCode, data);
        if (verified) {
            QRCodeHelper.startResultActivityByQRCode(this, crCode.getCrCode(), true, true);
        }
    }

    /**
     * 根据二维码显示资源列表
     */
    public static void showResources(Context context, CrCodeDTO code,
                                     Integer error, List<ResourceDTO> items) {
        // Passing a null description means no "desc" extra is added.
        showResources(context, null, code, error, items);
    }

    /**
     * 根据二维码显示资源列表
     *
     * @param description 描述
     * @param code        二维码对象
     * @param error       错误代码
     * @param items       资源列表
     */
    public static void showResources(Context context, String description,
                                     CrCodeDTO code, Integer error, List<ResourceDTO> items) {
        // Each key gets a prefix and a timestamp, so the two params stay apart even when both
        // calls return the same millisecond.
        String dtoId = "qr_code_dto" + System.currentTimeMillis();
        String resourcesId = "qr_resources" + System.currentTimeMillis();
        BeanManager.addParam(dtoId, code);
        BeanManager.addParam(resourcesId, items);
        Intent intent = new Intent(context, QRResourceListActivity.class);
        intent.putExtra("p_qr_code", dtoId);
        intent.putExtra("p_resources", resourcesId);
        intent.putExtra("qr_error", error);
        if (!TextUtils.isEmpty(description)) {
            intent.putExtra("desc", description);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The red point chosen by the first item's type and the code's id is cleared before the
        // list opens, for example redPointTypes entry 2 when that item's type is 2.
        if (!items.isEmpty()) {
            RedPoint rp = RedPointManager.getInstance()
                    .getPoint(QRCodeHelper.redPointTypes.get(items.get(0).getType().intValue()), code.getId());
            RedPointManager.getInstance().clearCount(rp);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean checkPermission() {
        // Delegates to QRCodeHelper with a PermissionHost wrapping this activity.
        return QRCodeHelper.checkPermission(new PermissionHost(this), crCode, qrError);
    }
}
