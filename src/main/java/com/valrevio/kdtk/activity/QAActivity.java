/*
 * Fills a ListView with fifteen sample question entries and binds each one to a row. buildItems
 * creates the entries, initDatas copies them into the shared items list and notifies the adapter,
 * and the inner adapter reads that same list to fill each row. The adapter is created in
 * initViews, so initViews must run before initDatas or the notify call hits a null adapter. Each
 * row's course label gets a rounded background in the item's color, built by createBackground.
 */
package com.valrevio.kdtk.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.model.QaItem;
import com.valrevio.kdtk.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 问答界面
 */
public class QAActivity extends BaseActivity2 {
    
    private ListView listView;
    private QAItemAdapter adapter;
    
    /**
     * The adapter reads this list directly, so it is refilled in place and never replaced.
     */
    private List<QaItem> items = new ArrayList<QaItem>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_qa_view);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.title)).setText("问答");
        listView = (ListView) findViewById(R.id.list_view);
        // The 10 dp gap between rows is converted to pixels with this screen's resources.
        listView.setDividerHeight(DisplayUtil.dp2px(this.getResources(), 10.0f));
        adapter = new QAItemAdapter();
        listView.setAdapter(adapter);
        
    }

    @Override
    protected void initDatas() {
        // Clearing before addAll keeps repeated calls from appending a second set of fifteen
        // entries.
        items.clear();
        items.addAll(buildItems());
        // Without this notify the ListView keeps showing the old row count until its next layout.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void bindActions() {
        super.bindActions();
        
    }
    
    /**
     * Builds new entries on every call, so each refresh gives fresh counters and the current time.
     */
    private List<QaItem> buildItems() {
        String[] cNames = new String[] {"政治","数学", "英语", "计算机"};
        String[] colors = new String[] {"#00AEFF", "#FFAA00"};
        String[] contents = new String[] {"对许多汽车迷来说，喜欢手表与汽车其实都出于同样的情绪——对于复杂机械系统的热爱。" +
        		"早在汽车发明之初，手表已经非常精密复杂，与之相比，粗糙简单得多的早期汽车显然可以从中            不少成熟的机械设计。如今层出不穷的汽车题材的手表从汽车外在特征上寻找设计灵感。" +
        		"虽然少了许多可以更加深入探讨的           ，但对于普通表迷的吸引力却越来越大，成为车表渊源的最佳           ",
        		"10张卡片上分别写着从1到10的自然数，小王和小张分别从中抽出两张卡，并计算其中较大数字除以较小数字的结果，小王先抽，他抽到的卡片是3和9，小张在剩下卡片中抽取，计算出的结果比小王计算的结果大的概率：",
        		"John and his brother differ in personality even if their differences in age are not significant.",
        		"某种虚拟局域网的建立是动态的，它代表了一组IP地址。虚拟局域网中由叫做代理的设备对虚拟局域网中的成员进行管理。这个代理和多个IP结点组成了( )虚拟局域网。 ",
        		"转植酸酶基因玉米主要用于饲料加工，内含的植酸酶可以分解饲料中的植酸磷，能够释放可被动物利用的无机磷；同时，可减少动物粪便中磷的含量，减轻对环境的污染；还可以减少以工业发酵方式生产植酸酶时对厂房、设备、能源的投入。因此，以玉米为载体生产的植酸酶直接用于饲料加工，实现了以环保、节能的农业生产方式生产“绿色”磷的梦想，具有巨大的产业优势和应用前景。",
        		"一块试验田，以前这块地所种植的是普通水稻。现在将该试验田的1/3种上超级水稻，收割时发现该试验田水稻总产量是以前总产量的1.5倍。如果普通水稻的产量不变，则超级水稻的平均产量与普通水稻的平均产量之比是（    ）。",
        		"如果有人朝你开枪，最好的办法就是跳进泳池，只要半米多深的水，就能把子弹的速度降到非致命的程度。类似现象在宇宙中也会发生。对那些运动速度直逼光速的粒子，充斥在宇宙中的微波背景辐射就犹如一片稠密的海洋。一个粒子只要在其中穿行几亿光年，它的速度就会大幅度下降。",
        		" 生物分子计算机是一种用生物分子元件组装成的纳米级计算机，将其植入人体能自动扫描身体信号、      生理指标、      疾病并控制释放等。但研究人员指出，要实现这一      还要克服很多障碍。依次填入划横线部分最恰当的一项是：",
        		"目前我国气象卫星的技术能力，只能在太空给大气“拍照”，呈现出的是平面的图像，对大气的立体探测能力尚不足。随着卫星更新换代、新科技的研发，今后可以给大气做“CT”，比如能监测出云层的厚度、温度及湿度的分布、台风的热力学结构，这将提高天气预报的准确率，提升我国应对气候变化的能力。目前我国的气象卫星在规模、核心技术方面和美国等发达国家相比还存在一些差距，再经过十年的发展，有望赶上国际先进水平，甚至在部分领域取得领先，可能从一个“气象卫星大国”变成“气象卫星强国”。根据这段文字，以下说法正确的是：",
        		"某单位有50人，男女性别比为，其中有15人未入党，若从中任选1人，则此人为男性党员的概率最大为多少："
        		};
        List<QaItem> list = new ArrayList<QaItem>();
        // With 4 course names, 2 colors and 10 contents, 15 entries make the content texts repeat
        // from entry 10 on.
        int size = 15;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        for (int n = 0; n < size; n++) {
            QaItem item = new QaItem();
            // Each array is indexed by n modulo its length, so entry 5 gets course index 1, color
            // index 1 and content index 5.
            item.setCourseName(cNames[n%cNames.length]);
            item.setBgColor(colors[n%colors.length]);
            // Every entry gets the same 24-hour clock time, taken when the list is built.
            item.setTime(sdf.format(new Date()));
            item.setQaDesc("这一道题怎么做呢~求大神解答!! 在线等! 急!!急!!");
            item.setQaContent(contents[n%contents.length]);
            // A new Random is made for each counter; the ranges are 0 to 999, 0 to 99 and 0 to
            // 199, stored as strings.
            item.setPraise(new Random().nextInt(1000) + "");
            item.setDespise(new Random().nextInt(100) + "");
            item.setReply(new Random().nextInt(200) + "");
            list.add(item);
        }
        return list;
    }
    
    /**
     * An inner class, so it reads the activity's items and listView fields directly.
     */
    class QAItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no row can be reused, so the row is inflated and its child
            // views are looked up once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(listView.getContext(), R.layout.test_qa_view_item, null);
                holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.qaDesc = (TextView) convertView.findViewById(R.id.qa_desc);
                holder.qaContent = (TextView) convertView.findViewById(R.id.qa_content);
                holder.praise = (TextView) convertView.findViewById(R.id.praise);
                holder.despise = (TextView) convertView.findViewById(R.id.despise);
                holder.reply = (TextView) convertView.findViewById(R.id.reply);
                // Stores the holder on the row so a recycled row skips the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is set on each call, because a recycled row still shows the previous
            // entry's text and color.
            QaItem item = items.get(position);
            holder.courseName.setText(item.getCourseName());
            holder.time.setText(item.getTime());
            holder.qaDesc.setText(item.getQaDesc());
            holder.qaContent.setText(item.getQaContent());
            holder.praise.setText(item.getPraise());
            holder.despise.setText(item.getDespise());
            holder.reply.setText(item.getReply());
            //设置背景图片颜色
            holder.courseName.setBackgroundDrawable(
                createBackground(item.getBgColor())
            );
            return convertView;
        }
        
    }
    
    /**
     * Gives the course label a solid fill in the item's color with 10 dp rounded corners; a new
     * drawable is built for every bind.
     */
    private GradientDrawable createBackground (String bgColor) {
        //设置背景图片
        int roundRadius = DisplayUtil.dp2px(this.getResources(), 10.0f); // 圆角半径
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without the leading '#'.
        int fillColor = Color.parseColor(bgColor);//内部填充颜色
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        return gd;
    }
    
    /**
     * Holds a row's child views after the first lookup; it is stored as the row's tag.
     */
    public static class ViewHolder {
        //科目名称
        public TextView courseName;
        //问题发布时间
        public TextView time;
        //问题描述信息
        public TextView qaDesc;
        //问题的内容
        public TextView qaContent;
        //赞一个
        public TextView praise;
        //鄙视
        public TextView despise;
        //求指点
        public TextView reply;
    }
}
