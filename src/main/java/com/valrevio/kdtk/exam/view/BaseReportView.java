/*
 * Fills an exam result screen from a ReportModel set through setModel, which must be called before
 * any method that reads the model. Exercise reports show plain question counts, while the paper
 * reports (SuitReportModel) show scores stored multiplied by 10000, plus average, rank and
 * correct-rate statistics. Both base-info methods end in setProgressBar, which animates a
 * ProgressWheel from a background thread. The volatile progressThread field lets a newer animation
 * stop an older one. Other methods switch sections between visible and gone, attach adapters, or
 * return child views so callers can wire them up.
 */
package com.valrevio.kdtk.exam.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.fima.chartview.ChartView;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.component.treeview.MyListView;
import com.valrevio.kdtk.component.treeview.TreeViewAdapter;
import com.valrevio.kdtk.exam.adapter.AnswerCardAdapter;
import com.valrevio.kdtk.exam.adapter.ChartLabelAdapter;
import com.valrevio.kdtk.exam.model.ReportModel;
import com.valrevio.kdtk.exam.model.SuitReportModel;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.view.progressbar.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseReportView extends RelativeLayout {
    /**
     * Shared by every display method; the paper-report methods cast it to SuitReportModel, so they
     * need that subtype.
     */
    protected ReportModel reportModel;
    /**
     * Static and public, so a change applies to every instance; it is the score step between
     * vertical grid labels in the chart.
     */
    public static int scoreInterval = 30;

    public BaseReportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public BaseReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When there are no wrong answers, the error button becomes unclickable and grey; any other
     * size leaves it untouched.
     */
    public void setNoneError(int size) {
        if (size == 0) {
            findViewById(R.id.error).setClickable(false);
            findViewById(R.id.error).setBackgroundColor(Color.parseColor("#9E9E9E"));
        }
    }

    public void setModel(ReportModel reportModel) {
        this.reportModel = reportModel;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.head_title)).setText(title);
    }

    public void showZhentiStatisticInfo(ChartLabelAdapter vAdapter, ChartLabelAdapter hAdapter) {
        findViewById(R.id.result_statistics_layout).setVisibility(View.VISIBLE);
        // Missing DTO values are written back into the DTO as defaults, so later reads see the
        // same placeholder.
        SuitReportModel zReportModel = ((SuitReportModel) reportModel);
        TextView tv = (TextView) findViewById(R.id.average);
        if (zReportModel.getResultDTO().getAvCounts() == null) {
            zReportModel.getResultDTO().setAvCounts(0);
        }

        // A null average was replaced by 0 above, so intValue cannot fail here; for example 25000
        // shows as "2.5".
        float average = zReportModel.getResultDTO().getAvCounts().intValue();
        if (average > 10000) {
            average = average / 10000;
            tv.setText(String.format("%.1f", average));
        } else {
            tv.setText(average + "");
        }
        tv = (TextView) findViewById(R.id.self_rank);
        // A precomputed rank text wins; otherwise it is built as "person/total", e.g. 12 and 340
        // give "12/340", or "--" when the person count is missing.
        if (zReportModel.getResultDTO().getRankDesc() == null) {
            String rDesc = zReportModel.getResultDTO().getPersonCounts() + "/" + zReportModel.getResultDTO().getTotalCounts();
            if (zReportModel.getResultDTO().getPersonCounts() == null) {
                rDesc = "--";
            }
            zReportModel.getResultDTO().setRankDesc(rDesc);
        }
        tv.setText(zReportModel.getResultDTO().getRankDesc());
        showCorrectRate(zReportModel);
    }

    private void showCorrectRate(SuitReportModel zReportModel) {
        TextView tvRate = (TextView) findViewById(R.id.correct_rate);
        int rightNum = 0;
        int totalNum = zReportModel.getExerciseResultList().size();
        // Only entries equal to Boolean.TRUE count, so null and FALSE results are both treated as
        // wrong.
        for (Boolean each : zReportModel.getExerciseResultList()) {
            if (Boolean.TRUE.equals(each))
                rightNum++;
        }
        Double rate;
        // An empty result list would divide by zero, so it shows 0.00%; 3 right of 4 gives 75.00%.
        if (totalNum == 0) rate = 0.0;
        else
            rate = rightNum * 1.0 / totalNum * 100;
        String rateStr = String.format(Locale.CHINA, "%.2f", rate);
        tvRate.setText(rateStr + "%");
    }

    public void showKnowledgeGrasp(boolean showBaseAnalysis) {
        if (showBaseAnalysis) {
            findViewById(R.id.paper_base_analysis).setVisibility(View.VISIBLE);
            SuitReportModel zReportModel = ((SuitReportModel) reportModel);
            StringBuffer sBuf = new StringBuffer();
            sBuf.append("共" + zReportModel.getExerciseResultList().size() + "道题, ");
            int rightNum = 0;
            for (Boolean each : zReportModel.getExerciseResultList()) {
                if (Boolean.TRUE.equals(each))
                    rightNum++;
            }
            sBuf.append("答对" + rightNum + "道, ");
            // Wrong answers are everything not TRUE, e.g. 10 results with 7 TRUE give 3 wrong,
            // including any nulls.
            int errorCount = zReportModel.getExerciseResultList().size() - rightNum;
            sBuf.append("答错" + errorCount + "道.");
            ((TextView) findViewById(R.id.paper_base_analysis)).setText(sBuf.toString());
        } else {
            findViewById(R.id.paper_base_analysis).setVisibility(View.GONE);
        }
        findViewById(R.id.result_knowledge_grasp_layout).setVisibility(View.VISIBLE);
    }

    public void setKnowledgeGraspAdapter(TreeViewAdapter treeViewAdapter) {
        MyListView treeview = (MyListView) findViewById(R.id.treeview);
        treeview.setAdapter(treeViewAdapter);
    }

    public MyListView getKnowledgeGraspView() {
        return (MyListView) findViewById(R.id.treeview);
    }

    public GridView getAnswerCardView() {

        return (GridView) findViewById(R.id.grid_view);
    }

    public View getDetailReport() {
        return findViewById(R.id.detail_report);
    }

    public void setZhentiBaseInfo() {
        TextView correct = (TextView) findViewById(R.id.correct);
        TextView right = (TextView) findViewById(R.id.right);
        TextView left = (TextView) findViewById(R.id.left);
        SuitReportModel zReportModel = ((SuitReportModel) reportModel);
        // The DTO's total and scored values replace the model counts before the wheel is started,
        // so setProgressBar animates the paper score rather than a question count.
        if (zReportModel.getResultDTO() != null) {
            if (zReportModel.getResultDTO().getTotalScore() != null)
                reportModel.setTotalCount(zReportModel.getResultDTO().getTotalScore());
            if (zReportModel.getResultDTO().getScore() != null)
                reportModel.setCorrectCount(zReportModel.getResultDTO().getScore().intValue());
        }
        StringBuffer buf = new StringBuffer();
        buf.append("总分 : ");
        String valStr = String.format(Locale.CHINA, "%.1f", scaleScore(reportModel.getTotalCount()));
        buf.append(valStr);
        buf.append("分");
        left.setText(buf.toString());
        valStr = String.format(Locale.CHINA, "%.1f", scaleScore(reportModel.getCorrectCount()));
        correct.setText(valStr);
        right.setText("分");
        setProgressBar();
    }

    // Scores are kept multiplied by 10000.
    private double scaleScore(float score) {
        // Dividing by a double keeps the fraction, e.g. 855000 becomes 85.5 and is shown with one
        // decimal.
        return score / 10000.0;
    }

    int progress;
    /**
     * Volatile so the animation thread sees the new value as soon as a later call replaces or
     * clears it.
     */
    private volatile Thread progressThread;

    public void setProgressBar() {

        // Clearing the field first makes any running animation loop fail its identity check and
        // exit before the wheel is reset.
        progressThread = null;
        final ProgressWheel proWheel = (ProgressWheel) findViewById(R.id.progress_bar);
        proWheel.resetCount();
        progress = 0;
        int proMax = 360;
        int total = reportModel.getTotalCount();
        float correct = reportModel.getCorrectCount();
        if (total != 0) {
            // The wheel spans 360 steps, so 7 correct of 10 gives round(252.0) = 252 increments; a
            // zero total skips the animation and leaves the wheel at its reset state.
            final int proCorrect = Math.round(proMax * correct / total);
            Thread s = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each step sleeps 15 ms, so 252 steps take about 3.8 s. The loop counts from
                    // zero and stops once a newer call to setProgressBar takes over.
                    int step = 0;
                    while (step < proCorrect && progressThread == Thread.currentThread()) {
                        proWheel.incrementProgress();
                        step++;
                        progress = step;
                        try {
                            Thread.sleep(15);
                        } catch (InterruptedException e) {
                            // An interrupt only cuts the current pause short; the loop then goes
                            // on stepping.
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Assigned before start so the new thread's first identity check already matches
            // itself.
            progressThread = s;
            s.start();
        }
    }

    public void setExerciseBaseInfo() {

        TextView correct = (TextView) findViewById(R.id.correct);
        TextView right = (TextView) findViewById(R.id.right);
        TextView left = (TextView) findViewById(R.id.left);
        // Exercise reports use raw question counts with no 10000 scaling.
        left.setText("总共: " + reportModel.getTotalCount() + " 道");
        correct.setText(reportModel.getCorrectCount() + "");
        right.setText("道");
        setProgressBar();
    }

    public void setBaseInfo() {
        TextView title = (TextView) findViewById(R.id.paper_title);
        TextView submitTime = (TextView) findViewById(R.id.time);
        title.setText(reportModel.getTitle());
        // The submit time is passed to Date as an epoch millisecond value.
        submitTime.setText(DateUtil.dateObj2DateStr(new Date(reportModel.getSubmitTime()), "yyyy-MM-dd HH:mm:ss"));
    }

    public void setAnswerCardAdapter(AnswerCardAdapter adapter) {
        ((GridView) findViewById(R.id.grid_view)).setAdapter(adapter);
    }

    public void showSimulation() {
        findViewById(R.id.detail_report).setVisibility(View.VISIBLE);
        // The simulation layout shows the detail report in place of the knowledge-grasp section.
        findViewById(R.id.result_knowledge_grasp_layout).setVisibility(View.GONE);
    }

    public void showNoneOfSimulation() {
        findViewById(R.id.detail_report).setVisibility(View.GONE);
        LinearLayout analysisButtons = (LinearLayout) findViewById(R.id.analysis_buttons);
        // New params carry only the bottom rule, so the buttons rest at the bottom of this layout
        // once the detail report is gone; any rules set in XML are replaced.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        analysisButtons.setLayoutParams(lParams);
    }

    public void setStatisticsState(boolean state) {
        // True means statistics are loading: sharing is disabled and its icon gives way to the
        // loading indicator.
        if (state) {
            findViewById(R.id.share_layout).setEnabled(false);
            findViewById(R.id.share_icon).setVisibility(View.GONE);
            findViewById(R.id.loading_statistics).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.share_layout).setEnabled(true);
            findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_statistics).setVisibility(View.GONE);
        }

    }

    public void adjustScrollView() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Posting runs the scroll later on the UI thread, after already queued work, instead of
        // immediately.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }


    private void showScoreChart(List<Integer> scoreList, Integer pTotalScore, ChartLabelAdapter vAdapter, ChartLabelAdapter hAdapter) {

        // Without scores there is no series to draw, so the chart is left unchanged.
        if (scoreList == null || scoreList.size() == 0) {
            return;
        }
        ChartView chartView = (ChartView) findViewById(R.id.chart_view);
        com.fima.chartview.e_2 series = new com.fima.chartview.e_2();

        series.setLineColor(Color.parseColor("#52D075"));
        series.setLineWidth(DisplayUtil.dp2px(getResources(), 2) + 0.0f);
        int linesVert = countGridLines(pTotalScore);

        List<Double> dList = new ArrayList<>();

        // Labels go 0, 30, 60, ... in scoreInterval steps; for a total of 100 countGridLines gives
        // 4, so the list is 0, 30, 60, 90.
        for (int i = 0; i < linesVert; i++) {
            dList.add(i * (scoreInterval + 0.0));
        }
        if (dList.size() == 0) {
            return;
        }
        double lastScore = dList.get(dList.size() - 1);
        // With 90 below 100 the total is appended as the top label, giving 0, 30, 60, 90, 100 and
        // 3 inner vertical grid lines.
        if (pTotalScore.intValue() > lastScore) {
            dList.add(pTotalScore.intValue() + 0.0);
            chartView.setGridLinesVertical(linesVert - 1);
        } else {
            dList.set(dList.size() - 1, pTotalScore.intValue() + 0.0);
            chartView.setGridLinesVertical(linesVert - 2);
        }

        chartView.setLeftLabelAdapter(vAdapter, dList);
        chartView.setBottomLabelAdapter(hAdapter);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Chart width is the screen width minus 64 dp, converted to dp and back to pixels.
        float chartWidth = DisplayUtil.dp2px(getResources(), DisplayUtil.px2dp(getResources(), dm.widthPixels + 0.0f) - 64);

        // A single score is drawn as a flat line of one point per pixel across 100 dp, starting a
        // quarter of the width plus 25 dp in.
        if (scoreList.size() == 1) {
            Integer pTargetScore = scoreList.get(0);
            int totalH = DisplayUtil.dp2px(getResources(), 200);
            float targetScore = pTargetScore.intValue() + 0.0f;
            float totalScore = pTotalScore.intValue() + 0.0f;
            float scale = targetScore / totalScore;
            // Y grows downward, so a full score lands at 0 (top) and zero lands at 200 dp; 60 of
            // 100 gives 0.4 of the height.
            float targetY = (1.0f - scale) * totalH;
            for (int i = 0; i < DisplayUtil.dp2px(getResources(), 100); i++) {
                series.addPoint(new com.fima.chartview.d_2.a_2(chartWidth / 4.0f + DisplayUtil.dp2px(getResources(), 25) + i, targetY));
            }
        } else {
            float historyNum = scoreList.size();
            // Each score gets an equal slot; with 1000 px and 4 scores each slot is 250 px.
            float eachWidth = (chartWidth) / historyNum;
            int totalH = DisplayUtil.dp2px(getResources(), 200);
            int targetX = 0;
            float totalScore = pTotalScore.intValue() + 0.0f;
            float f = DisplayUtil.dp2px(getResources(), 49);
            float intervalW = eachWidth;
            int offsetX = DisplayUtil.dp2px(getResources(), 10);
            // Points are shifted left by 10 dp when a slot is wider than that, so with a 30 px
            // offset the points fall at 220, 470, 720 and 970.
            if (intervalW > offsetX)
                targetX -= offsetX;
            for (Integer integer : scoreList) {

                float scale = (integer.intValue() + 0.0f) / totalScore;
                float targetY = (1.0f - scale) * totalH;
                targetX = (int) (targetX + intervalW);
                series.addPoint(new com.fima.chartview.d_2.a_2(targetX, targetY));
            }
        }

        chartView.addSeries(series);
    }

    // Number of grid steps of scoreInterval needed to cover the total score.
    private int countGridLines(Integer totalNum) {
        // An exact multiple needs no extra step: 90 gives 3, while 100 gives 3 + 1 = 4.
        if (totalNum.intValue() % scoreInterval == 0)
            return totalNum.intValue() / scoreInterval;
        return totalNum.intValue() / scoreInterval + 1;
    }
}
