package com.valrevio.zzm.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrevio.feedback.helper.FeedbackHelper;
import com.valrevio.kdtk.event.CustomerServiceRedPointEvent;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.zzm.R;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.UserDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;

/**
 * The home screen's "me" tab: the signed-in user's name and phone, and the way to the user's own
 * pages (profile, bought books and lessons, account, customer service, settings). Customer service
 * opens the user's feedback chat, or for a customer-service account the users' conversations. A visitor sees
 * the way to sign in instead of a name. A reply from customer service puts a red dot on its row
 * and, through the delegate, on the tab.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    static final String USER_INFO = "com.valrevio.zzm.activity.UserInfoActivity";
    static final String BOOK_OWN = "com.valrevio.zzm.activity.BookOwnActivity";
    static final String MY_ACCOUNT = "com.valrevio.zzm.activity.MyAccountActivity";
    static final String SETTING = "com.valrevio.kdtk.activity.setting.SettingActivity";

    /**
     * Lets the home screen show the tab's red dot.
     */
    public interface MeFragmentDelegate {
        void showRedDot(boolean show);
    }

    private MeFragmentDelegate delegate;
    private TextView nameText;
    private TextView phoneText;
    private View serviceRedDot;

    public void setMeFragmentDelegate(MeFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView() {
        renderTitle(getString(R.string.title_me));
        nameText = (TextView) rootView.findViewById(R.id.tv_user_name);
        phoneText = (TextView) rootView.findViewById(R.id.tv_user_phone);
        serviceRedDot = rootView.findViewById(R.id.view_service_red_dot);
    }

    @Override
    protected void bindActions() {
        rootView.findViewById(R.id.layout_user).setOnClickListener(this);
        rootView.findViewById(R.id.item_bought).setOnClickListener(this);
        rootView.findViewById(R.id.item_account).setOnClickListener(this);
        rootView.findViewById(R.id.item_service).setOnClickListener(this);
        rootView.findViewById(R.id.item_setting).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        EventBus.register(this);
        renderUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name or phone may have been changed on the profile page.
        if (rootView != null) {
            renderUser();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();
    }

    @SuppressWarnings("unused")
    public void onEvent(CustomerServiceRedPointEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderServiceRedDot(true);
                }
            });
        }
    }

    private void renderServiceRedDot(boolean show) {
        if (serviceRedDot != null) {
            serviceRedDot.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (delegate != null) {
            delegate.showRedDot(show);
        }
    }

    private void renderUser() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isVisitorNew()) {
            nameText.setText(R.string.me_login_or_register);
            phoneText.setVisibility(View.GONE);
            return;
        }
        String name = userManager.getUserNick();
        String phone = userManager.getPhone();
        // An account without a nick name goes by its phone number.
        nameText.setText(!TextUtils.isEmpty(name) ? name : phone);
        if (TextUtils.isEmpty(phone)) {
            phoneText.setVisibility(View.GONE);
        } else {
            phoneText.setVisibility(View.VISIBLE);
            phoneText.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_setting) {
            startScreen(SETTING);
            return;
        }
        // Everything else is the user's own: a visitor signs in first.
        if (UserManager.getInstance().isVisitorNew()) {
            FeedbackNavigator.toLoginMulti(getActivity(), false);
            return;
        }
        if (id == R.id.layout_user) {
            startScreen(USER_INFO);
        } else if (id == R.id.item_bought) {
            startScreen(BOOK_OWN);
        } else if (id == R.id.item_account) {
            startScreen(MY_ACCOUNT);
        } else if (id == R.id.item_service) {
            renderServiceRedDot(false);
            LoginDTO login = UserManager.getInstance().getLoginDTO();
            if (login != null && UserDTO.USER_TYPE_ADMIN.equals(login.getType())) {
                // customer service answers the users' conversations
                FeedbackNavigator.toConversationListActivity(getActivity());
            } else {
                FeedbackHelper helper = new FeedbackHelper(getActivity());
                Long conversationId = helper.getUserConversationId();
                helper.releaseDbHelper();
                FeedbackNavigator.toFeedBackConversationActivity(getActivity(),
                        UserSuggestionDTO.USERSUGGESTION_ROLE_USER, "", "", conversationId);
            }
        }
    }

    private void startScreen(String screen) {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), screen);
        startActivity(intent);
    }
}
