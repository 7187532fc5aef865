package com.valrevio.kdtk.model;

import com.yt.ytdeep.client.dto.ChartsDTO;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.Progress;
import com.yt.ytdeep.client.dto.UserExcerciseDTO;
import com.valrevio.kdtk.sqlite.entity.ExcerciseEntity;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.vo.DataItem;
import com.valrevio.kdtk.vo.ExerciseVo;
import com.valrevio.kdtk.vo.RankingVo;
import com.valrevio.kdtk.vo.TabInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What a two-tab list screen (TabPagerActivity, TabPagerView) shows, by its type:
 * 0 the user's exercises (handed in, not finished), 1 the user's favourites by channel (exam
 * items, knowledge points), 2 the ranking charts (right answers in all, today). Kept in the saved
 * state of the screen.
 */
public class TabListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String MODEL_KEY = "tab_list_model";

    public static final int TYPE_EXERCISE = 0;
    public static final int TYPE_FAVORITE = 1;
    public static final int TYPE_RANKING = 2;

    private final int type;
    private String title;
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();

    public TabListModel(int type) {
        this.type = type;
        if (type == TYPE_EXERCISE) {
            title = "我的练习";
            tabs.add(new TabInfo("已完成", TabInfo.DATA_TYPE_LIST, "还没有完成的练习"));
            tabs.add(new TabInfo("未完成", TabInfo.DATA_TYPE_LIST, "没有未完成的练习"));
        } else if (type == TYPE_FAVORITE) {
            title = "我的收藏";
            tabs.add(new TabInfo("试题收藏", TabInfo.DATA_TYPE_MAP, "还没有收藏的试题"));
            tabs.add(new TabInfo("知识点收藏", TabInfo.DATA_TYPE_MAP, "还没有收藏的知识点"));
        } else if (type == TYPE_RANKING) {
            title = "排行榜";
            TabInfo total = new TabInfo("累计答对", TabInfo.DATA_TYPE_LIST, "还没有人上榜");
            total.setRightLabelName("累计答对题数");
            TabInfo today = new TabInfo("今日答对", TabInfo.DATA_TYPE_LIST, "今天还没有人上榜");
            today.setRightLabelName("今日答对题数");
            tabs.add(total);
            tabs.add(today);
        }
    }

    /**
     * Whether the screen can show the type.
     */
    public static boolean isLegal(int type) {
        return type == TYPE_EXERCISE || type == TYPE_FAVORITE || type == TYPE_RANKING;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return tabs.size();
    }

    public TabInfo getCommonTabVOByPosition(int position) {
        return tabs.get(position);
    }

    public String getNoDataTip(int position) {
        return tabs.get(position).getNoDataTip();
    }

    public String getRightLabelName(int position) {
        return tabs.get(position).getRightLabelName();
    }

    /**
     * The row at position of the tab's list; null past its end (e.g. the load-more footer).
     */
    public DataItem getDataByPosition(int tabIndex, int position) {
        List<DataItem> list = tabs.get(tabIndex).getDataList();
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /**
     * Moves the tab on to its next page and answers that page's number.
     */
    public int nextPage(int tabIndex) {
        TabInfo tab = tabs.get(tabIndex);
        tab.setPage(tab.getPage() + 1);
        return tab.getPage();
    }

    /**
     * Back to the tab's first page.
     */
    public void resetPage(int tabIndex) {
        tabs.get(tabIndex).setPage(1);
    }

    /**
     * The tab's first page: replaces the rows.
     */
    public void setTabDataListFirstPage(int tabIndex, List<?> data) {
        TabInfo tab = tabs.get(tabIndex);
        tab.setPage(1);
        tab.getDataList().clear();
        tab.getDataList().addAll(toItems(data));
        tab.setObtainData(true);
    }

    /**
     * Rows of the tab: a later page (after nextPage) adds to the rows, otherwise they replace them.
     */
    public void setTabDataList(int tabIndex, List<?> data) {
        TabInfo tab = tabs.get(tabIndex);
        if (tab.getPage() <= 1) {
            tab.getDataList().clear();
        }
        tab.getDataList().addAll(toItems(data));
        tab.setObtainData(true);
    }

    /**
     * The progress of the channels, by channel id, replacing what the tab held.
     */
    public void setTabDataMap(int tabIndex, Map<String, Progress> data) {
        TabInfo tab = tabs.get(tabIndex);
        tab.getDataMap().clear();
        if (data != null) {
            tab.getDataMap().putAll(data);
        }
        tab.setObtainData(true);
    }

    /**
     * The signed-in user's login; null when nobody is signed in.
     */
    public LoginDTO getLoginDTO() {
        return UserManager.getInstance().getLoginDTO();
    }

    /**
     * The rows of a list as the tab shows them: handed-in exercises (from the server) and
     * unfinished ones (from the local store) become ExerciseVo, chart rows RankingVo.
     */
    private static List<DataItem> toItems(List<?> data) {
        List<DataItem> items = new ArrayList<DataItem>();
        if (data == null) {
            return items;
        }
        for (Object each : data) {
            if (each instanceof DataItem) {
                items.add((DataItem) each);
            } else if (each instanceof UserExcerciseDTO) {
                items.add(new ExerciseVo((UserExcerciseDTO) each));
            } else if (each instanceof ExcerciseEntity) {
                items.add(new ExerciseVo((ExcerciseEntity) each));
            } else if (each instanceof ChartsDTO) {
                items.add(new RankingVo((ChartsDTO) each));
            }
        }
        return items;
    }
}
