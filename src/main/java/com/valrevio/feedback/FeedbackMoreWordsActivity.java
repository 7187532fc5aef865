/*
 * Collects free-text feedback and an optional contact, then sends both through FeedbackHelper
 * together with entity data taken from the launching intent and closes. The screen's orientation
 * comes from the "isLandscape" extra. A text watcher on the content field keeps the submit button
 * enabled only while text is present and updates a character counter.
 */
package com.valrevio.feedback;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.feedback.helper.FeedbackHelper;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.util.CrashReportHelper;

import java.util.Locale;

public class FeedbackMoreWordsActivity extends BaseActivity2 implements TextWatcher,
                                                                        View.OnClickListener {

    /** 最大字数上限 */
    public static final int    MAX_WORD_COUNT = 200;

    private EditText           contentEdit;
    private EditText           contactEdit;
    private TextView           submitButton;
    private TextView           wordNumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_more_words);
        boolean isLandscape = getIntent().getBooleanExtra("isLandscape", false);
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void initViews() {
        contentEdit = (EditText) findViewById(R.id.et_input);
        contactEdit = (EditText) findViewById(R.id.et_contact_way);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        wordNumView = (TextView) findViewById(R.id.tv_word_num);
        setTitleRes(R.string.title_feed_back);
        submitButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);
        // The watcher is attached on the line above, so clearing the text here fires
        // afterTextChanged at once, disabling submit and showing "0 / 200" before the user types.
        contentEdit.setText("");
        contentEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        String problem = contentEdit.getText().toString();
        // Checked again on click so empty content is answered with a toast and nothing is sent.
        if (TextUtils.isEmpty(problem)) {
            CustomToast.showToast(getString(R.string.error_feedback_submit_illegal));
            return;
        }
        String contactWay = "";
        if (!TextUtils.isEmpty(contactEdit.getText().toString())) {
            // A non-empty contact is sent with the literal "qq：" prefix, and an empty one is sent
            // as an empty string.
            contactWay = "qq：" + contactEdit.getText().toString();
        }
        ResourceDTO resourceDTO = (ResourceDTO) getIntent().getSerializableExtra("resourceDTO");
        // Missing extras fall back to entity id 0, a null resource and the book entity type.
        FeedbackHelper.feedBack(getIntent().getLongExtra("entityId", 0), resourceDTO, contactWay,
                problem, getIntent().getIntExtra("entityType",
                        UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_BOOK));
        // The screen closes right after handing off the submission, without waiting for any
        // result.
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        submitButton.setEnabled(!TextUtils.isEmpty(s.toString()));
        String wordNum = String.format(Locale.CHINA, "%d / %d", s.length(), MAX_WORD_COUNT);
        wordNumView.setText(wordNum);
    }

    @Override
    public void onPause() {
        super.onPause();
        //隐藏输入法
        CrashReportHelper.hideInputMethod(this);
    }

}
