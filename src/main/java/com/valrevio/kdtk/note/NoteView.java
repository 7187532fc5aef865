/*
 * Shows the user's note for one target, using a layout with a text view and a photo grid. setData
 * supplies the target ids, and loadData fetches the note through NoteRepository and redraws the
 * layout. edit and delete hand the loaded note to the repository. The repository gets the view's
 * context when the view attaches to a window.
 */
package com.valrevio.kdtk.note;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.circle.CircleWidgetPhotoView;
import com.valrevio.kdtk.ui.CommonDialog.DialogBuilder;

public class NoteView extends LinearLayout{
	
	private UserNoteDTO noteData;
	
	private NoteRepository repository = new NoteRepository();
	
	private Long targetId;
	
	private Integer targetType;
	
	private Long channelId;
	
	/**
	 * Becomes true only when a repository load has answered, even if the answer was null. edit
	 * uses it to tell "no note yet" apart from "still loading".
	 */
	private boolean loaded = false;

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.addView(inflate(context, R.layout.note_item, null),new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		repository.attachContext(getContext());
	}

	public void setData(Long targetId, Integer targetType, Long channelId) {
		this.targetId = targetId;
		this.targetType = targetType;
		this.channelId = channelId;
	}
	
	/**
	 * 加载笔记
	 * @param force 是否强制重新加载
	 * @param callback 回调事件
	 */
	public void loadData(boolean force,final NoteDataLoadListener callback){
		// setData must come first, because the request uses targetId and targetType. Without
		// force, an already loaded note is reused and callback is not invoked.
		if(force || noteData == null){
			loaded = false;
			repository.loadNote(targetId, targetType, new NoteDataLoadListener() {
			
				@Override
				public void onDataLoaded(UserNoteDTO dto) {
					noteData = dto;
					loaded = true;
					renderContent();
					if(callback != null){
						callback.onDataLoaded(dto);
					}
				}
			});
		}
		// Draws the cached note, or the empty state, right away while any load is still pending.
		renderContent();
	}
	
	public boolean dataReady(){
		return loaded;
	}
	
	public UserNoteDTO getData(){
		return noteData;
	}
	
	/***
	 * 删除笔记
	 */
	public void delete(){
		if(noteData != null){
			new DialogBuilder(getContext())
			.setTitle("警告")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage("笔记删除后无法恢复,是否继续?").setButton(DialogInterface.BUTTON_POSITIVE, "删除", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					repository.deleteNote(noteData);
					dialog.dismiss();
				}
			})
			.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener)null)
			.create().show();
		}
	}
	
	/***
	 * 编辑笔记
	 */
	public void edit(){
		// Blocks editing until the first load answers, so that a note still on its way is not
		// taken for a missing one.
		if (!dataReady() ) {
			Toast.makeText(getContext(), "笔记加载中,请稍等...", Toast.LENGTH_SHORT).show();
			return;
		}
		if (noteData != null) {
			repository.editNote(noteData);
		}else {
			// No note exists for this target after loading, so the repository creates one from the
			// ids given to setData.
			repository.newNote(targetId,targetType,channelId);
		}
	}
	
	private void renderContent(){
		// Drawing is skipped while the view is not shown. A note that arrives then stays undrawn
		// until the next loadData.
		if(isShown()){
			CircleWidgetPhotoView phtoview = (CircleWidgetPhotoView)findViewById(R.id.ly_photo);
			TextView tv = (TextView)findViewById(R.id.tvContent);
			if(noteData != null){
				if(!TextUtils.isEmpty(noteData.getTxtcontent())){
					tv.setVisibility(VISIBLE);
					tv.setText(noteData.getTxtcontent());
				}else{
					tv.setVisibility(GONE);
				}
				if(!TextUtils.isEmpty(noteData.getImgs())){
					phtoview.setVisibility(VISIBLE);
					phtoview.loadPhotoUrls(noteData.getImgs());
				}else{
					phtoview.setVisibility(GONE);
				}
			}else{
				phtoview.clearAllPhotos();
				phtoview.setVisibility(GONE);
				tv.setVisibility(GONE);
			}
		}
	}
	
}
