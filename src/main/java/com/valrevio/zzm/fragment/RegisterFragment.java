/*
 * Collects the mobile number to register and starts RegisterStepOneActivity with it. A text
 * watcher keeps the next button disabled until the field holds exactly the allowed pattern, so a
 * click always carries a number that passed the check.
 */
package com.valrevio.zzm.fragment;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.RegisterStepOneActivity;

/**
 * The register tab of LoginFragment: the mobile to register, then the registration steps
 * (RegisterStepOneActivity onwards) with it.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private EditText mobileInput;
    private View nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initViews() {
        mobileInput = (EditText) rootView.findViewById(R.id.et_input);
        nextButton = rootView.findViewById(R.id.rl_btn);
        // Disabled from the start because an empty field fails the pattern and no text change has
        // run the check yet.
        nextButton.setEnabled(false);
    }

    @Override
    protected void bindActions() {
        nextButton.setOnClickListener(this);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // matches() tests the whole text, so "12345678901" (a 1 then ten digits) enables the
            // button, while a ten-digit entry or one with a trailing space disables it.
            @Override
            public void afterTextChanged(Editable s) {
                // The rule of the first registration step: 11 digits starting with 1.
                nextButton.setEnabled(s.toString().matches("^[1]\\d{10}"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_btn) {
            Intent intent = new Intent(getActivity(), RegisterStepOneActivity.class);
            intent.putExtra("isRegister", true);
            // Read at click time; the button is only enabled while this same text matches.
            intent.putExtra("inputMobile", mobileInput.getText().toString());
            startActivity(intent);
        }
    }
}
