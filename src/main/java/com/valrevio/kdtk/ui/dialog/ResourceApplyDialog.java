/*
 * Builds a small vertical form in code: a title, a name field, a phone field and a submit button.
 * Tapping the button runs submit(), which checks the trimmed inputs and shows a toast on the first
 * problem it finds, leaving the dialog open with the text kept. On valid input it disables the
 * button and sends the request through ApplyService with this code's id and BIZ_TYPE_CRCODE. On
 * success it toasts and dismisses the dialog. On failure it only re-enables the button so the user
 * can try again.
 */
package com.valrevio.kdtk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.sdk.service.ApplyService;
import com.valrevio.kdtk.util.DensityUtil;

/**
 * Asks for the resources of a code (applyservice/apply): the user gives a real name and a phone
 * number, the code's owner decides. The dialog closes once the request is in.
 */
public class ResourceApplyDialog extends Dialog {

    /**
     * The kind of thing applied for: a code's resources.
     */
    public static final Integer BIZ_TYPE_CRCODE = 1;

    /**
     * The id of the code applied for, given with every request this dialog sends.
     */
    private final Long qrId;
    private final EditText nameEdit;
    private final EditText phoneEdit;
    private final Button submitButton;

    public ResourceApplyDialog(Context context, Long qrId, String qrName) {
        super(context);
        this.qrId = qrId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same 16 dp is used as padding on all four sides of the form.
        int pad = DensityUtil.dp2px(context.getResources(), 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        // A null or empty name gives the plain title without the name after it.
        title.setText(TextUtils.isEmpty(qrName) ? "申请资源" : "申请资源：" + qrName);
        layout.addView(title);

        nameEdit = new EditText(context);
        nameEdit.setHint("真实姓名");
        nameEdit.setSingleLine(true);
        layout.addView(nameEdit);

        phoneEdit = new EditText(context);
        phoneEdit.setHint("手机号码");
        phoneEdit.setSingleLine(true);
        // Brings up the phone keypad; the format itself is checked only in submit().
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneEdit);

        submitButton = new Button(context);
        submitButton.setText("提交申请");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(submitButton);
        setContentView(layout);
    }

    void submit() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // The name is checked before the phone, so only the first problem gets a toast.
        if (TextUtils.isEmpty(name)) {
            CustomToast.showToast("请填写真实姓名");
            return;
        }
        // The whole string must match: "1" followed by ten digits. For example, "12345678901"
        // passes, while a ten-digit number or one with a "+" prefix or spaces inside fails.
        if (!phone.matches("1\\d{10}")) {
            CustomToast.showToast("请填写正确的手机号码");
            return;
        }
        // The button stays disabled while the request is on its way, so repeated taps send it
        // once. Only bizFail enables it again, because success closes the dialog.
        submitButton.setEnabled(false);
        ApplyService service = BeanManager.getBean(ApplyService.class);
        service.apply(name, null, qrId, BIZ_TYPE_CRCODE, phone, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                CustomToast.showToast("申请已提交，请等待审核");
                // Closes the dialog only after the request is in.
                dismiss();
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> response) {
                submitButton.setEnabled(true);
                return false;
            }
        });
    }
}
