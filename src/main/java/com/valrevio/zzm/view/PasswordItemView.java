/*
 * A password row with a clear icon, an eye icon and a divider, all inflated from view_item_pwd. A
 * text watcher reports every change to an optional InputChangeListener and shows the clear icon
 * only while there is text. Focus changes recolour the divider, and losing focus hides the clear
 * icon. One shared click listener dispatches by view id: the eye toggles masking, and clear
 * empties the field. Emptying the field then runs the watcher, which hides the icon and notifies
 * the listener.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrevio.zzm.InputChangeListener;
import com.valrevio.zzm.R;

public class PasswordItemView extends RelativeLayout implements View.OnFocusChangeListener {

    private EditText passwordInput;

    private ImageView eyeIcon;

    /**
     * True means masked. The toggle flips this before applying it, so the first tap unmasks the
     * text.
     */
    private boolean passwordHidden = true;

    private ImageView clearIcon;

    /**
     * Field initializers run before the constructor body, so this watcher and clickListener
     * already exist when initView attaches them.
     */
    private TextWatcher textWatcher = new TextWatcher() {


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The listener is told about every change, including those made by setPassword and by
            // the clear icon.
            if (inputChangeListener != null) {
                inputChangeListener.onInputChange();
            }
            // This does not check focus, so setPassword on an unfocused field still shows the
            // clear icon.
            if (TextUtils.isEmpty(passwordInput.getEditableText().toString())) {
                clearIcon.setVisibility(View.GONE);
            } else {
                clearIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View divider;

    public PasswordItemView(Context context) {
        super(context);
        initView(context);
    }

    public PasswordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PasswordItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setHint(String hint) {
        passwordInput.setHint(hint);
    }

    /**
     * The caret moves to the end only for non-empty text. An exception from setSelection, such as
     * an index past text that an input filter shortened, is ignored.
     */
    public void setPassword(String password) {
        passwordInput.setText(password);
        try {
            if (!TextUtils.isEmpty(password)) {
                passwordInput.setSelection(password.length());
            }
        } catch (Exception e) {
        }
    }

    /**
     * An empty field gives "", not null.
     */
    public String getPassword() {
        return passwordInput.getEditableText().toString();
    }

    public void setFocus() {
        passwordInput.requestFocus();
    }

    private InputChangeListener inputChangeListener;

    public void setOnInputChangeListener(InputChangeListener listener) {
        inputChangeListener = listener;
    }

    private void initView(Context context) {

        View.inflate(context, R.layout.view_item_pwd, this);

        passwordInput = (EditText) findViewById(R.id.password);
        clearIcon = (ImageView) findViewById(R.id.clear);
        eyeIcon = (ImageView) findViewById(R.id.eye);

        passwordInput.addTextChangedListener(textWatcher);

        passwordInput.setOnFocusChangeListener(this);
        clearIcon.setOnClickListener(clickListener);

        eyeIcon.setOnClickListener(clickListener);
        divider = findViewById(R.id.view_divider);
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.eye:
                    togglePasswordVisibility();
                    break;
                case R.id.clear:
                    // Setting "" fires the watcher, which hides this icon and notifies the
                    // listener.
                    passwordInput.setText("");
                    break;
            }
        }
    };

    private void togglePasswordVisibility() {

        this.passwordHidden = !passwordHidden;
        if (this.passwordHidden) {
            this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

        this.eyeIcon.setImageResource(this.passwordHidden ? R.drawable.ic_eye_gray : R.drawable.ic_eye_blue);
        // The caret stays at the end after the transformation method changes.
        this.passwordInput.setSelection(passwordInput.getEditableText().toString().length());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // While the field is focused, the clear icon shows only when there is text; losing focus
        // always hides it.
        if (hasFocus) {//当获得焦点的时候
            divider.setBackgroundResource(R.color.blue_a);
            if (!TextUtils.isEmpty(passwordInput.getEditableText().toString())) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.GONE);
            }
        } else {
            divider.setBackgroundResource(R.color.divider_color);
            clearIcon.setVisibility(View.GONE);
        }
    }
}
