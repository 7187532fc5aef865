/*
 * Lists the current user's resources from ResourceService and lets the user tick some and bind
 * them to the QR code whose id came in the intent. onCreate makes the first query and
 * pull-to-refresh repeats it. Success and failure both go through dataHandler, which toggles the
 * empty notice and ends the refresh. After a successful bind, the screen opens the QR result for
 * the code it was given, or finishes if there is none.
 */
package com.valrevio.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.CommonActivity;
import com.valrevio.kdtk.sdk.service.ResourceService;
import com.valrevio.kdtk.ui.OnRefreshListener;
import com.valrevio.kdtk.ui.RefreshListView;

import java.util.List;

/**
 * 二维码上绑定 资源列表
 */
@Deprecated
public class QRAddResourceActivity extends CommonActivity {
    private Long qrId;

    private RefreshListView listView;
    private ResourceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_resource_add);
        setTitle("我的资源");

        findViewById(R.id.tv_add).setOnClickListener(clickListener);
        findViewById(R.id.tv_select).setOnClickListener(clickListener);

        // A missing extra gives 0; the id is passed unchanged to addResource.
        qrId = getIntent().getLongExtra("qrid", 0);

        listView = (RefreshListView) this.findViewById(R.id.lv_result);
        adapter = new ResourceAdapter(this, listView);

        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

        // 请求数据
        queryResources(null, null);
    }

    private void showEmptyNotice(boolean show) {
        if (show) {
            // An empty list hides the action buttons and shows the notice; a non-empty list does
            // the reverse.
            findViewById(R.id.ly_button).setVisibility(View.GONE);
            findViewById(R.id.notice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ly_button).setVisibility(View.VISIBLE);
            findViewById(R.id.notice).setVisibility(View.GONE);
        }
    }

    private void queryResources(String keywords, Integer type) {
        // Rows are cleared before the request, so a failed refresh leaves the list empty.
        adapter.clearData();

        ResourceService service = BeanManager.getBean(ResourceService.class);
        service.queryMyResource(keywords, type, dataHandler);
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh() {
            queryResources(null, null);
        }

        @Override
        public void onLoadMoring() {
            // There is no paging: loading more only ends the refresh indicator.
            listView.onRefreshFinish();
        }
    };

    private INetDataHandler<List<ResourceDTO>> dataHandler = new INetDataHandler<List<ResourceDTO>>() {
        @Override
        public void bizSuccess(List<ResourceDTO> t) {
            // Null and empty results are handled alike, so bizFail can reuse this path by passing
            // null.
            if (t != null && t.size() > 0) {
                showEmptyNotice(false);
                adapter.setData(t);
            } else {
                showEmptyNotice(true);
            }
            listView.onRefreshFinish();
        }

        @Override
        public boolean bizFail(RPCResult<List<ResourceDTO>> result, NetResponse<List<ResourceDTO>> netResponse) {
            CustomToast.showToast(netResponse.getMsg());
            // Passing null shows the empty notice and stops the refresh indicator.
            bizSuccess(null);
            return true;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
            // The adapter index is the list position minus one, so position 1 selects item 0. The
            // value select returns becomes the checkbox state.
            cb.setChecked(adapter.select(position -1));
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_select) {
                TextView tv = (TextView) view;
                // The label itself holds the toggle state. If it reads 全选, everything is selected
                // and the label flips; any other text deselects all.
                if (tv.getText().equals("全选")) {
                    tv.setText("取消全选");
                    adapter.selectAll(true);
                } else {
                    tv.setText("全选");
                    adapter.selectAll(false);
                }
            } else if (view.getId() == R.id.tv_add) {
                if (adapter.getSelectResources().size() > 0) {
                    // The selected resources are sent as one comma-joined string.
                    String ress = StringUtil.listToString(adapter.getSelectResources(), ",");
                    ResourceService service = BeanManager.getBean(ResourceService.class);
                    service.addResource(qrId, ress, new INetDataHandler<BaseType>() {
                        @Override
                        public void bizSuccess(BaseType t) {
                            // Success counts only when the result string is exactly true. A null t
                            // comes from bizFail, whose toast has already been shown, so nothing
                            // more appears.
                            if (t != null && t.getResult().equals("true")) {
                                CustomToast.showToast("添加成功");
                                String qrcode = getIntent().getStringExtra("qrcode");
                                if (!TextUtils.isEmpty(qrcode)) {
                                    // With a QR code string, the result screen for that code
                                    // opens; without one, the activity just closes.
                                    QrCodeUtils.startResultActivityByQRCode(QRAddResourceActivity.this, qrcode, true,true);
                                }else {
                                    finish();
                                }
                            }else if (t!=null){
                                CustomToast.showToast("添加失败");
                            }
                        }

                        @Override
                        public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> netResponse) {
                            CustomToast.showToast(netResponse.getMsg());
                            bizSuccess(null);
                            return true;
                        }
                    });
                } else {
                    CustomToast.showToast("请选择您要添加的资源");
                }

            }

        }
    };

    public static void startActivity(Context context, Long qrid, String qrcode, String qrname) {
        Intent intent = new Intent(context, QRAddResourceActivity.class);
        intent.putExtra("qrid", qrid);
        intent.putExtra("qrcode", qrcode);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


}
