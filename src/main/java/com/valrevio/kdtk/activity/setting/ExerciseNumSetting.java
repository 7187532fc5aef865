/*
 * Shows a question count for each of three practice types, loads them from UserAttrService, and
 * lets the user change one through a bottom wheel overlay offering 5 to 38. Tapping a count stores
 * that view as the tag of wheelLayout, attaches the overlay and slides it in. Confirming reads the
 * wheel, updates the text, and sends only a changed value to the service. A failed update puts
 * back the text kept in savedNums for that row. The fields built in initViews are needed by every
 * later step.
 */
package com.valrevio.kdtk.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.UserExcerciseDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.UserAttrService;
import com.valrevio.kdtk.wheel.WheelView;
import com.valrevio.kdtk.wheel.WheelViewNumAdapter;

import java.util.Map;
import java.util.Set;

public class ExerciseNumSetting extends BaseActivity2 implements View.OnClickListener, Animation.AnimationListener {
	
	/**
	 * 最小可设定题数
	 */
	private static final int MIN_NUM = 5;
	
	/**
	 * 最大可设定题数
	 */
    private static final int MAX_NUM = 38;
    
	private LinearLayout rootView;
	
	private FrameLayout wheelLayout;
	
	private View emptyView;
	
	private LinearLayout wheelContent;

	private String[] typeNames = new String[] { "快速练习", "专项练习", "错题练习" };
	
	/**
	 * Child positions inside rootView of the row groups, in typeNames order; in each row, child 0
	 * is the label and child 1 the count view.
	 */
	private int[] childIndexes = new int[]{4,6,8};
	
	/**
	 * Wheel values, where index i holds i + MIN_NUM (index 0 is 5, index 33 is 38), so a wheel
	 * position converts to a value and back by adding or subtracting MIN_NUM.
	 */
	private Integer[] numbers;
	
	/**
	 * Service type codes parallel to typeNames; typeToIndex maps a code back to its row.
	 */
	private Integer[] excerciseTypes = new Integer[]{
			UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SMART,
			UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SPECIAL,
			UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_MISTAKE
	};
	
