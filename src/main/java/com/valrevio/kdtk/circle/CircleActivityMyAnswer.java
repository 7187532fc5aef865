package com.valrevio.kdtk.circle;

import com.valrevio.base.net.INetDataHandler;
import com.valrevio.kdtk.sdk.service.CircleService;
import com.yt.ytdeep.client.dto.StatusesDTO;

import java.util.List;

/**
 * 我的回答: the questions the signed-in user replied to, shown as CircleActivityMyQuestion shows
 * the user's own.
 */
public class CircleActivityMyAnswer extends CircleActivityMyQuestion {

    @Override
    protected String getTitleName() {
        return "我的回答";
    }

    @Override
    protected String getEmptyText() {
        return "你还没有回答过问题";
    }

    @Override
    protected void query(CircleService service, Long userId, INetDataHandler<List<StatusesDTO>> handler) {
        service.queryQuestionByUserReply(userId, null, handler);
    }
}
