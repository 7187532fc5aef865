package com.valrevio.kdtk.vo;

import com.yt.ytdeep.client.dto.ChartsDTO;

/**
 * A row of a ranking chart as the ranking list shows it (see RankingAdapter).
 */
public class RankingVo implements DataItem {

    private static final long serialVersionUID = 1L;

    private final ChartsDTO charts;

    public RankingVo(ChartsDTO charts) {
        this.charts = charts;
    }

    public ChartsDTO getCharts() {
        return charts;
    }
}
