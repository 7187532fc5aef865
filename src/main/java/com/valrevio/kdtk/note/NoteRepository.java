/*
 * Loads, writes, changes and deletes the signed-in user's note on one target through the
 * UserNoteService bean, asking for the text in a dialog. attachContext must come first for writing
 * or changing a note, because the dialog needs that context. When the context is a
 * NoteUpdateListener it hears each saved or deleted note. Otherwise the note is loaded again with
 * the target and listener of the last loadNote call, the state that loadNote shares with the save
 * and delete callbacks.
 */
package com.valrevio.kdtk.note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.sdk.service.Query;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.circle.CircleEditData;
import com.valrevio.kdtk.sdk.service.UserNoteService;
import com.valrevio.kdtk.user.UserManager;
import com.yt.ytdeep.client.dto.UserNoteDTO;

import java.util.Date;
import java.util.List;

/**
 * The user's note on one target (an item of an exercise, ...), kept by the server's note service:
 * loading it, writing or changing its text, deleting it. A screen that shows notes
 * (NoteUpdateListener) hears each change.
 */
public class NoteRepository {

    /**
     * The notes of a user on a target.
     */
    public static class TargetQuery extends Query {
        private static final long serialVersionUID = 1L;

        /**
         * Filled in by loadNote with the signed-in user's id and the target's id and type.
         */
        private Long userId;
        private Long targetId;
        private Integer targetType;

        public Long getUserId() {
            return userId;
        }

        public void setUserId(Long userId) {
            this.userId = userId;
        }

        public Long getTargetId() {
            return targetId;
        }

        public void setTargetId(Long targetId) {
            this.targetId = targetId;
        }

        public Integer getTargetType() {
            return targetType;
        }

        public void setTargetType(Integer targetType) {
            this.targetType = targetType;
        }
    }

    /**
     * Hosts the note dialog and may hear note changes; while it is null askText shows nothing, so
     * newNote and editNote do nothing.
     */
    private Context context;
    /**
     * Stored by every loadNote call, even one that returns early, so that changed can load the
     * same target again when the context does not hear changes.
     */
    private NoteDataLoadListener lastListener;
    private Long lastTargetId;
    private Integer lastTargetType;

    public void attachContext(Context context) {
        this.context = context;
    }

    /**
     * Looked up from BeanManager on each call rather than kept in a field.
     */
    private UserNoteService service() {
        return (UserNoteService) BeanManager.getBean(UserNoteService.class);
    }

    /**
     * Loads the user's note on the target; the listener hears it, or null when there is none (or
     * nobody is signed in).
     */
    public void loadNote(Long targetId, Integer targetType, final NoteDataLoadListener listener) {
        // Stored before the checks, so a later save still knows what to load again even if this
        // load reported no note.
        this.lastTargetId = targetId;
        this.lastTargetType = targetType;
        this.lastListener = listener;
        Long userId = UserManager.getInstance().getUserId();
        // With no target, no user id, or isAnyMouse true, the listener gets null at once and no
        // query is sent.
        if (targetId == null || userId == null || UserManager.getInstance().isAnyMouse()) {
            listener.onDataLoaded(null);
            return;
        }
        TargetQuery query = new TargetQuery();
        query.setUserId(userId);
        query.setTargetId(targetId);
        query.setTargetType(targetType);
        service().query(query, new BaseNetCallBack<List<UserNoteDTO>>(new INetDataHandler<List<UserNoteDTO>>() {
            @Override
            public void bizSuccess(List<UserNoteDTO> notes) {
                UserNoteDTO found = null;
                if (notes != null) {
                    // An entry that is not already a UserNoteDTO is turned into one by writing it
                    // to JSON with fastjson and parsing that back.
                    for (Object each : notes) {
                        UserNoteDTO note = each instanceof UserNoteDTO ? (UserNoteDTO) each
                                : JSON.parseObject(JSON.toJSONString(each), UserNoteDTO.class);
                        // A deleted note (status 0) counts as none; the last one written wins.
                        if (note.getStatus() == null || note.getStatus() != 0) {
                            found = note;
                        }
                    }
                }
                listener.onDataLoaded(found);
            }

            @Override
            public boolean bizFail(RPCResult<List<UserNoteDTO>> result, NetResponse<List<UserNoteDTO>> response) {
                // A failed query reaches the listener as null, the same as finding no note.
                listener.onDataLoaded(null);
                return false;
            }
        }, new TypeToken<List<UserNoteDTO>>() {
        }.getType()));
    }

