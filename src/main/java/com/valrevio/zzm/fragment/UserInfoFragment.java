/*
 * Shows the signed-in user's nick name and phone binding and opens the screens that change them,
 * each started by class name from the host activity. The nick flow runs from onClick through the
 * edit screen's result to saveNick. saveNick updates the server first and only then the cached
 * login. onResume renders again from UserManager, so changes made on other screens show when the
 * user returns.
 */
package com.valrevio.zzm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.zzm.R;
import com.valrevio.zzm.view.BindPhoneItemView;
import com.yt.ytdeep.client.dto.LoginDTO;

/**
 * The signed-in user's profile: the nick name (edited on the nick screen, then saved on the
 * server), the bound phone (its detail, or binding one when there is none) and the way to change
 * the password. The host activity hands its results to onActivityResult(), so screens are started
 * from the activity itself.
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Screens are named by fully qualified class name and started through screen(), so these
     * strings must match the declared activity classes.
     */
    static final String NICK_EDIT = "com.valrevio.kdtk.activity.UserInfoBaseInfoActivity";
    static final String PHONE_DETAIL = "com.valrevio.zzm.activity.UserPhoneDetailActivity";
    static final String BIND_PHONE = "com.valrevio.kdtk.activity.UserBindPhoneActivity";
    static final String UPDATE_PASSWORD = "com.valrevio.kdtk.activity.setting.UpdatePwdActivity";

    /**
     * The nick screen's page for the nick name; it also answers with this result code.
     */
    static final int INDEX_NICK = 1;
    /**
     * Request code that onActivityResult checks to recognise the nick edit's answer.
     */
    static final int REQUEST_NICK = 101;

    private TextView nickText;
    private BindPhoneItemView phoneItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    protected void initView() {
        renderTitle("个人信息");
        nickText = (TextView) rootView.findViewById(R.id.tv_nick);
        phoneItem = (BindPhoneItemView) rootView.findViewById(R.id.view_bind_phone);
    }

    @Override
    protected void bindActions() {
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.item_nick).setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        rootView.findViewById(R.id.item_password).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rendering on every resume, not only once in initView, picks up a phone bound or a nick
        // changed while another screen was on top.
        renderUser();
    }

    private void renderUser() {
        nickText.setText(UserManager.getInstance().getUserNick());
        phoneItem.render();
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // Clicks after the fragment has left its activity are ignored; screen() relies on this
        // because it passes getActivity() as the package context.
        if (activity == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_back) {
            activity.onBackPressed();
        } else if (id == R.id.item_nick) {
            Intent intent = screen(NICK_EDIT);
            intent.putExtra("index", INDEX_NICK);
            // Started from the activity, so the result arrives there first and the host passes it
            // on to onActivityResult below.
            activity.startActivityForResult(intent, REQUEST_NICK);
        } else if (id == R.id.view_bind_phone) {
            // With no phone stored, the item leads to binding one; with a phone, it leads to the
            // phone's detail.
            if (TextUtils.isEmpty(UserManager.getInstance().getPhone())) {
                activity.startActivity(screen(BIND_PHONE));
            } else {
                activity.startActivity(screen(PHONE_DETAIL));
            }
        } else if (id == R.id.item_password) {
            activity.startActivity(screen(UPDATE_PASSWORD));
        }
    }

    private Intent screen(String className) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), className);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen must answer with INDEX_NICK as the result code and the new name in the
        // "data" extra. Any other code, a missing intent or an empty name leaves the nick
        // unchanged.
        if (requestCode == REQUEST_NICK && resultCode == INDEX_NICK && data != null) {
            String nick = data.getStringExtra("data");
            if (!TextUtils.isEmpty(nick)) {
                saveNick(nick);
            }
        }
    }

    /**
     * Saves the nick name on the server; once it is saved, the stored login carries it too.
     */
    private void saveNick(final String nick) {
        UserService userService = BeanManager.getBean(UserService.class);
        userService.updatename(nick, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                // The cached login changes only after the server accepts the name, so a failed
                // save leaves the shown nick as it was.
                LoginDTO login = UserManager.getInstance().getLoginDTO();
                if (login != null) {
                    login.setName(nick);
                    UserManager.getInstance().initUser(login);
                }
                // The reply may come after the view is gone, so rendering is skipped when rootView
                // is null.
                if (rootView != null) {
                    renderUser();
                }
                CustomToast.showToast("昵称已修改");
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                return false;
            }
        });
    }
}
