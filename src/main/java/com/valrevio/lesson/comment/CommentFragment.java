/*
 * Lets the user write a comment on the lesson whose id comes in argument "targetId". The comment
 * is sent through CircleService.writeQuestion as a StatusesDTO of the lesson comment type,
 * carrying the signed-in user's id and nick. The text field is capped at MAX_LENGTH characters,
 * and a counter shows the length used. While the request runs the submit view shows loading.
 * Success closes the page through onBackPressed; failure shows the server's message and keeps the
 * text for another try.
 */
package com.valrevio.lesson.comment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.CircleService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.lesson.R;
import com.valrevio.lesson.comment.view.SubmitWithLoading;
import com.yt.ytdeep.client.dto.StatusesDTO;

/**
 * Writing a comment on a lesson (CommentContainerActivity, type 1): the text, at most MAX_LENGTH
 * characters, is sent as the signed-in user's comment on the lesson "targetId"; once it is taken
 * the page closes. An empty text can't be sent.
 */
public class CommentFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The cap is enforced in the text watcher; submit sends whatever the field holds after
     * trimming.
     */
    static final int MAX_LENGTH = 300;

    private EditText input;
    private TextView countText;
    private SubmitWithLoading submitButton;
    private long targetId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_comment_write;
    }

    @Override
    protected void initViews() {
        input = (EditText) rootView.findViewById(R.id.et_comment);
        countText = (TextView) rootView.findViewById(R.id.tv_comment_count);
        submitButton = (SubmitWithLoading) rootView.findViewById(R.id.view_submit);
        // Shows the counter, 0/300 for an empty field, before any text is typed.
        renderCount();
    }

    @Override
    protected void bindActions() {
        submitButton.setOnClickListener(this);
        rootView.findViewById(R.id.img_back).setOnClickListener(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting from the Editable here runs the watcher again; that second pass finds
                // exactly MAX_LENGTH characters and only renders the count. Example: pasting up to
                // 305 characters cuts the text to 300 and shows 300/300.
                if (s.length() > MAX_LENGTH) {
                    s.delete(MAX_LENGTH, s.length());
                }
                renderCount();
            }
        });
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // Without arguments the comment targets id 0.
        targetId = args == null ? 0L : args.getLong("targetId", 0L);
        UiUtils.showKeyboardDelay(input);
    }

    private void renderCount() {
        countText.setText(input.getText().length() + "/" + MAX_LENGTH);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            UiUtils.dismissKeyboard(input);
            getActivity().onBackPressed();
        } else if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        // Trimming makes text of spaces only count as empty, so the sent text can be shorter than
        // the counter showed.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            CustomToast.showToast(R.string.comment_empty);
            return;
        }
        StatusesDTO comment = new StatusesDTO();
        comment.setTxtcontent(text);
        comment.setTargetId(targetId);
        comment.setTargetType(StatusesDTO.STATUSES_TARGETTYPE_LESSON_COMMENT);
        comment.setUserId(UserManager.getInstance().getUserId());
        comment.setUserName(UserManager.getInstance().getUserNick());
        // The loading state is turned off again in both outcomes, but only while the fragment is
        // still added.
        submitButton.setLoading(true);
        CircleService service = (CircleService) BeanManager.getBean(CircleService.class);
        service.writeQuestion(comment, new BaseNetCallBack<BaseType>(new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                // A reply that arrives after the fragment has left its activity changes nothing.
                if (!isAdded()) {
                    return;
                }
                submitButton.setLoading(false);
                CustomToast.showToast(R.string.comment_success);
                UiUtils.dismissKeyboard(input);
                getActivity().onBackPressed();
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                if (isAdded()) {
                    submitButton.setLoading(false);
                    CustomToast.showToast(response.getMsg());
                }
                return true;
            }
        }, BaseType.class));
    }
}
