/*
 * Shows a form for a letter to a book's editors: initData sets the title and, when a service code
 * was passed, fetches its text through AppTextService into a hidden intro view, and the send
 * button posts the trimmed text through MailService as a suggestion. newInstance packs the book id
 * and code into the arguments, and onCreate reads them back. The sending flag and the disabled
 * button keep a second send from going out while one is pending; success closes the activity,
 * while failure re-enables the button.
 */
package com.valrevio.zzm.mail;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.AppTextDTO;
import com.yt.ytdeep.client.dto.BookSuggestionDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.TitleBars;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.AppTextService;
import com.valrevio.kdtk.sdk.service.MailService;
import com.valrevio.zzm.R;

/**
 * Writing a letter to the editors of a book (MailActivity): the words the app keeps under the
 * service code (AppTextService) above the form, if a code is given, then the letter; sending
 * closes the screen.
 */
public class MailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    static final String ARG_BOOK_ID = "bookId";
    static final String ARG_SERVICE_CODE = "service_code";

    /**
     * Set to -1 when no arguments were given, and sent as it is to MailService.
     */
    private long bookId;
    private String serviceCode;
    private TextView introView;
    private EditText contentInput;
    private Button sendButton;
    /**
     * True while a send is pending; both callbacks reset it.
     */
    private boolean sending;

    public static MailFragment newInstance(long bookId, String serviceCode) {
        MailFragment fragment = new MailFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_BOOK_ID, bookId);
        args.putString(ARG_SERVICE_CODE, serviceCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        bookId = args == null ? -1 : args.getLong(ARG_BOOK_ID, -1);
        serviceCode = args == null ? null : args.getString(ARG_SERVICE_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mail;
    }

    @Override
    protected void initViews() {
        introView = (TextView) rootView.findViewById(R.id.tv_intro);
        contentInput = (EditText) rootView.findViewById(R.id.et_content);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
    }

    @Override
    protected void bindActions() {
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The title is set only while attached to an activity.
        if (getActivity() != null) {
            TitleBars.setTitle(getActivity(), "给编辑写信");
        }
        // Hidden until fetched text arrives, so no empty block shows when there is no code, the
        // query fails or the content is empty.
        introView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(serviceCode)) {
            AppTextService service = (AppTextService) BeanManager.getBean(AppTextService.class);
            service.query(serviceCode, new INetDataHandler<AppTextDTO>() {
                @Override
                public void bizSuccess(AppTextDTO text) {
                    if (isAdded() && text != null && !TextUtils.isEmpty(text.getContent())) {
                        // The content is HTML and is shown as styled text.
                        introView.setText(Html.fromHtml(text.getContent()));
                        introView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public boolean bizFail(RPCResult<AppTextDTO> result, NetResponse<AppTextDTO> response) {
                    // the form works without the words above it
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            send();
        }
    }

    private void send() {
        // Trimmed, so whitespace-only input counts as empty and gets the prompt toast.
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CustomToast.showToast("请输入内容");
            return;
        }
        if (sending) {
            return;
        }
        sending = true;
        // Disabled along with the flag so the user also sees that the send is pending.
        sendButton.setEnabled(false);
        MailService service = (MailService) BeanManager.getBean(MailService.class);
        service.add(bookId, content, BookSuggestionDTO.SUGGESTION_TYPE_SUGGEST, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                sending = false;
                if (!isAdded()) {
                    return;
                }
                CustomToast.showToast("发送成功，编辑回复后会通知你");
                // A sent letter ends the screen, so the same text cannot be sent twice from it.
                getActivity().finish();
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                // Cleared even when detached, though the button is re-enabled only on an attached
                // view.
                sending = false;
                if (isAdded()) {
                    sendButton.setEnabled(true);
                    // Shows the server's message if it has one, else a generic failure text.
                    CustomToast.showToast(TextUtils.isEmpty(result.getMsg()) ? "发送失败" : result.getMsg());
                }
                return true;
            }
        });
    }
}
