/*
 * A RelativeLayout that shows a free-form exam answer: a grid of one-character answer cells, a
 * list of answer images, a camera/album bar and, in analysis mode, the reference answer and
 * statistics. refreshByAnswerContent splits answerContent into grid cells, padding to at least two
 * rows. Taps on cells and on the camera and album buttons go only to the ActionDelegate, which
 * edits the text elsewhere and pushes it back through refreshByEdited. Each image is an
 * ImageAnswerView inside zongheLayout, found again by a tag built from its index. newInstance
 * picks editing mode (listeners bound) or analysis mode (bottom bar removed), and
 * resolutionDisplay then fills the explanation section.
 */
package com.valrevio.kdtk.exam.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralriro.tool.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yt.ytdeep.client.dto.ExamAnswerDTO;
import com.yt.ytdeep.client.dto.ExamItemDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.exam.model.ZongheAnswer;
import com.valrevio.kdtk.ui.RichTextView;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.SpanUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamItemZongheView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Fills every cell of the empty answer. onItemClick treats an answer equal to emptyAnswer as
     * having no text.
     */
    public static final String placeholderChar = "Ж";
    /**
     * Static, so one value is shared by all instances and each initView overwrites it with 28dp in
     * pixels. adjustGridHeight uses it as the fallback row height.
     */
    public static int gridItemHeight;

    public static final int paramPlaceholderCode = 101;

    /** 与外调代理 */
    private ActionDelegate delegate;

    /**
     * 答题区
     */
    private GridView gridView;
    private AnswerAdapter answerAdapter; // 答题区适配器

    private LinearLayout zongheLayout;
    /**
     * 底栏，拍照、插图
     */
    private RelativeLayout bottomLayout;
    private View bottomView;// 间隔Bar
    private DisplayImageOptions imageOptions;

    /**
     * Null until the first refresh. refreshByAnswerContent then replaces any blank value with
     * emptyAnswer, so after construction it holds either real text or the placeholder string.
     */
    private String answerContent; // 当前答案的字符串
    private String emptyAnswer; // 空答案，由多个特殊字符组成，用于填充答题卡
    /**
     * Number of grid columns, read from a string resource. emptyAnswer and the padding in
     * refreshByAnswerContent both use answerNum * 2 cells, which is two rows.
     */
    private int answerNum;// 横向答案仓数
    
    public ActionDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(ActionDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 
     * <p>
     * 代理方法集
     * </p>
     */
    public static abstract class ActionDelegate {

        /**
         * 文字区点击处理
         */
        public abstract void onTextClick(String answerContent, int location);

        /**
         * 图片点击处理
         */
        public abstract void onImageClick(int index);

        /**
         * 拍照点击处理
         */
        public abstract void onCameraClick();

        /**
         * 插图点击处理
         */
        public abstract void onAlbumClick();
    }

    /**
     * 
     * @param context 上下文
     * @param isAnalysis 是否为解析控件样式
     * @return 实例
     */
    public static ExamItemZongheView newInstance(Context context, boolean isAnalysis) {
        // The constructor has already inflated the layout and filled the grid with placeholder
        // cells.
        ExamItemZongheView view = new ExamItemZongheView(context);
        // Only editing mode gets listeners, so in analysis mode the cells and images do nothing
        // when tapped unless a delegate is set. The bottom camera/album bar is also removed.
        if (!isAnalysis) {
            view.bindActions(); // 行为绑定
        } else {
            view.hideBottomViews(); // 隐藏底部操作区
        }
        return view;
    }

    /**
     * Puts a block at the top of resolution_layout with a "参考答案" label above the description of
     * the first answer only. A null or empty list, or a null first element, adds nothing. Each
     * call adds another block.
     */
    private void addReferenceAnswer(List<ExamAnswerDTO> answers) {
        if (answers == null || answers.size() <= 0) return;
        ExamAnswerDTO answerDTO = answers.get(0);
        if (answerDTO == null) return;
        RichTextView answerTxt = new RichTextView(this.getContext());
        int padding = DisplayUtil.dipToPixels(getResources(), 10);
        LinearLayout.LayoutParams answerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        answerLayoutParams.topMargin = padding;
        answerLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        answerTxt.setLayoutParams(answerLayoutParams);
        answerTxt.setTextColor(this.getResources().getColor(R.color.exercise_font_color));
        answerTxt.setImageMinSize(DisplayUtil.dipToPixels(this.getResources(), 480), 0);
        answerTxt.setText(answerDTO.getDescription());

        TextView answerTipTxt = new TextView(this.getContext());
        answerTipTxt.setId(R.id.tv_reference);
        LinearLayout.LayoutParams tipLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        answerTipTxt.setLayoutParams(tipLayoutParams);
        answerTipTxt.setPadding(padding, DisplayUtil.dipToPixels(this.getResources(), 3), padding,
                DisplayUtil.dipToPixels(this.getResources(), 3));
        answerTipTxt.setText("参考答案");
        answerTipTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.txt_size_small));
        answerTipTxt.setTextColor(Color.WHITE);
        answerTipTxt.setBackgroundResource(R.drawable.rect_blue);

        LinearLayout answerInfoLayout = new LinearLayout(this.getContext());
        answerInfoLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams answerInfoLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        answerInfoLayoutParams.setMargins(padding, 0, padding, 0);
        answerInfoLayout.setLayoutParams(answerInfoLayoutParams);
        answerInfoLayout.addView(answerTipTxt);
        answerInfoLayout.addView(answerTxt);
        // Index 0 places the reference answer above whatever the inflated layout already holds in
        // this section.
        LinearLayout resolutionLayout = (LinearLayout) findViewById(R.id.resolution_layout);
        resolutionLayout.addView(answerInfoLayout, 0);
    }

    /**
     * 解析展示
     * 
     * @param item 试题
     */
    public void resolutionDisplay(ExamItemDTO item) {
        // 参考答案
         addReferenceAnswer(item.getAnswerList());

        // 正确率
        TextView rateTxt = (TextView) findViewById(R.id.statistics);
        // Each section here (statistics, solve guide, source, knowledge point) shows or hides its
        // text view and its icon view with the same test, so an icon never appears without its
        // text. Statistics depend on the visitor count, not on the rate.
        rateTxt.setVisibility(item.getUvCounts() == null ? View.GONE : View.VISIBLE);
        TextView rateImgTxt = (TextView) findViewById(R.id.statistics_img);
        rateImgTxt.setVisibility(item.getUvCounts() == null ? View.GONE : View.VISIBLE);
        if (item.getUvCounts() != null) {
            Float rightPer = item.getRightRate();
            StringBuffer strBuf = new StringBuffer();
			// The rate part is optional. With a count but no rate, only the count sentence is
			// shown. The rate is treated as a fraction: 0.8532 * 100 formatted with "0.00" gives
			// "85.32%，".
			if (item.getRightRate() != null) {
				strBuf.append("正确率 ");
				DecimalFormat formatter = new DecimalFormat("0.00"); 
				String rightPerV = formatter.format(rightPer*100);
				strBuf.append(rightPerV + "%，");
			}
			strBuf.append("已有").append(item.getUvCounts()).append("位考生做过此题。");
            rateTxt.setText(strBuf.toString());
        }

        // 分析指导
        RichTextView mSolvGuide = (RichTextView) findViewById(R.id.solve_guide);
        mSolvGuide.setVisibility(TextUtils.isEmpty(item.getSolveGuide()) ? View.GONE : View.VISIBLE);
        TextView solveImgTxt = (TextView) findViewById(R.id.analysis_img);
        solveImgTxt.setVisibility(TextUtils.isEmpty(item.getSolveGuide()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.getSolveGuide())) {
            mSolvGuide.setText(item.getSolveGuide());
        }

        // 题源
        TextView sourceTxt = (TextView) findViewById(R.id.item_source);
        sourceTxt.setVisibility(TextUtils.isEmpty(item.getItemSource()) ? View.GONE : View.VISIBLE);
        TextView sourceImgTxt = (TextView) findViewById(R.id.from_img);
        sourceImgTxt.setVisibility(TextUtils.isEmpty(item.getItemSource()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.getItemSource())) {
            sourceTxt.setText(item.getItemSource());
        }

        // 知识点
        TextView knowledgeTxt = (TextView) findViewById(R.id.knowledge);
        knowledgeTxt.setVisibility(TextUtils.isEmpty(item.getItemReferenceName()) ? View.GONE : View.VISIBLE);
        TextView knowledgeImgTxt = (TextView) findViewById(R.id.knowledge_img);
        knowledgeImgTxt.setVisibility(TextUtils.isEmpty(item.getItemReferenceName()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.getItemReferenceName())) {
            knowledgeTxt.setText(item.getItemReferenceName());
        }

    }

    /** 隐藏底部操作区 */
    private void hideBottomViews() {
        // The views are detached rather than set to GONE, so they take no space.
        removeView(bottomLayout);
        removeView(bottomView);
    }

    /** 行为绑定 */
    public void bindActions() {
        // Needs initView to have run so that gridView is set. One listener (this) serves both
        // buttons, and onClick tells them apart by id.
        this.gridView.setOnItemClickListener(this);
        findViewById(R.id.iv_image_camera).setOnClickListener(this);
        findViewById(R.id.iv_image_album).setOnClickListener(this);
    }
    
    public ExamItemZongheView(Context context) {
        super(context);
        initView(context);
    }

    public ExamItemZongheView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    public ExamItemZongheView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The order matters. The layout must be inflated before the findViewById calls, answerNum must
     * be read before buildEmptyAnswer, and emptyAnswer must exist before refreshByAnswerContent
     * replaces the still-null answerContent with it.
     */
    private void initView(Context context) {
        gridItemHeight = DisplayUtil.dipToPixels(getResources(), 28);
        ViewPager.LayoutParams layoutParam = new ViewPager.LayoutParams();
        layoutParam.width = LayoutParams.MATCH_PARENT;
        layoutParam.height = LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParam);

        View.inflate(context, R.layout.exam_item_zonghe, this);
        zongheLayout = (LinearLayout) findViewById(R.id.zonghe_layout);
        gridView = (GridView) findViewById(R.id.grid_view);
        // 答案仓列数
        String strCol = context.getResources().getString(
                R.string.exam_item_zonghe_answer_num);
        // The resource must parse as an integer, or Integer.valueOf throws NumberFormatException.
        // It must also be positive, because adjustGridHeight divides by it.
        answerNum = Integer.valueOf(strCol);
        gridView.setNumColumns(answerNum);
        answerAdapter = new AnswerAdapter();
        gridView.setAdapter(answerAdapter);
        
        buildEmptyAnswer();
        refreshByAnswerContent();

        bottomView = findViewById(R.id.v_bottom);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        imageOptions = CrashReportHelper.getDisplayImageOptions(true, false);
    }

    /**
     * With answerNum 4, emptyAnswer is 8 placeholder characters, filling two full rows.
     */
    private void buildEmptyAnswer() {
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < (answerNum * 2); i++) {
            strBuf.append(placeholderChar);
        }
        emptyAnswer = strBuf.toString();
    }

    // 主动修改文字内容/刷新框体
    public void refreshByEdited(String text) {
        // text must not be null. Equal text is skipped so the grid is not rebuilt when nothing
        // changed.
        if (!text.equals(answerContent)) {
            answerContent = text;
            refreshByAnswerContent();
        }
    }

    public void refreshByAnswerContent() {
        // A blank answer becomes the placeholder string, so the grid always shows at least two
        // rows of cells.
        if (StringUtil.isBlank(answerContent)) {
            answerContent = emptyAnswer;
        }
        char[] cArray = answerContent.toCharArray();
        // Clearing first stops cells from earlier content from staying behind the new ones.
        answerAdapter.clear();
        int contentLen = 0;
        for (Character c : cArray) {
            contentLen++;
            answerAdapter.appendItem(c.toString());
        }
        // 不足答案位置，使用空字符串补全
        int dtLen = answerNum * 2 - contentLen;
        // Runs dtLen times and not at all when dtLen is zero or negative.
        for (int i = dtLen; i-- > 0;) {
            answerAdapter.appendItem("");
        }

        answerAdapter.notifyDataSetChanged();

        // GridView高度 自适应
        adjustGridHeight();
    }

    /**
     * Uses the SpanUtil measurement when it is non-zero. Otherwise it computes the row count by
     * ceiling division times gridItemHeight. For example, 10 cells in 4 columns gives 3 rows,
     * which is 3 × 28dp in pixels.
     */
    private void adjustGridHeight() {
        int gridHigh = SpanUtil.getGridViewHeightBasedOnChildren(
                gridView, answerNum);
        if (gridHigh == 0) {
            int cellLen = answerAdapter.getCount();
            int rows = cellLen % answerNum == 0 ? cellLen / answerNum : cellLen
                    / answerNum + 1;
            gridHigh = gridItemHeight * rows;
        }
        // The cast requires the grid's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams.height = gridHigh;
        gridView.setLayoutParams(layoutParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The cursor goes after the tapped character, so tapping cell 0 gives location 1. For
        // "abc" with 4 columns, tapping padding cell 6 gives 7, which is then clamped to 3.
        int editLoction = position + 1;
        // Placeholder content is reset to "" and location 0, so the delegate never receives the
        // placeholder characters. The grid keeps showing placeholders until refreshByEdited is
        // called with new text.
        if (StringUtil.isBlank(answerContent) || answerContent.equals(emptyAnswer)) {
            answerContent = "";
            editLoction = 0;
        }

        if (editLoction > answerContent.length()) {
            editLoction = answerContent.length();
        }

        if (null != delegate) {
            delegate.onTextClick(answerContent, editLoction);
        }
    }

    /**
     * 移除多个图片
     * 
     * @param imageIndexList 图片索引列表
     */
    public void removeImageView(List<Integer> imageIndexList) {
        for (Integer imageIndex : imageIndexList) {
            String tag = ImageAnswerView.getImageTag(imageIndex);
            final View image = zongheLayout.findViewWithTag(tag);
            zongheLayout.removeView(image);
        }
    }

    /**
     * 设置上传状态
     * @param imageIndex 图片索引
     * @param uploadState 上传状态
     */
    public void markImageViewState(final int imageIndex, int uploadState) {
        // An image with this index must already have been added, or the lookup returns null.
        String tag = ImageAnswerView.getImageTag(imageIndex);
        final ImageAnswerView image = (ImageAnswerView) zongheLayout.findViewWithTag(tag);
        image.setState(uploadState);
    }

    /**
     * 重提上传图片，主要设置上传状态
     * 
     * @param target 图片本地地址
     * @param imageIndex 图片在综合题中索引
     * @param uploadState 上传状态
     * @param imageViewDelegate 图片代理方法
     */
    public void addImageViewOfUploadState(String target, int imageIndex,
            int uploadState, ImageAnswerView.ImageViewDelegate imageViewDelegate) {
        // addImageView reuses any view already tagged with this index, so calling this again
        // updates the path and state instead of adding a duplicate.
        ImageAnswerView image = addImageView(target, imageIndex);
        image.setDelegate(imageViewDelegate);
        image.imageUploadState(uploadState);
    }
    
    public void addImageViewOfDisplay(String target, int imageIndex
            , ImageAnswerView.ImageViewDelegate imageViewDelegate) {
        ImageAnswerView image = addImageView(target, imageIndex);
        image.setDelegate(imageViewDelegate);
        image.display();
    }
    
    public void addImageViewOfAnalysis(String target, int imageIndex) {
        ImageAnswerView image = addImageView(target, imageIndex);
        image.analysis();
    }
    
    /**
     * The index is the image's identity. If a view with this tag exists, only its path changes and
     * its position and listener stay. A new view goes in at childCount - 2, keeping the last two
     * children of zongheLayout after all images. For example, with 5 children it goes in at index
     * 3. zongheLayout must have at least two children.
     */
    public ImageAnswerView addImageView(String target, int imageIndex) {
        String tag = ImageAnswerView.getImageTag(imageIndex);
        ImageAnswerView image = (ImageAnswerView) zongheLayout.findViewWithTag(tag);
        if (image == null) {
            image = new ImageAnswerView(this.getContext()
                    , target, imageIndex, imageOptions);
            // The delegate is read at click time, so a delegate set after the image was added
            // still receives its clicks.
            image.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View view) {
                    ImageAnswerView imageView = (ImageAnswerView)view;
                    if (delegate != null) {
                        delegate.onImageClick(imageView.getImageIndex());
                    }
                }
            });
            
            int c = zongheLayout.getChildCount();
            zongheLayout.addView(image, c - 2);
        } else {
            image.setPath(target);
        }
        return image;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while no delegate is set.
        if (null != delegate) {
            if (R.id.iv_image_camera == view.getId()) {
                delegate.onCameraClick();
            } else if (R.id.iv_image_album == view.getId()) {
                delegate.onAlbumClick();
            }
        }
    }
    
    /**
     * Text is applied only when it is not blank. Images get indices 0 to n-1 in list order, which
     * is the order they are stacked in zongheLayout.
     */
    public void answerAnalysisDisplay(ZongheAnswer answer) {
        applyAnswerText(answer.getText());

        //显示图片
        List<String> imagePathArray = answer.getImageList();
        int i = 0;
        int len = imagePathArray.size();
        while (i < len) {
            // i++ inside the argument passes the current index and then advances. The loop has no
            // other increment.
            addImageViewOfAnalysis(imagePathArray.get(i),i ++);
        }
    }
    
    /**
     * Blank text leaves the current grid content, whether placeholders or an earlier answer,
     * unchanged rather than clearing it.
     */
    private void applyAnswerText(String strAnswerContent) {
        if (StringUtil.isNotBlank(strAnswerContent)) {
            refreshByEdited(strAnswerContent);
        }
    }
    
    /**
     * 显示答案
     * 
     * @param answer 综合题答案
     * @param imgStatusMap 图片路径对应的上传状态
     * @param imageViewDelegate 图片代理方法
     */
    public void answerDisplay(ZongheAnswer answer, Map<String
            , ExamRequestCodes.ImageUploadState> imgStatusMap, ImageAnswerView.ImageViewDelegate imageViewDelegate) {
        applyAnswerText(answer.getText());
        // A null map counts as empty, so every image goes through addImageViewOfDisplay.
        if (imgStatusMap == null) {
            imgStatusMap = new HashMap<String, ExamRequestCodes.ImageUploadState>();
        }
        List<String> imagePathArray = answer.getImageList();
        int i = 0;
        int len = imagePathArray.size();
        while (i < len) {
            //显示图片
            String imagePath = imagePathArray.get(i);
            // The lookup key is the path from the answer list. On a match, the view shows the
            // state's target instead, but in both branches the index is still the list position i,
            // so removeImageView and markImageViewState find it by that index.
            if (imgStatusMap.containsKey(imagePath)) {
                ExamRequestCodes.ImageUploadState state = imgStatusMap.get(imagePath);
                addImageViewOfUploadState(state.getTarget(), i
                        , state.getState(), imageViewDelegate);
            } else {
                addImageViewOfDisplay(imagePathArray.get(i), i,
                        imageViewDelegate);
            }
            i++;
        }
    }

    // 答案仓适配器
    class AnswerAdapter extends
            BaseItemAdapter<String> {
        @Override
        protected View createItemView(Context context) {
            AnswerCellView cell = new AnswerCellView(context);
            return cell;
        }

        @Override
        protected void bindItemView(int position, View view) {
            // Each cell receives its position and either a single character or "" for a padding
            // cell.
            AnswerCellView cell = (AnswerCellView) view;
            String txt = getItem(position);
            cell.render(position, txt);
        }
    }

}
