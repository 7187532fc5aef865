/*
 * Takes the class number for the first step of joining an online class and passes its state to the
 * activity's InputListener. Each edit, and the first data load, calls report(), which sends the
 * trimmed text and whether isClassCode accepts it; a keyboard action calls onEditActionClick.
 * setDelegate has to run before the data load, or the first report is lost and the activity hears
 * nothing until the first edit.
 */
package com.valrevio.kdtk.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.util.UiUtils;

/**
 * Step one of joining an online class (JoinOnlineClassRoomActivity): the class's number. Every
 * change of the text is reported to the activity, legal when it is a number (digits only, at most
 * MAX_DIGITS of them so it fits a long); the keyboard's action submits.
 */
public class StepOneFragment extends BaseFragment {

    /**
     * Eighteen nines (999999999999999999) stay below Long.MAX_VALUE, while a 19-digit number can
     * go past it.
     */
    static final int MAX_DIGITS = 18;

    private JoinOnlineClassRoomActivity.InputListener delegate;
    private EditText input;

    public void setDelegate(JoinOnlineClassRoomActivity.InputListener delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_join_class_step_one;
    }

    @Override
    protected void initViews() {
        input = (EditText) rootView.findViewById(R.id.et_class_code);
    }

    @Override
    protected void bindActions() {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                report();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null when an IME action fires rather than the Enter key, so it is
                // checked before its key code is read.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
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
        // Reports the empty starting text, so the activity begins with this step marked not valid.
        report();
        UiUtils.showKeyboardDelay(input);
    }

    private void report() {
        if (delegate == null) {
            return;
        }
        // Trimmed, so " 123 " is reported as "123" and passes.
        String text = input.getText().toString().trim();
        delegate.validateInput(isClassCode(text), text);
    }

    static boolean isClassCode(String text) {
        if (text.length() == 0 || text.length() > MAX_DIGITS) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Only ASCII digits count, and leading zeros are kept, so "007" passes.
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // input is still null when the views were never made.
        if (input != null) {
            UiUtils.dismissKeyboard(input);
        }
        super.onDestroyView();
    }

}
