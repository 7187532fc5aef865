package com.valrevio.kdtk.vo;

import com.yt.ytdeep.client.dto.Progress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of a tabbed list (TabPagerView): its name, what it holds (data type 0 a list of rows,
 * 1 the progress of channels by channel id), the page of the list reached so far, and whether its
 * data has been fetched yet.
 */
public class TabInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DATA_TYPE_LIST = 0;
    public static final int DATA_TYPE_MAP = 1;

    private String tabName;
    private int dataType;
    private String noDataTip;
    private String rightLabelName;
    private final ArrayList<DataItem> dataList = new ArrayList<DataItem>();
    private final HashMap<String, Progress> dataMap = new HashMap<String, Progress>();
    private boolean obtainData;
    private int page = 1;

    public TabInfo(String tabName, int dataType, String noDataTip) {
        this.tabName = tabName;
        this.dataType = dataType;
        this.noDataTip = noDataTip;
    }

    public String getTabName() {
        return tabName;
    }

    public int getDataType() {
        return dataType;
    }

    public String getNoDataTip() {
        return noDataTip;
    }

    public String getRightLabelName() {
        return rightLabelName;
    }

    public void setRightLabelName(String rightLabelName) {
        this.rightLabelName = rightLabelName;
    }

    /**
     * The rows; the same list object for the tab's whole life, so an adapter given it sees new rows.
     */
    public List<DataItem> getDataList() {
        return dataList;
    }

    public Map<String, Progress> getDataMap() {
        return dataMap;
    }

    /**
     * Whether the tab's data has been fetched (it may have come back empty).
     */
    public boolean isObtainData() {
        return obtainData;
    }

    public void setObtainData(boolean obtainData) {
        this.obtainData = obtainData;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
