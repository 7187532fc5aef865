package com.valrevio.pointtask;

import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;
import com.yt.ytdeep.client.dto.AccountJourDTO;
import com.yt.ytdeep.client.dto.CheckInDTO;
import com.yt.ytdeep.client.dto.PointPageDetailDTO;
import com.yt.ytdeep.client.dto.PointTaskRankDTO;

import java.util.List;

/**
 * The signed-in user's points on the server: the points page (balance, this week's points and
 * rank, the tasks that earn points), the daily check-in, this week's ranking and the points journal.
 */
public class PointTaskService extends BaseRPCService {

    public static final String DETAIL = "/pointtaskservice/detail.do";
    public static final String CHECK_IN = "/pointtaskservice/checkin.do";
    public static final String RANK = "/pointtaskservice/rank.do";
    public static final String JOUR_LIST = "/pointtaskservice/jourlist.do";

    public PointTaskService() {
    }

    public PointTaskService(RPCEngine engine) {
        super(engine);
    }

    /**
     * The points page of the signed-in user.
     */
    public void detail(INetDataHandler<PointPageDetailDTO> handler) {
        engine.callPRCWithHandler(DETAIL, false, null, handler);
    }

    /**
     * Checks the signed-in user in for today; the answer tells the points earned and the week's
     * check-ins.
     */
    public void checkIn(INetDataHandler<CheckInDTO> handler) {
        engine.callPRCWithHandler(CHECK_IN, false, null, handler);
    }

    /**
     * This week's ranking by points, with the signed-in user's own place.
     */
    public void rank(INetDataHandler<PointTaskRankDTO> handler) {
        engine.callPRCWithHandler(RANK, false, null, handler);
    }

    /**
     * The signed-in user's points journal, newest first.
     */
    public void jourList(INetDataHandler<List<AccountJourDTO>> handler) {
        engine.callPRCWithHandler(JOUR_LIST, false, null, handler);
    }
}
