/*
 * Runs as a round trip through BeanManager. initParams fetches the CircleEditData stored under the
 * key passed in the "param" extra, and initViews shows its current text. send() writes the trimmed
 * text back into that same object and stores it again under the same key. It then returns that key
 * with RESULT_OK so the caller can read the edited object.
 */
package com.valrevio.kdtk.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;

/**
 * The circle's editor: writes the text of a question (or note) into the CircleEditData the caller
 * put into BeanManager under the key of the "param" extra, and hands it back under the same key
 * (RESULT_OK, "param"); the caller publishes it.
 */
public class CircleActivityEditorMain extends BaseActivity2 {

    private String paramKey;
    private CircleEditData editData;
    private EditText contentInput;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_editor_main);
    }

    @Override
    protected boolean initParams() {
        paramKey = getIntent().getStringExtra("param");
        Object data = paramKey == null ? null : BeanManager.getParam(paramKey);
        // A missing extra, a missing entry or an entry of another type makes initParams return
        // false. Later steps read editData without checking it.
        if (!(data instanceof CircleEditData)) {
            return false;
        }
        editData = (CircleEditData) data;
        return true;
    }

    @Override
    protected void initViews() {
        // Any data type other than DATA_TYPE_QUESTION gets the note title.
        setTitleText(editData.getDataType() == CircleEditData.DATA_TYPE_QUESTION ? "提问" : "写笔记");
        contentInput = (EditText) findViewById(R.id.et_content);
        sendButton = (Button) findViewById(R.id.btn_send);
        if (editData.getContent() != null) {
            contentInput.setText(editData.getContent());
        }
    }

    @Override
    protected void bindActions() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String content = contentInput.getText().toString().trim();
        // Input that is empty after trimming, such as only spaces, is refused with a toast and
        // nothing is handed back.
        if (TextUtils.isEmpty(content)) {
            CustomToast.showToast("请输入内容");
            return;
        }
        editData.setContent(content);
        // Stored again under the same key, so the caller finds the edited object where it put the
        // original.
        BeanManager.addParam(paramKey, editData);
        setResult(RESULT_OK, new Intent().putExtra("param", paramKey));
        finish();
    }
}
