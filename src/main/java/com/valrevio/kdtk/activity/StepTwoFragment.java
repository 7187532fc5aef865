/*
 * Shows the class found in step one and takes the nickname to join under, passing the nickname's
 * state to the activity's InputListener. The class comes from the "data" argument, and the field
 * starts with the user's stored nickname cut to MAX_NICK_LENGTH characters. Each edit cuts the
 * text to that length and calls report(), which sends the trimmed nickname and whether it is
 * non-empty; the data load reports once more, and a keyboard action calls onEditActionClick. As in
 * step one, setDelegate must run before the data load for the first report to arrive.
 */
package com.valrevio.kdtk.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.UiUtils;
import com.yt.ytdeep.client.dto.CrCodeDTO;

/**
 * Step two of joining an online class (JoinOnlineClassRoomActivity): the class found in step one
 * (argument "data", a CrCodeDTO: its name and who teaches it) and the nickname to join under,
 * filled with the user's own nickname at first. The nickname is legal when it is not blank (at most
 * MAX_NICK_LENGTH characters); every change is reported to the activity and the keyboard's action
 * submits.
 */
public class StepTwoFragment extends BaseFragment {

    static final int MAX_NICK_LENGTH = 20;

    private JoinOnlineClassRoomActivity.InputListener delegate;
    private EditText nickInput;

    public void setDelegate(JoinOnlineClassRoomActivity.InputListener delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_join_class_step_two;
    }

    @Override
    protected void initViews() {
        nickInput = (EditText) rootView.findViewById(R.id.et_nick);
        Bundle args = getArguments();
        CrCodeDTO classDTO = args == null ? null : (CrCodeDTO) args.getSerializable("data");
        TextView nameView = (TextView) rootView.findViewById(R.id.tv_class_name);
        TextView teacherView = (TextView) rootView.findViewById(R.id.tv_class_teacher);
        // Without the argument, the name and teacher views keep whatever the layout gives them.
        if (classDTO != null) {
            nameView.setText(classDTO.getCrName());
            String teacher = classDTO.getCreateUserName();
            // A missing teacher name empties the line instead of showing the label with no name in
            // it.
            teacherView.setText(TextUtils.isEmpty(teacher) ? "" : getString(R.string.join_class_teacher, teacher));
        }
        String nick = UserManager.getInstance().getUserNick();
        if (!TextUtils.isEmpty(nick)) {
            nickInput.setText(nick.length() > MAX_NICK_LENGTH ? nick.substring(0, MAX_NICK_LENGTH) : nick);
            // Puts the cursor after the filled-in nickname, so typing goes on at its end.
            nickInput.setSelection(nickInput.getText().length());
        }
    }

    @Override
    protected void bindActions() {
        nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > MAX_NICK_LENGTH) {
                    // Deleting changes the Editable, which calls this method again. For example, a
                    // 25-character paste is cut to 20, the inner call finds 20 characters and
                    // reports, and then the outer call reports as well.
                    s.delete(MAX_NICK_LENGTH, s.length());
                }
                report();
            }
        });
        nickInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (delegate != null) {
                        delegate.onEditActionClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        report();
    }

    private void report() {
        if (delegate == null) {
            return;
        }
        String nick = nickInput.getText().toString().trim();
        // Text of only whitespace trims to an empty string and is reported as not valid.
        delegate.validateInput(nick.length() > 0, nick);
    }

    @Override
    public void onDestroyView() {
        if (nickInput != null) {
            UiUtils.dismissKeyboard(nickInput);
        }
        super.onDestroyView();
    }
}
