package com.valrevio.kdtk.exam.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.yt.ytdeep.client.dto.FinishExerciseDTO;

import java.util.Map;

/**
 * The report of a suit paper (真题): the server's result (score, rank, average) comes with it,
 * and the answer card numbers the items as the paper does.
 */
public class SuitReportModel extends ExerciseReportModel {

    private static final long serialVersionUID = 1L;

    private FinishExerciseDTO resultDTO;

    public FinishExerciseDTO getResultDTO() {
        return resultDTO;
    }

    public void setResultDTO(FinishExerciseDTO resultDTO) {
        this.resultDTO = resultDTO;
    }

    /**
     * The number of each item on the paper, by item id; null before the result is there.
     */
    @JSONField(serialize = false)
    public Map<String, String> getExamItemIndexs() {
        return resultDTO == null ? null : resultDTO.getItemIndexMap();
    }
}
