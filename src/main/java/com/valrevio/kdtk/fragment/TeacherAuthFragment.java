/*
 * Shows the signed-in user's latest application to be a teacher and a form to send one. initData
 * first renders an empty status and then asks for the application. A successful answer renders it
 * and enables the submit button when there is no application or it was refused. submit checks the
 * name and phone, disables the button and sends. A successful send asks for the status again; a
 * failed one re-enables the button.
 */
package com.valrevio.kdtk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.ApplyDTO;
import com.yt.ytdeep.client.dto.UserDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.ApplyService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.zzm.view.AuthStatusItemView;

/**
 * Teacher authentication: the state of the signed-in user's latest application to be a teacher
 * (ApplyService.queryApply) and the form that sends one (ApplyService.apply with the real name and
 * phone). The application's biz is the user (bizId the user id, bizType UserDTO.USER_TYPE_TEACHER).
 */
public class TeacherAuthFragment extends BaseFragment {

    private AuthStatusItemView statusView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_teacher_auth;
    }

    @Override
    protected void initView() {
        statusView = (AuthStatusItemView) rootView.findViewById(R.id.view_auth_status);
        nameEdit = (EditText) rootView.findViewById(R.id.et_real_name);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
    }

    @Override
    protected void bindActions() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
        // The status shows as empty until the query answers.
        statusView.render((ApplyDTO) null);
        queryStatus();
    }

    private ApplyService applyService() {
        return BeanManager.getBean(ApplyService.class);
    }

    private void queryStatus() {
        Long userId = UserManager.getInstance().getUserId();
        // With no signed-in user, no query runs, so the status stays empty and the button keeps
        // the state the layout gave it.
        if (userId == null) {
            return;
        }
        applyService().queryApply(userId, UserDTO.USER_TYPE_TEACHER, new INetDataHandler<ApplyDTO>() {
            @Override
            public void bizSuccess(ApplyDTO apply) {
                // The answer can arrive after the fragment has left its screen, so views are
                // touched only while it still has its root view and is added.
                if (rootView != null && isAdded()) {
                    statusView.render(apply);
                    // Waiting or accepted: nothing more to send.
                    submitButton.setEnabled(apply == null
                            || ApplyDTO.APPLY_STATUS_REFUSE.equals(apply.getStatus()));
                }
            }

            @Override
            public boolean bizFail(RPCResult<ApplyDTO> result, NetResponse<ApplyDTO> response) {
                // A failed query changes nothing on screen: the status and the button stay as they
                // were.
                return true;
            }
        });
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            CustomToast.showToast("请填写真实姓名");
            return;
        }
        // The phone must be exactly 11 digits with a leading 1. For example, "13800000000" passes,
        // while "+8613800000000" and "2380000000" fail. Spaces at the ends were already trimmed.
        if (!phone.matches("1\\d{10}")) {
            CustomToast.showToast("请填写正确的手机号码");
            return;
        }
        Long userId = UserManager.getInstance().getUserId();
        if (userId == null) {
            CustomToast.showToast("请先登录");
            return;
        }
        // Disabled before sending, so a second tap can't send again while the first is pending.
        submitButton.setEnabled(false);
        applyService().apply(name, null, userId, UserDTO.USER_TYPE_TEACHER, phone, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType data) {
                if (rootView != null && isAdded()) {
                    CustomToast.showToast("已提交，请等待审核");
                    // Querying again lets the button follow the new status; a waiting application
                    // keeps it disabled.
                    queryStatus();
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                if (rootView != null && isAdded()) {
                    // Re-enabled so the user can correct the form and send again.
                    submitButton.setEnabled(true);
                }
                return false;
            }
        });
    }
}
