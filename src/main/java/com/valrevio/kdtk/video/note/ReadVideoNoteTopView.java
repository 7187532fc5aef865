/*
 * Shows a note toolbar over a video. It either shows four action buttons (delete, play, back,
 * edit) or a text field for editing the note, never both. The field starts hidden. onInputClick
 * switches to editing and opens the keyboard, and showOrHideInput(false) brings the buttons back.
 * One listener handles all four buttons.
 */
package com.valrevio.kdtk.video.note;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseControlView;

/**
 * 观看视频时笔记底层显示视图
 * 
 * 
 */
public class ReadVideoNoteTopView extends BaseControlView {
	private View deleteButton, playButton, backButton, editButton;
	private EditText inputEdit;

	public ReadVideoNoteTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReadVideoNoteTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReadVideoNoteTopView(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.view_video_read_note_top_view, this);
		deleteButton = findViewById(R.id.btn_delete);
		playButton = findViewById(R.id.btn_play);
		backButton = findViewById(R.id.btn_back);
		editButton = findViewById(R.id.btn_edit);
		inputEdit = (EditText) findViewById(R.id.et_input);

		int height = getResources().getDisplayMetrics().heightPixels;
		// The edit field grows only up to a quarter of the screen height. For example, 1920 px
		// gives 480 px.
		int mInputMaxHeight = (int) (height / 4f);
		inputEdit.setMaxHeight(mInputMaxHeight);
		// 默认不显示
		inputEdit.setVisibility(View.GONE);
	}

	/**
	 * Shows the field and hides the buttons first, then puts the cursor after the last character,
	 * then asks for the keyboard.
	 */
	public void onInputClick() {
		showOrHideInput(true);

		String inputTxt = getInputText();
		if(!TextUtils.isEmpty(inputTxt)) {
			inputEdit.setSelection(inputTxt.length());
		}
		UiUtils.showKeyboard(inputEdit);
	}

	/**
	 * 设置按钮操作
	 */
	public void bindActions(OnClickListener listener) {

		deleteButton.setOnClickListener(listener);
		playButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
		editButton.setOnClickListener(listener);
	}

	/**
	 * The field and the four buttons always get opposite visibility. GONE also removes them from
	 * the layout.
	 */
	public void showOrHideInput(boolean isShow) {
		int visibleInput = isShow ? View.VISIBLE : View.GONE;
		int visibleButton = isShow ? View.GONE : View.VISIBLE;
		inputEdit.setVisibility(visibleInput);

		backButton.setVisibility(visibleButton);
		deleteButton.setVisibility(visibleButton);
		editButton.setVisibility(visibleButton);
		playButton.setVisibility(visibleButton);
	}

	/**
	 * 隐藏键盘
	 */
	public void dismissKeyboard() {
		UiUtils.dismissKeyboard(inputEdit);
	}

	/**
	 * Sets only the text. Whether the field is visible stays up to showOrHideInput.
	 */
	public void renderIdea(String idea) {
		inputEdit.setText(idea);
	}

	/**
	 * 获取输入文本
	 */
	public String getInputText() {
		return inputEdit.getText().toString();
	}

}
