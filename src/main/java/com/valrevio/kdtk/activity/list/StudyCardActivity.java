/*
 * Lists the user's study cards and lets them add a new one by typing its code. initDatas shows a
 * loading view and fetches the list from BookAuthService. CardListHandler stores the result, and
 * refreshList redraws the list or shows an empty tip. Submitting a code, by button or editor
 * action, runs a two-step flow through CardActivationHandler. Mode 0 queries the code, and
 * validateCard either explains why the card is unusable or asks for confirmation. Mode 1 then
 * activates the card, and bindCard posts events, sets a result and appends the card. Callbacks
 * check the inherited alive flag before touching views.
 */
package com.valrevio.kdtk.activity.list;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.BookAuthDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.valnevel.redpoint.RedPointManager;
import com.valrevio.valnevel.redpoint.RedPointType;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.constant.BizType;
import com.valrevio.kdtk.event.BookSyncEvent;
import com.valrevio.kdtk.event.LessonBindEvent;
import com.valrevio.kdtk.event.OrderEvent;
import com.valrevio.kdtk.sdk.service.BookAuthService;
import com.valrevio.kdtk.util.DialogHelper;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.CardItemView;
import com.valrevio.kdtk.view.YTEditText;

import java.util.ArrayList;
import java.util.List;

public class StudyCardActivity extends BaseActivity2 implements View.OnClickListener,
        TextView.OnEditorActionListener {
    /**
     * Matched in onActivityResult to accept a card that was bound elsewhere and returned under
     * "data".
     */
    public static final int REQUEST_CODE_BIND = 0x65;

    public static int[] CARD_BACKGROUNDS = {R.drawable.shape_study_card_green,
            R.drawable.shape_study_card_yellow, R.drawable.shape_study_card_blue};

    private ListView listView;
    private CardAdapter adapter;
    private Button submitButton;
    private YTEditText authCodeInput;
    private ViewGroup container;
    /**
     * Backing list for CardAdapter. A successful load replaces it and a bind appends to it, so the
     * adapter must always read this field rather than a copy.
     */
    private List<BookAuthDTO> cards = new ArrayList<BookAuthDTO>();

    /**
     * Reads the outer cards field directly, so notifyDataSetChanged is enough after the field is
     * reassigned or appended to.
     */
    class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; render receives the card and its position every time.
            if (convertView == null)
                convertView = new CardItemView(listView.getContext());
            ((CardItemView) convertView).render(cards.get(position), position);
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_card);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        container = (ViewGroup) findViewById(R.id.rl_container);
        authCodeInput = (YTEditText) findViewById(R.id.et_input);
        submitButton = (Button) findViewById(R.id.btn_submit);
        adapter = new CardAdapter();
        listView.setAdapter(adapter);
        setHeadTitle("学习卡");
    }

    @Override
    protected void initDatas() {
        // The loading view stays in the container until dismissLoading removes it, on either
        // success or failure.
        UiUtils.showLoading(container);
        BookAuthService service = (BookAuthService) BeanManager.getBean(BookAuthService.class);
        service.list(new CardListHandler());
    }

    public void dismissLoading() {
        UiUtils.removeView(container, R.id.view_loading);
        UiUtils.removeView(container, R.id.empty_tip);
    }

    class CardListHandler implements INetDataHandler<List<BookAuthDTO>> {

        @Override
        public void bizSuccess(List<BookAuthDTO> t) {
            // A null list keeps the previous cards, but refreshList still runs and may show the
            // empty tip.
            if (alive) {
                dismissLoading();
                if (t != null)
                    cards = t;
                refreshList();
            }
        }

        @Override
        public boolean bizFail(RPCResult<List<BookAuthDTO>> t, NetResponse<List<BookAuthDTO>> response) {
            if (alive) {
                dismissLoading();
                // The RPC result's message replaces the list as a centred tip.
                showEmptyTip(t.getMsg());
            }
            return false;
        }
    }

    @Override
    protected void bindActions() {
        submitButton.setOnClickListener(this);
        authCodeInput.setOnEditorActionListener(this);
    }

    private void showEmptyTip(String tip) {
        // Reaches the window's android.R.id.content frame through the decor view's first child and
        // centres the tip there, so it overlays the whole content rather than only the list. An
        // existing label with R.id.empty_tip is reused and only its text changes, so repeated
        // calls never stack labels.
        View view = getWindow().getDecorView();
        ViewGroup viewGroup = (ViewGroup) view;
        View childAt = viewGroup.getChildAt(0);
        FrameLayout contentLayout = (FrameLayout) childAt.findViewById(android.R.id.content);

        TextView tipLabel = (TextView) contentLayout.findViewById(R.id.empty_tip);
        if (tipLabel == null) {
            tipLabel = new TextView(childAt.getContext());
            tipLabel.setId(R.id.empty_tip);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // The size is given in pixels because getDimension has already converted the dimen
            // resource to pixels.
            tipLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.txt_size_large));
            tipLabel.setLayoutParams(params);
            contentLayout.addView(tipLabel);
        }
        tipLabel.setText(tip);
    }

    private void removeEmptyTip() {
        View view = getWindow().getDecorView();
        ViewGroup viewGroup = (ViewGroup) view;
        View childAt = viewGroup.getChildAt(0);
        FrameLayout contentLayout = (FrameLayout) childAt.findViewById(android.R.id.content);

        // Does nothing when no tip was ever added.
        TextView tipLabel = (TextView) contentLayout.findViewById(R.id.empty_tip);
        if (tipLabel != null) {
            contentLayout.removeView(tipLabel);
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.btn_submit == view.getId()) {
            submitAuthCode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful bind request is handled; the bound card arrives under "data" and is
        // appended.
        if (RESULT_OK == resultCode && StudyCardActivity.REQUEST_CODE_BIND == requestCode) {
            BookAuthDTO card = (BookAuthDTO) data.getSerializableExtra("data");
            cards.add(card);
            adapter.notifyDataSetChanged();
            if (cards.size() > 0)
                removeEmptyTip();
            else
                showEmptyTip("还没有添加学习卡");
        }
    }

    /**
     * Any editor action submits the code, whatever its action id. Returning false leaves the
     * default handling in place.
     */
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        submitAuthCode();
        return false;
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
        if (cards.size() > 0)
            removeEmptyTip();
        else
            showEmptyTip("还没有添加学习卡");
    }

    private void bindCard(BookAuthDTO t) {
        // The card counts as bound only if the server returned it with the current user's id. Its
        // type decides the toast and events. A book card triggers a book sync and an OrderEvent
        // for BizType.BOOK. A lesson card saves lesson red-point data and posts the lesson events.
        // Any other type only shows a toast.
        if (getUserInfo().getUserId().equals(t.getUserId())) {
            if(BookAuthDTO.BOOKAUTH_TYPE_LEARN_CARD_BOOK.equals(t.getType())){
                CustomToast.showToast(getString(R.string.study_card_book_tip_bind_success));
                EventBus.postEvent(new BookSyncEvent());
                EventBus.postEvent(new OrderEvent(BizType.BOOK, 1, t.getBookDetailId()));
            } else if (BookAuthDTO.BOOKAUTH_TYPE_LESSON.equals(t.getType())){
                CustomToast.showToast(getString(R.string.study_card_lesson_tip_bind_success));
                RedPointManager.getInstance().saveRedPointData(RedPointType.LESSON,null);
                EventBus.postEvent(new LessonBindEvent());
                OrderEvent resultEvent = new OrderEvent(BizType.LESSON, 1, t.getBookDetailId());
                EventBus.postEvent(resultEvent);
            }else{
                CustomToast.showToast(getString(R.string.study_card_cr_tip_bind_success));
            }

            // bizId tells the caller which book detail was bound once this activity finishes.
            Intent params = new Intent();
            params.putExtra("bizId",t.getBookDetailId());
            setResult(RESULT_OK, params);

            cards.add(t);
            refreshList();

        } else if (BookAuthDTO.BOOKAUTH_STATUS_USE.equals(t.getStatus())) {
            CustomToast.showToast(getResources().getString(R.string.study_card_error_1));
        }else {
            CustomToast.showToast(getResources().getString(R.string.study_card_error_4));
        }
    }

    private void validateCard(BookAuthDTO t) {
        if (null != t) {

            // Checks run in order: invalid first, then in use (with a different message when the
            // current user already holds the card); otherwise the card is usable and a
            // confirmation dialog is shown.
            if (BookAuthDTO.BOOKAUTH_STATUS_INVALID.equals(t.getStatus())) {
                CustomToast.showToast(getResources().getString(R.string.study_card_error_3));

            } else if (BookAuthDTO.BOOKAUTH_STATUS_USE.equals(t.getStatus())) {
                if(getUserInfo().getUserId().equals(t.getUserId())){
                    CustomToast.showToast(getResources().getString(R.string.study_card_error_2));
                }else {
                    CustomToast.showToast(getResources().getString(R.string.study_card_error_1));
                }

            } else {
                String tipStr = "验证成功，该卡有效";
                // The gift clause is added only when giveType is positive and giveDesc is present.
                // With giveType 0 or null, for example, the tip is just the base text plus the
                // full stop.
                if (t.getGiveType() != null && t.getGiveType() > 0 && t.getGiveDesc() != null)
                    tipStr += "，绑定成功将赠送 " + t.getGiveDesc();
                tipStr += "。";
                SpannableString spanStr = new SpannableString(tipStr);
                Dialog confirm = DialogHelper.getInstance().getConfirmDialog(getLayoutInflater().getContext(), new SpannableString("确认绑定?"),
                        spanStr, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The clicked view carries its dialog as its tag, and the dialog
                                // is dismissed before binding starts.
                                Dialog dialog = (Dialog) view.getTag();
                                dialog.dismiss();
                                // The code is read from the field again at confirm time, so an
                                // edit made while the dialog was open is the code that gets
                                // activated.
                                String authCode = authCodeInput.getText().toString();
                                if (StringUtil.isNotBlank(authCode)) {
                                    BookAuthService service = (BookAuthService) BeanManager.getBean(BookAuthService.class);
                                    showProgress("绑定中...");
                                    service.activecard(authCode, new CardActivationHandler(1));
                                }
                            }
                        });
                confirm.show();
            }
        } else {
            // A null card from the query gets the same message as an invalid one.
            CustomToast.showToast(getResources().getString(R.string.study_card_error_3));
        }
    }

    private void submitAuthCode() {
        String authCode = authCodeInput.getText().toString();
        // Blank input never reaches the service. Otherwise a progress dialog covers the query
        // until the handler hides it.
        if (StringUtil.isBlank(authCode)) {
            CustomToast.showToast("请输入学习卡号");
        } else {
            showProgress("验证中...");
            BookAuthService service = (BookAuthService) BeanManager.getBean(BookAuthService.class);
            service.querybyauthcode(authCode, new CardActivationHandler(0));
        }
    }

    // mode 0 validates the code, any other mode binds the card
    class CardActivationHandler implements INetDataHandler<BookAuthDTO> {
        /**
         * Decides which step the shared success callback runs.
         */
        int mode;

        public CardActivationHandler(int mode) {
            this.mode = mode;
        }

        @Override
        public void bizSuccess(BookAuthDTO t) {
            if (alive) {
                hideProgress();
                if (mode == 0) {
                    validateCard(t);
                } else {
                    bindCard(t);
                }
            }
        }

        @Override
        public boolean bizFail(RPCResult<BookAuthDTO> t, NetResponse<BookAuthDTO> response) {
            if (alive) {
                hideProgress();
            }
            // System-level errors get no toast here; every other failure shows the RPC message.
            if (!t.isSystemLevelError())
                CustomToast.showToast(t.getMsg());
            return false;
        }
    }

    static class CardViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView statusView;
        View rootView;
    }

}