    /**
     * Deletes the note.
     */
    public void deleteNote(final UserNoteDTO note) {
        // A note without an id has never been saved, so there is nothing to delete and no request
        // is sent.
        if (note == null || note.getId() == null) {
            return;
        }
        Query query = new Query();
        query.setId(note.getId());
        service().delById(query, new BaseNetCallBack<Object>(new INetDataHandler<Object>() {
            @Override
            public void bizSuccess(Object result) {
                CustomToast.showToast("笔记已删除");
                // Null text tells a listening screen that the note on this target is gone.
                changed(note.getTargetId(), note.getTargetType(), note.getChannelId(), null);
            }

            @Override
            public boolean bizFail(RPCResult<Object> result, NetResponse<Object> response) {
                return false;
            }
        }, Object.class));
    }

    /**
     * Changes the text of the note.
     */
    public void editNote(final UserNoteDTO note) {
        // The same DTO gets the new text and modified time before updateById, so the caller's
        // object holds the new text even if the save then fails.
        askText(note.getTxtcontent(), new TextListener() {
            @Override
            public void onText(String text) {
                note.setTxtcontent(text);
                note.setGmtModified(new Date());
                service().updateById(note, new BaseNetCallBack<Object>(savedHandler(note), Object.class));
            }
        });
    }

    /**
     * Writes a new note on the target.
     */
    public void newNote(final Long targetId, final Integer targetType, final Long channelId) {
        askText(null, new TextListener() {
            @Override
            public void onText(String text) {
                UserNoteDTO note = new UserNoteDTO();
                note.setUserId(UserManager.getInstance().getUserId());
                note.setUserName(UserManager.getInstance().getUserNick());
                note.setTargetId(targetId);
                note.setTargetType(targetType);
                note.setChannelId(channelId);
                note.setTxtcontent(text);
                // A new note gets status 1; loadNote skips only notes with status 0.
                note.setStatus(1);
                note.setGmtCreate(new Date());
                service().save(note, new BaseNetCallBack<Object>(savedHandler(note), Object.class));
            }
        });
    }

    /**
     * Used by both save and updateById; on success the listeners hear the text the DTO holds now.
     */
    private INetDataHandler<Object> savedHandler(final UserNoteDTO note) {
        return new INetDataHandler<Object>() {
            @Override
            public void bizSuccess(Object result) {
                CustomToast.showToast("笔记已保存");
                changed(note.getTargetId(), note.getTargetType(), note.getChannelId(), note.getTxtcontent());
            }

            @Override
            public boolean bizFail(RPCResult<Object> result, NetResponse<Object> response) {
                CustomToast.showToast("笔记保存失败");
                return false;
            }
        };
    }

    /**
     * The note changed: a screen showing notes hears it, else the note is loaded again.
     */
    private void changed(Long targetId, Integer targetType, Long channelId, String text) {
        // A screen that hears note changes gets the target, channel and text directly and reloads
        // nothing.
        if (context instanceof NoteUpdateListener) {
            CircleEditData data = new CircleEditData();
            data.setDataType(CircleEditData.DATA_TYPE_NOTE);
            data.setTargetId(targetId);
            data.setTargetType(targetType);
            data.setChannelId(channelId);
            data.setContent(text);
            ((NoteUpdateListener) context).onNoteUpdated(data);
        } else if (lastListener != null) {
            // If loadNote was never called, lastListener is null and nothing is refreshed.
            loadNote(lastTargetId, lastTargetType, lastListener);
        }
    }

    private interface TextListener {
        void onText(String text);
    }

    /**
     * Without a context no dialog can be built; when isAnyMouse is true the user gets a sign-in
     * toast instead of the dialog.
     */
    private void askText(String current, final TextListener listener) {
        if (context == null) {
            return;
        }
        if (UserManager.getInstance().isAnyMouse()) {
            CustomToast.showToast("请先登录");
            return;
        }
        final EditText input = new EditText(context);
        input.setMinLines(3);
        if (current != null) {
            input.setText(current);
            // Puts the cursor after the existing text so typing continues it.
            input.setSelection(current.length());
        }
        new AlertDialog.Builder(context)
                .setTitle("笔记")
                .setView(input)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so whitespace-only input counts as empty: a toast
                        // shows, onText is not called and no request goes out.
                        String text = input.getText().toString().trim();
                        if (text.isEmpty()) {
                            CustomToast.showToast("笔记不能为空");
                            return;
                        }
                        listener.onText(text);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
