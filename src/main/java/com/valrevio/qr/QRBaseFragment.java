package com.valrevio.qr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.CrCodeService;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.permission.PermissionHost;
import com.yt.ytdeep.client.dto.CRCodeResult;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a code's result page (QRResultActivity): a head telling what the code is, then
 * either its resources, which open on a tap, or, when the server answered the code with an error,
 * why they can't be seen and a button to what grants them (a login, a study card, a request, the
 * order). After coming back from such a screen the code is looked up again. The page hears of the
 * code shown (Callback.onQRCodeUpdated) and may let the content use its menu button.
 */
public abstract class QRBaseFragment extends Fragment {

    /**
     * What the result page does for its content.
     */
    public interface Callback {
        /**
         * The code can't be shown at all.
         */
        void showErrorAndExit();

        /**
         * The code shown (again, after a new look-up).
         */
        void onQRCodeUpdated(CrCodeDTO qrcode);
    }

    protected Integer errorCode = CRCodeResult.CRCODE_AUTH_ERROR_CODE_SUCCESS;
    protected CrCodeDTO qrCode;
    protected boolean isReview;

    private TextView titleView;
    private TextView infoView;
    private TextView descView;
    private View errorLayout;
    private TextView errorText;
    private Button errorButton;
    private ListView listView;
    private TextView emptyView;
    protected ResourceAdapter adapter;

    /**
     * Set when a screen granting what is missing was opened: the code is looked up again on
     * return.
     */
    private boolean recheckOnResume;

    protected void bindQrCode(Integer errorCode, CrCodeDTO qrCode, boolean isReview) {
        this.errorCode = errorCode == null ? CRCodeResult.CRCODE_AUTH_ERROR_CODE_SUCCESS : errorCode;
        this.qrCode = qrCode;
        this.isReview = isReview;
        if (getView() != null) {
            render();
        }
    }

