/*
 * Shows the questions of one circle discussion in a fragment and lets a signed-in user write a new
 * question tied to it. Writing opens the editor and hands it a CircleEditData through
 * BeanManager's parameter store. A successful editor result starts a PublishTask, which reports
 * back through publishListener. While publishTask is set, a tap only shows its progress dialog
 * again. It is cleared when the push finishes, and a successful push refreshes the fragment's
 * question list.
 */
package com.valrevio.kdtk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.circle.CircleActivityEditorMain;
import com.valrevio.kdtk.circle.CircleEditData;
import com.valrevio.kdtk.circle.CircleFragmentQuestion;
import com.valrevio.kdtk.circle.PublishTask;
import com.valrevio.kdtk.circle.PublishTask.PublishListener;

/**
 * 圈子讨论界面，以discussId作为参数，发表的问题直接关联到该讨论
 */
public class DisscussActivity extends BaseActivity3{
	private CircleFragmentQuestion questionFragment;
	private long discussId;
	private final int editRequestCode=10;
	private PublishTask publishTask;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_main_question);
		((TextView)findViewById(R.id.title)).setText("\u95ee\u9898\u8ba8\u8bba");
		// A missing extra falls back to -1 and fails the check below. The extra key is spelled
		// "disscussId", and the sender must use the same spelling.
		discussId = getIntent().getLongExtra("disscussId", -1);
		if(discussId<0){
			CustomToast.showToast("\u53c2\u6570\u9519\u8bef");
			finish();
			return;
		}
		questionFragment = (CircleFragmentQuestion) getSupportFragmentManager().findFragmentById(R.id.fragment);
		questionFragment.loadDiscussById(discussId);
	}
	@Override
	public void back(View view) {
		onBackPressed();
	}
	/**
	 * 功能描述： 写问题
	 * @param view 
	 */
	public void writeQuestion(View view){
		// An anonymous session gets the login prompt instead of the editor.
		if(getSession().isAnyMouse()){
			showLoginDialog();
		}else{
			if (publishTask == null) {
				Intent intent = new Intent(this,
						CircleActivityEditorMain.class);
				CircleEditData editData = new CircleEditData();
				editData.setDataType(50);
				editData.setDisscussId(discussId);
				//放入通道里面
				intent.putExtra("param", "editdata");
				BeanManager.addParam("editdata", editData);
				startActivityForResult(intent, editRequestCode);
			} else {
				publishTask.getProgressDialog(this).show();
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from other requests, or from a cancelled editor, are ignored.
		if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK) {
			CircleEditData activityResult = (CircleEditData) BeanManager
					.getParam(data.getStringExtra("param"));
			if (activityResult != null) {
				new PublishTask(activityResult, publishListener).execute();
			}
		}
		
	}
	PublishListener publishListener = new PublishListener() {
		@Override
		public void onPushStart(PublishTask task) {
			publishTask = task;
			publishTask.getProgressDialog(DisscussActivity.this).show();
		}

		@Override
		public void onPushOver(PublishTask task, Long workId) {
			publishTask.dismissProgressDialog();
			Toast.makeText(DisscussActivity.this, workId != null ? "\u53d1\u8868\u6210\u529f" : task.getErrorMsg(),
					Toast.LENGTH_SHORT).show();
			// A null workId means the push failed, so the list is not refreshed.
			if (workId!=null) {
				questionFragment.refreshQuestions();
			}
			// Clearing the task lets the next tap open the editor again.
			publishTask = null;
		}

		@Override
		public boolean ignorePushError(PublishTask task) {
			// Shows the task's retry dialog and returns false.
			task.getRetryDialog(DisscussActivity.this).show();
			return false;
		}
	};
}