	/**
	 * Per-row text shown before the last confirmation, restored by ItemNumUpdateHandler when the
	 * update fails.
	 */
	private String[] savedNums = new String[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_num_setting);
	}
	
	private ViewGroup getItemGroup(int index){
		return (ViewGroup) rootView.getChildAt(childIndexes[index]);
	}

	@Override
	protected void initViews() {
		TextView barTitle = (TextView) findViewById(R.id.title);
		barTitle.setText("题数设置");

		rootView = (LinearLayout) findViewById(R.id.root_view);

		// 快速练习，专项练习，错题练习
		for (int i = 0; i < typeNames.length; i++) {
			ViewGroup childView = getItemGroup(i);
			// 练习方式
			getChildTextView(childView, 0).setText(typeNames[i]);
			// 题数
			TextView numView = getNumView(i);
			// The row index in the tag lets the click path and the update handler find the type
			// and savedNums slot.
			numView.setTag(i);
			numView.setOnClickListener(this);
		}
		
		// Inflated without a parent; showWheel attaches it and onAnimationEnd detaches it, so it
		// is only in the hierarchy while the wheel is open.
		wheelLayout = (FrameLayout) getLayoutInflater().inflate(
				R.layout.exercise_num_setting_wheel, null);
		wheelLayout.findViewById(R.id.tv_cancle).setOnClickListener(this);
		wheelLayout.findViewById(R.id.tv_sure).setOnClickListener(this);
		
		emptyView = wheelLayout.findViewById(R.id.v_empty);
		wheelContent = (LinearLayout) wheelLayout.findViewById(R.id.content_layout);
		// 可选题数：MIN_NUM 到 MAX_NUM
		int len = MAX_NUM - MIN_NUM + 1;
		numbers = new Integer[len];
		for (int i = 0; i < len; i++) {
			numbers[i] = i + MIN_NUM;
		}
		// 设置数字滚轮
		WheelViewNumAdapter<Integer> adapter = new WheelViewNumAdapter<>(numbers);
		WheelView wv = getWheelView();
		wv.setCyclic(true);
		wv.setAdapter(adapter);
	}
	
	private WheelView getWheelView(){
		return (WheelView) wheelContent.findViewById(R.id.wheel_view);
	}
	
	private TextView getChildTextView(ViewGroup parent,int index){
		return (TextView)parent.getChildAt(index);
	}
	
	private TextView getNumView(int index){
		return getChildTextView(getItemGroup(index), 1);
	}

	@Override
	protected void initDatas() {
		this.showLoading();
		UserAttrService service = (UserAttrService)BeanManager.getBean(UserAttrService.class);
		service.getExerciseItemNum(new ExerciseItemNumHandler());
	}

	@Override
	protected void bindActions() {
		// Registering a listener makes the backdrop clickable, so its taps are consumed and do
		// nothing; the wheel closes only through cancel or confirm.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 空方法 
			}
		});
	}

	@Override
	public void onClick(View v) {
		// All three count views share the tv_num id, so the tag on wheelLayout is what records
		// which row opened the wheel.
		if (v.getId() == R.id.tv_num) {
			wheelLayout.setTag(v);
			showWheel((TextView) v);
		}else if(v.getId() == R.id.tv_cancle){
			hideWheel();
		}else if(v.getId() == R.id.tv_sure){
			confirmSelection();
		}
	}
	
	/**
	 * 确定选取数字，调用Service 更新后台数据
	 */
	private void confirmSelection(){
		WheelView wv = (WheelView) wheelLayout.findViewById(R.id.wheel_view);
		TextView tvNum = (TextView) wheelLayout.getTag();
		int index = (Integer) tvNum.getTag();
		// A blank count falls back to its hint so parseNumber gets text ending in 道, and that text
		// is saved before any overwrite.
		if(StringUtil.isBlank(tvNum.getText().toString())){
			tvNum.setText(tvNum.getHint().toString());
		}
		savedNums[index] = tvNum.getText().toString();
		
		// Example: shown "10道", wheel item 7 gives numbers[7] = 12, which differs, so "12道" is
		// shown and "12" is sent; an unchanged value sends nothing.
		int num = numbers[wv.getCurrentItem()];
		if(parseNumber(tvNum.getText().toString()) != num){
			tvNum.setText(num+"道");
			updateItemNum(""+num,tvNum);
		}
		hideWheel();
	}
	
	private void updateItemNum(String itemNum,TextView tvNum){
		UserAttrService service = (UserAttrService)BeanManager.getBean(UserAttrService.class);
		int index = (Integer) tvNum.getTag();
		service.updateExerciseItemNum(""+excerciseTypes[index], 
				itemNum, new ItemNumUpdateHandler(tvNum));
	}
	
	private void hideWheel() {
		// The overlay is removed from its parent when this slide-out animation ends, through
		// onAnimationEnd.
		AnimationSet outFromBottom = (AnimationSet) AnimationUtils.loadAnimation(
				rootView.getContext(), R.anim.out_to_bottom_fade);
		wheelContent.startAnimation(outFromBottom);
		outFromBottom.setAnimationListener(this);
		Animation hiddenAnim = AnimationUtils.loadAnimation(rootView.getContext(),
						R.anim.out_to_hidden);
		hiddenAnim.setDuration(200);
		emptyView.startAnimation(hiddenAnim);
	}
	
	private int parseNumber(String text){
		// Takes the digits before the first 道, so "15道" gives 15; text without 道 makes substring
		// throw.
		return Integer.valueOf(text.substring(0, text.indexOf("道")));
	}
	
	private void showWheel(TextView anchorView){
		// Skipped while wheelContent has an animation attached, which keeps wheelLayout from being
		// added to a parent a second time.
		if(wheelContent.getAnimation() == null){
			FrameLayout fLayout = (FrameLayout)rootView.getParent();
			fLayout.addView(wheelLayout);
			WheelView wView = (WheelView)wheelLayout.findViewById(R.id.wheel_view);
			if(StringUtil.isBlank(anchorView.getText().toString())){
				anchorView.setText(anchorView.getHint().toString());
			}
			int curItem = parseNumber(anchorView.getText().toString());
			// Wheel position is value minus MIN_NUM, so "12道" selects item 7.
			wView.setCurrentItem(curItem-MIN_NUM);
			
			Animation inFromBottom = AnimationUtils.loadAnimation(
					rootView.getContext(), R.anim.in_from_bottom);
			inFromBottom.setDuration(200);
			wheelContent.startAnimation(inFromBottom);
			inFromBottom = AnimationUtils.loadAnimation(rootView.getContext(),
							R.anim.in_from_hidden);
			inFromBottom.setDuration(400);
			emptyView.startAnimation(inFromBottom);
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removes the overlay only if it is still attached.
		if(wheelLayout.getParent() != null){
			((FrameLayout)wheelLayout.getParent()).removeView(wheelLayout);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	class ExerciseItemNumHandler implements 
			INetDataHandler<Map<Integer,Integer>>{

		public ExerciseItemNumHandler() {
		}

		@Override
		public void bizSuccess(Map<Integer, Integer> t) {
			// A null map leaves every count as it was; the loading indicator is hidden either way.
			if(t != null){
				Set<Integer> keySet = t.keySet();
				for(Integer key:keySet){
					// A key matching none of the three types maps to index 0 and overwrites the
					// first row.
					int index = typeToIndex(key);
					int num = t.get(key);
					TextView tvNum = getNumView(index);
					tvNum.setText(num + "道");
				}
			}
			hideLoading();
		}

		@Override
		public boolean bizFail(
				RPCResult<Map<Integer, Integer>> result,
				NetResponse<Map<Integer, Integer>> response) {
			// On failure the counts keep their hints or earlier text.
			hideLoading();
			return false;
		}
		
	}

	/**
	 * Falls back to 0 for any code that is not one of the three types.
	 */
	private int typeToIndex(Integer type) {
		int index = 0;
		if(UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SMART
				.equals(type)){
			index = 0;
		}else if(UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SPECIAL
					.equals(type)){
			index = 1;
		}else if(UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_MISTAKE
					.equals(type)){
			index = 2;
		}
		return index;
	}
	
	class ItemNumUpdateHandler implements
			INetDataHandler<BaseType>{
		
		TextView numView;

		public ItemNumUpdateHandler(TextView tvNum) {
			this.numView = tvNum;
		}

		@Override
		public void bizSuccess(BaseType t) {
			
		}

		@Override
		public boolean bizFail(RPCResult<BaseType> result,
				NetResponse<BaseType> response) {
			// The server message is shown only for non-system errors, but the text is reverted in
			// both cases.
			if(!result.isSystemLevelError()){
				CustomToast.showToast(result.getMsg());
			}
			int index = (Integer) numView.getTag();
			numView.setText(savedNums[index]);
			return false;
		}
		
	}

}