    public CrCodeDTO getQrCode() {
        return qrCode;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * A tap on the page's menu button; true when the content handled it (otherwise the page shows
     * its own menu).
     */
    public boolean onMenuClicked() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = dp(context, 15);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);

        LinearLayout head = new LinearLayout(context);
        head.setOrientation(LinearLayout.VERTICAL);
        head.setPadding(pad, pad, pad, pad / 2);
        titleView = text(context, 17, Color.rgb(0x33, 0x33, 0x33));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        infoView = text(context, 13, Color.rgb(0x99, 0x99, 0x99));
        descView = text(context, 14, Color.rgb(0x66, 0x66, 0x66));
        head.addView(titleView);
        head.addView(infoView);
        head.addView(descView);
        page.addView(head, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        View extra = createHeadExtra(context);
        if (extra != null) {
            page.addView(extra);
        }

        LinearLayout error = new LinearLayout(context);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER_HORIZONTAL);
        error.setPadding(pad, pad * 2, pad, pad);
        errorText = text(context, 15, Color.rgb(0x66, 0x66, 0x66));
        errorText.setGravity(Gravity.CENTER);
        errorButton = new Button(context);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForPermission();
            }
        });
        error.addView(errorText);
        error.addView(errorButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        errorLayout = error;
        page.addView(error, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        emptyView = text(context, 14, Color.rgb(0x99, 0x99, 0x99));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(pad, pad * 2, pad, pad);
        emptyView.setText("暂未添加资源或资源已下架");
        page.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        adapter = new ResourceAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openResource(adapter.getItem(position));
            }
        });
        page.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        render();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recheckOnResume) {
            recheckOnResume = false;
            reload();
        }
    }

    private static TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    protected static int dp(Context context, int dp) {
        return DensityUtil.dp2px(context.getResources(), dp);
    }

    /**
     * A view of the content's own under the head (e.g. a button); null for none.
     */
    protected View createHeadExtra(Context context) {
        return null;
    }

    /**
     * The line under the title (an author, a teacher...); null for none.
     */
    protected String getInfoText() {
        return null;
    }

    /**
     * The text under it; the code's description by default.
     */
    protected String getDescriptionText() {
        return qrCode == null ? null : qrCode.getDescription();
    }

    /**
     * The resources listed: the code's resources, less those its page's menu opens (the
     * introduction, the request of resources).
     */
    protected List<ResourceDTO> getListedResources() {
        List<ResourceDTO> listed = new ArrayList<ResourceDTO>();
        if (qrCode != null && qrCode.getRess() != null) {
            for (ResourceDTO res : qrCode.getRess()) {
                if (res == null) {
                    continue;
                }
                Integer type = res.getType();
                if (ResourceDTO.RESOURCE_TYPE_BOOK_INTRO.equals(type)
                        || ResourceDTO.RESOURCE_TYPE_CLASSROOM_INTRO.equals(type)
                        || ResourceDTO.RESOURCE_TYPE_TEACHER_AUDIT.equals(type)) {
                    continue;
                }
                listed.add(res);
            }
        }
        return listed;
    }

    /**
     * Shows the code (or its error).
     */
    protected void render() {
        if (titleView == null) {
            return;
        }
        if (qrCode == null) {
            Callback callback = getCallback();
            if (callback != null) {
                callback.showErrorAndExit();
            }
            return;
        }
        titleView.setText(qrCode.getCrName());
        setTextOrHide(infoView, getInfoText());
        setTextOrHide(descView, getDescriptionText());
        boolean allowed = CRCodeResult.CRCODE_AUTH_ERROR_CODE_SUCCESS.equals(errorCode);
        if (allowed) {
            errorLayout.setVisibility(View.GONE);
            List<ResourceDTO> listed = getListedResources();
            adapter.setData(listed);
            listView.setVisibility(listed.isEmpty() ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(listed.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            adapter.clearData();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            CRCodeResult error = new CRCodeResult();
            error.setErrorCode(errorCode);
            errorText.setText(error.getErrorMsg());
            String action = getPermissionActionText(errorCode);
            errorButton.setVisibility(action == null ? View.GONE : View.VISIBLE);
            errorButton.setText(action);
        }
        Callback callback = getCallback();
        if (callback != null) {
            callback.onQRCodeUpdated(qrCode);
        }
        onRendered(allowed);
    }

    /**
     * After the code was shown; allowed: its resources are listed.
     */
    protected void onRendered(boolean allowed) {
    }

    private static void setTextOrHide(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The button's text for what grants the code's resources; null when nothing does.
     */
    static String getPermissionActionText(Integer errorCode) {
        if (CRCodeResult.CRCODE_AUTH_ERROR_CODE_NEED_LOGIN.equals(errorCode)) {
            return "去登录";
        } else if (CRCodeResult.CRCODE_AUTH_ERROR_CODE_NEED_BOOKAUTH.equals(errorCode)) {
            return "绑定学习卡";
        } else if (CRCodeResult.CRCODE_AUTH_ERROR_CODE_NEED_APPLY.equals(errorCode)) {
            return "申请资源";
        } else if (CRCodeResult.CRCODE_AUTH_ERROR_CODE_NEED_BUY.equals(errorCode)
                || CRCodeResult.CRCODE_AUTH_ERROR_CODE_NEED_BOOKBUY.equals(errorCode)) {
            return "去购买";
        }
        return null;
    }

    private void askForPermission() {
        if (!QrCodeUtils.checkPermission(new PermissionHost(this), qrCode, errorCode)) {
            recheckOnResume = true;
        }
    }

    protected Callback getCallback() {
        return getActivity() instanceof Callback ? (Callback) getActivity() : null;
    }

    protected MenuButtonController getMenuButtonController() {
        return getActivity() instanceof MenuButtonController ? (MenuButtonController) getActivity() : null;
    }

    /**
     * Opens one of the listed resources, when the code's resources may be seen.
     */
    protected void openResource(ResourceDTO resource) {
        if (getActivity() == null || qrCode == null) {
            return;
        }
        if (!CRCodeResult.CRCODE_AUTH_ERROR_CODE_SUCCESS.equals(errorCode)) {
            askForPermission();
            return;
        }
        QrCodeUtils.displaySingleResource(getActivity(), resource, qrCode.getId(), qrCode.getCrName(),
                adapter.getData());
    }

    /**
     * Looks the code up again (after a login, a study card, buying...) and shows what the server
     * answers now.
     */
    public void reload() {
        if (qrCode == null) {
            return;
        }
        String code = !TextUtils.isEmpty(qrCode.getCrCode()) ? qrCode.getCrCode() : String.valueOf(qrCode.getId());
        CrCodeService service = BeanManager.getBean(CrCodeService.class);
        service.queryBycrCode(code, false, new INetDataHandler<CRCodeResult>() {
            @Override
            public void bizSuccess(CRCodeResult result) {
                if (result != null && result.getCrcode() != null && isAdded()) {
                    bindQrCode(result.getErrorCode(), result.getCrcode(), isReview);
                }
            }

            @Override
            public boolean bizFail(RPCResult<CRCodeResult> result, NetResponse<CRCodeResult> response) {
                return false;
            }
        });
    }
}
