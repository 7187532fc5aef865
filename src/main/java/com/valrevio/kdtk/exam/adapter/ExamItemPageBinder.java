/*
 * The binder itself holds only the screen, the display params and the title. Everything about a
 * page is written into the page's views, and bind reads its number, total and material visibility
 * back from those views when an option tap calls it again. Which answer area a page shows is
 * chosen in order: a synthesis view for the synthesis answer type, else option rows when the item
 * has any choice answer, else blank fields. canAnswer decides whether listeners are attached at
 * all, and the resolution area comes last on each bind.
 */
package com.valrevio.kdtk.exam.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.exam.activity.ExerciseActivity;
import com.valrevio.kdtk.exam.display.params.ExamDisplayParams;
import com.valrevio.kdtk.exam.operate.ExamOperate;
import com.valrevio.kdtk.exam.view.ExamItemZongheView;
import com.valrevio.kdtk.exam.view.ExcludeOptionTextView;
import com.valrevio.kdtk.note.NoteDataLoadListener;
import com.valrevio.kdtk.note.NoteView;
import com.yt.ytdeep.client.constant.ExamStatusConst;
import com.yt.ytdeep.client.dto.ExamAnswerDTO;
import com.yt.ytdeep.client.dto.ExamItemDTO;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.yt.ytdeep.client.dto.UserNoteDTO;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the page of one item (layout exam_item_page): number and type, audio bar, material,
 * the question, then what answers it (options, blanks, or the synthesis answer view) and, when
 * resolutions show, the right answer, the user's, the statistics, the guide, the source, the
 * knowledge point and the user's note. Answering goes to the exercise screen
 * (ExerciseActivity.examItemOperate), after which the page is filled again.
 */
class ExamItemPageBinder {

    /**
     * The screen answers go to; when it is not an ExerciseActivity, answer() and the move to the
     * next item do nothing.
     */
    private final Activity activity;
    private final ExamDisplayParams displayParams;
    /**
     * Shown at the top of each page; null shows as empty text.
     */
    private final String title;

    ExamItemPageBinder(Activity activity, ExamDisplayParams displayParams, String title) {
        this.activity = activity;
        this.displayParams = displayParams;
        this.title = title;
    }

    /**
     * Inflated with the container's layout params but not attached; the caller adds the view, as
     * ChildExamItemAdapter.instantiateItem does.
     */
    View create(ViewGroup container) {
        return LayoutInflater.from(activity).inflate(R.layout.exam_item_page, container, false);
    }

    /**
     * Fills page with operate's item; number is what the page numbers it (its number on the
     * paper where the paper numbers its items).
     *
     * @param showMaterial whether the page shows the item's material (not when a material page
     *                     above shows it)
     */
    void bind(final View page, final ExamOperate operate, String number, int total, boolean showMaterial) {
        TextView tvTitle = (TextView) page.findViewById(R.id.title);
        tvTitle.setText(title == null ? "" : title);
        ((TextView) page.findViewById(R.id.tv_current)).setText(number);
        ((TextView) page.findViewById(R.id.tv_total)).setText("/" + total);

        ExamItemDTO item = operate.getExamItemDTO();
        View loading = page.findViewById(R.id.loading_view);
        View body = page.findViewById(R.id.item_body);
        // Without its ExamItemDTO the page shows only the loading view and binds nothing else
        // until it is bound again.
        if (item == null) {
            loading.setVisibility(View.VISIBLE);
            body.setVisibility(View.GONE);
            return;
        }
        loading.setVisibility(View.GONE);
        body.setVisibility(View.VISIBLE);

        TextView tvType = (TextView) page.findViewById(R.id.tv_item_type);
        tvType.setText(typeText(item));

        View audio = page.findViewById(R.id.audio_player_view);
        // The audio bar shows only when the item has an audio path.
        audio.setVisibility(TextUtils.isEmpty(item.getAudioPath()) ? View.GONE : View.VISIBLE);

        TextView tvMaterial = (TextView) page.findViewById(R.id.tv_material);
        if (showMaterial && !TextUtils.isEmpty(item.getMaterial())) {
            tvMaterial.setVisibility(View.VISIBLE);
            tvMaterial.setText(Html.fromHtml(item.getMaterial()));
        } else {
            tvMaterial.setVisibility(View.GONE);
        }

        TextView tvDescription = (TextView) page.findViewById(R.id.tv_description);
        tvDescription.setText(item.getDescription() == null ? "" : Html.fromHtml(item.getDescription()));

        LinearLayout options = (LinearLayout) page.findViewById(R.id.ll_options);
        LinearLayout blanks = (LinearLayout) page.findViewById(R.id.ll_blanks);
        ViewGroup zongheHolder = (ViewGroup) page.findViewById(R.id.zonghe_holder);
        // Both lists are emptied on each bind because a tap binds the same page again; otherwise
        // rows and fields would be added once more each time.
        options.removeAllViews();
        blanks.removeAllViews();
        Integer type = item.getAnswerType();
        if (ExamItemDTO.EXAMITEM_ANSWERTYPE_SYNTHESIS_ANSWER.equals(type)) {
            options.setVisibility(View.GONE);
            blanks.setVisibility(View.GONE);
            zongheHolder.setVisibility(View.VISIBLE);
            // The synthesis view is looked up by the id it is given below, so only the first bind
            // of a page creates it and later binds keep it. The second argument to newInstance is
            // true when the user may not answer.
            if (zongheHolder.findViewById(R.id.desc_layout) == null) {
                ExamItemZongheView zongheView = ExamItemZongheView.newInstance(activity, !canAnswer());
                zongheView.setId(R.id.desc_layout);
                zongheHolder.addView(zongheView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // The view shows the reference answer and the resolution rows itself (once: each
                // call adds the reference answer again). The answer is bound by ExerciseView.
                if (displayParams.getNeedResolution()) {
                    zongheView.resolutionDisplay(item);
                }
            }
        } else if (hasOptions(item)) {
            zongheHolder.setVisibility(View.GONE);
            blanks.setVisibility(View.GONE);
            options.setVisibility(View.VISIBLE);
            bindOptions(page, options, operate, item);
        } else {
            zongheHolder.setVisibility(View.GONE);
            options.setVisibility(View.GONE);
            blanks.setVisibility(View.VISIBLE);
            bindBlanks(blanks, operate, item);
        }
        bindResolution(page, operate, item);
    }

    /**
     * Answering needs the exam to be open for doing and resolutions to be hidden; when resolutions
     * show, no listeners are attached and blank fields are disabled.
     */
    private boolean canAnswer() {
        return displayParams.getCanDoExam() && !displayParams.getNeedResolution();
    }

    /**
     * Prefers the item's own type text, then the array entry at its answer type; a null, negative
     * or too large type gives an empty string.
     */
    private static String typeText(ExamItemDTO item) {
        if (!TextUtils.isEmpty(item.getAnswerTypeText())) {
            return item.getAnswerTypeText();
        }
        Integer type = item.getAnswerType();
        if (type != null && type >= 0 && type < ExamItemDTO.answerTypeTextArray.length) {
            return ExamItemDTO.answerTypeTextArray[type];
        }
        return "";
    }

    /**
     * An answer becomes an option row only with valid status and common or error type; any other
     * answer gets neither a row nor a letter.
     */
    private static boolean isChoice(ExamAnswerDTO answer) {
        return answer != null && ExamStatusConst.STATUS_VALID.equals(answer.getStatus())
                && (ExamAnswerDTO.EXAMANSWER_TYPE_COMM.equals(answer.getType())
                || ExamAnswerDTO.EXAMANSWER_TYPE_ERROR.equals(answer.getType()));
    }

    private static boolean hasOptions(ExamItemDTO item) {
        if (item.getAnswerList() == null) {
            return false;
        }
        for (ExamAnswerDTO each : item.getAnswerList()) {
            if (isChoice(each)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One row per option (the index of the option in the item's answer list is what the answer
     * keeps). A long press on the letter strikes the option out, as the user rules it out.
     */
    private void bindOptions(final View page, final LinearLayout options, final ExamOperate operate, ExamItemDTO item) {
        final boolean multiple = ExamItemDTO.EXAMITEM_ANSWERTYPE_MULTIPLE.equals(item.getAnswerType());
        boolean resolution = displayParams.getNeedResolution();
        boolean showUser = displayParams.getNeedShowUserAnswer();
        // Right options are kept as answer-list indexes in string form, so they are compared with
        // String.valueOf(optionIndex).
        List<String> right = item.rightAnswer();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // letter counts only the rows shown, while optionIndex counts every answer. With answers
        // valid, invalid, valid, the rows are A (index 0) and B (index 2); letters() keeps the
        // same mapping.
        int letter = 0;
        List<ExamAnswerDTO> answers = item.getAnswerList();
        for (int i = 0; i < answers.size(); i++) {
            ExamAnswerDTO answer = answers.get(i);
            if (!isChoice(answer)) {
                continue;
            }
            final int optionIndex = i;
            View row = inflater.inflate(R.layout.exam_item_option, options, false);
            final ExcludeOptionTextView tvLetter = (ExcludeOptionTextView) row.findViewById(R.id.tv_option_letter);
            TextView tvText = (TextView) row.findViewById(R.id.tv_option_text);
            tvLetter.setText(String.valueOf((char) ('A' + letter)));
            letter++;
            tvText.setText(answer.getDescription() == null ? "" : Html.fromHtml(answer.getDescription()));
            boolean chosen = operate.isOptionChosen(optionIndex);
            // Each row is built not struck out; after a tap the click handler strikes the saved
            // rows again.
            if (multiple) {
                tvLetter.setExcludeForMultiOption(false);
            } else {
                tvLetter.setExcludeForSingleOption(false);
            }
            if (resolution) {
                // A right option always gets the right-answer background, even when it was chosen,
                // because isRight is checked first; a chosen wrong option is marked only when the
                // user's answer is shown.
                boolean isRight = right.contains(String.valueOf(optionIndex));
                if (isRight) {
                    row.setBackgroundColor(Color.parseColor("#E3F7E8"));
                } else if (showUser && chosen) {
                    row.setBackgroundColor(Color.parseColor("#FDE4E2"));
                }
            } else if (chosen) {
                // Outside resolution, a chosen option is highlighted.
                row.setBackgroundColor(Color.parseColor("#E1F4FF"));
            }
            if (canAnswer()) {
                View.OnClickListener choose = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A struck-out option can't be chosen until its strike is removed with
                        // another long press.
                        if (tvLetter.isExclude()) {
                            return;
                        }
                        // Strikes are saved by row position before the rebind, which recreates
                        // every row. The same answer list gives the same rows in the same order,
                        // so the positions still match afterwards.
                        List<Integer> excluded = excludedRows(options);
                        // An option is answered by its answer-list index, sent as the content with
                        // index 0.
                        answer(operate, String.valueOf(optionIndex), 0);
                        bind(page, operate, ((TextView) page.findViewById(R.id.tv_current)).getText().toString(),
                                totalOf(page), page.findViewById(R.id.tv_material).getVisibility() == View.VISIBLE);
                        excludeRows(options, excluded, multiple);
                        // Only single choice moves on by itself; multiple choice stays so that
                        // more options can be chosen.
                        if (!multiple && activity instanceof ExerciseActivity) {
                            ((ExerciseActivity) activity).delay2NextExamItem();
                        }
                    }
                };
                row.setOnClickListener(choose);
                // The letter takes its own touches (for the long press), so a tap on it chooses too.
                tvLetter.setOnClickListener(choose);
                tvLetter.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean exclude = !tvLetter.isExclude();
                        if (multiple) {
                            tvLetter.setExcludeForMultiOption(exclude);
                        } else {
                            tvLetter.setExcludeForSingleOption(exclude);
                        }
                        tvLetter.invalidate();
                        // Returning true consumes the long press, so no click follows it and the
                        // option is not chosen.
                        return true;
                    }
                });
            }
            options.addView(row);
        }
    }

    /**
     * Positions, among options' children, of the rows whose letter is struck out.
     */
    private static List<Integer> excludedRows(LinearLayout options) {
        List<Integer> excluded = new ArrayList<Integer>();
        for (int i = 0; i < options.getChildCount(); i++) {
            View letter = options.getChildAt(i).findViewById(R.id.tv_option_letter);
            if (letter instanceof ExcludeOptionTextView && ((ExcludeOptionTextView) letter).isExclude()) {
                excluded.add(i);
            }
        }
        return excluded;
    }

    private static void excludeRows(LinearLayout options, List<Integer> rows, boolean multiple) {
        for (int i : rows) {
            // A saved position past the current row count is skipped.
            if (i >= options.getChildCount()) {
                continue;
            }
            View letter = options.getChildAt(i).findViewById(R.id.tv_option_letter);
            if (!(letter instanceof ExcludeOptionTextView)) {
                continue;
            }
            if (multiple) {
                ((ExcludeOptionTextView) letter).setExcludeForMultiOption(true);
            } else {
                ((ExcludeOptionTextView) letter).setExcludeForSingleOption(true);
            }
            letter.invalidate();
        }
    }

    /**
     * Reads the total back from the "/N" text; "/25" gives 25, and text that doesn't parse gives
     * 0.
     */
    private static int totalOf(View page) {
        String text = ((TextView) page.findViewById(R.id.tv_total)).getText().toString().replace("/", "");
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * One field per blank (as many as the item's written answers, at least one).
     */
    private void bindBlanks(LinearLayout blanks, final ExamOperate operate, ExamItemDTO item) {
        // One field per subjective answer, and at least one; an item with no answer list gets one
        // field, while three subjective answers give three fields with numbered hints.
        int count = 0;
        if (item.getAnswerList() != null) {
            for (ExamAnswerDTO each : item.getAnswerList()) {
                if (each != null && ExamAnswerDTO.EXAMANSWER_TYPE_SUBJECTIVE.equals(each.getType())) {
                    count++;
                }
            }
        }
        count = Math.max(1, count);
        List<String> given = operate.getUserAnswerList();
        boolean editable = canAnswer();
        for (int i = 0; i < count; i++) {
            final int blankIndex = i;
            EditText field = new EditText(activity);
            field.setHint(count > 1 ? "第" + (i + 1) + "空" : "答案");
            // A field is prefilled from the user's answer at the same index when there is one.
            // This happens before the listener is added, so the prefill is not sent as an answer.
            if (given != null && i < given.size() && given.get(i) != null) {
                field.setText(given.get(i));
            }
            field.setEnabled(editable);
            if (editable) {
                field.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change sends the field's whole text for its blank index. Unlike an
                        // option tap this doesn't bind the page again, so the field is not
                        // recreated while the user types.
                        answer(operate, s.toString(), blankIndex);
                    }
                });
            }
            blanks.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void answer(ExamOperate operate, String content, int index) {
        if (activity instanceof ExerciseActivity) {
            ((ExerciseActivity) activity).examItemOperate(operate, content, index);
        }
    }

    private void bindResolution(View page, ExamOperate operate, final ExamItemDTO item) {
        View resolution = page.findViewById(R.id.resolution_layout);
        // Without resolution the whole area is hidden, notes included.
        if (!displayParams.getNeedResolution()) {
            resolution.setVisibility(View.GONE);
            return;
        }
        resolution.setVisibility(View.VISIBLE);
        if (ExamItemDTO.EXAMITEM_ANSWERTYPE_SYNTHESIS_ANSWER.equals(item.getAnswerType())) {
            // The synthesis answer view shows the answers and the resolution; the notes stay here.
            for (int id : new int[]{R.id.exam_right_answer, R.id.tv_user_answer, R.id.statistics, R.id.statistics_img,
                    R.id.solve_guide, R.id.analysis_img, R.id.item_source, R.id.from_img, R.id.knowledge,
                    R.id.knowledge_img}) {
                page.findViewById(id).setVisibility(View.GONE);
            }
            bindNote(page, item);
            return;
        }
        TextView rightAnswer = (TextView) page.findViewById(R.id.exam_right_answer);
        TextView userAnswer = (TextView) page.findViewById(R.id.tv_user_answer);
        // An empty right answer, including the case where rightAnswer() threw, hides its row.
        String right = rightAnswerText(item);
        rightAnswer.setText("正确答案  " + right);
        rightAnswer.setVisibility(right.length() == 0 ? View.GONE : View.VISIBLE);
        if (displayParams.getNeedShowUserAnswer() && !ExamItemDTO.EXAMITEM_ANSWERTYPE_SYNTHESIS_ANSWER.equals(item.getAnswerType())) {
            userAnswer.setVisibility(View.VISIBLE);
            String mine = userAnswerText(item, operate);
            // The mark follows the operate's state: one mark for right, another for wrong, none
            // otherwise; an empty answer shows the not-answered text.
            userAnswer.setText("你的答案  " + (mine.length() == 0 ? "未作答" : mine)
                    + (operate.getUserAnswerState() == ExamOperate.STATE_RIGHT ? "  ✓" :
                    operate.getUserAnswerState() == ExamOperate.STATE_WRONG ? "  ✗" : ""));
        } else {
            userAnswer.setVisibility(View.GONE);
        }

        TextView statistics = (TextView) page.findViewById(R.id.statistics);
        View statisticsImg = page.findViewById(R.id.statistics_img);
        // The statistics line appears only when the view count is known; the rate is shown as a
        // percentage with two decimals, so 0.8567 shows as 85.67%.
        if (item.getUvCounts() != null) {
            StringBuilder sb = new StringBuilder();
            if (item.getRightRate() != null) {
                sb.append("正确率 ").append(new DecimalFormat("0.00").format(item.getRightRate() * 100)).append("%，");
            }
            sb.append("已有").append(item.getUvCounts()).append("位考生做过此题。");
            statistics.setText(sb.toString());
            show(statistics, statisticsImg, true);
        } else {
            show(statistics, statisticsImg, false);
        }
        // The guide is rendered as HTML, the source and the knowledge point as plain text; an
        // empty value hides both the text and its icon.
        fill((TextView) page.findViewById(R.id.solve_guide), page.findViewById(R.id.analysis_img), item.getSolveGuide(), true);
        fill((TextView) page.findViewById(R.id.item_source), page.findViewById(R.id.from_img), item.getItemSource(), false);
        fill((TextView) page.findViewById(R.id.knowledge), page.findViewById(R.id.knowledge_img), item.getItemReferenceName(), false);
        bindNote(page, item);
    }

    /**
     * The user's note on the item: shown, written, deleted.
     */
    private void bindNote(View page, ExamItemDTO item) {
        final NoteView noteView = (NoteView) page.findViewById(R.id.note_view);
        final View noteDelete = page.findViewById(R.id.note_delete);
        View noteWrite = page.findViewById(R.id.note_write);
        // The note is keyed by the item id, the exam-item target type and the item's channel.
        noteView.setData(item.getId(), UserFavoriteDTO.USERFAVORITE_TARGETTYPE_EXAMITEM, item.getChannelId());
        noteView.loadData(false, new NoteDataLoadListener() {
            @Override
            public void onDataLoaded(UserNoteDTO note) {
                noteDelete.setVisibility(note == null ? View.GONE : View.VISIBLE);
            }
        });
        // The delete button is also set at once from the data the view already holds, and again
        // when the load reports.
        noteDelete.setVisibility(noteView.getData() == null ? View.GONE : View.VISIBLE);
        noteWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteView.edit();
            }
        });
        noteDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteView.delete();
            }
        });
    }

    /**
     * Each text row shows and hides together with its icon.
     */
    private static void show(View text, View icon, boolean visible) {
        text.setVisibility(visible ? View.VISIBLE : View.GONE);
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static void fill(TextView text, View icon, String value, boolean html) {
        if (TextUtils.isEmpty(value)) {
            show(text, icon, false);
            return;
        }
        show(text, icon, true);
        text.setText(html ? Html.fromHtml(value) : value);
    }

    /**
     * The right options as letters ("A,C"), or the written answers.
     */
    private static String rightAnswerText(ExamItemDTO item) {
        List<String> right;
        // Any runtime exception from rightAnswer() gives an empty text, which bindResolution then
        // hides.
        try {
            right = item.rightAnswer();
        } catch (RuntimeException e) {
            return "";
        }
        // Option answers become letters joined by commas; written answers are joined with a
        // full-width semicolon.
        if (hasOptions(item)) {
            return letters(item, right);
        }
        return TextUtils.join("；", right);
    }

    private static String userAnswerText(ExamItemDTO item, ExamOperate operate) {
        List<String> given = operate.getUserAnswerList();
        // A null or empty list gives an empty string, which the caller shows as not answered.
        if (given == null || given.isEmpty()) {
            return "";
        }
        if (hasOptions(item)) {
            return letters(item, given);
        }
        return TextUtils.join("；", given);
    }

    /**
     * Option indexes (in the answer list) as the letters the page shows them with.
     */
    private static String letters(ExamItemDTO item, List<String> indexes) {
        // Walks the answers as bindOptions does, so each letter is the one on its row; with
        // answers valid, invalid, valid and indexes "0" and "2" the result is "A,B". An index that
        // points at a non-choice answer is dropped.
        List<String> letters = new ArrayList<String>();
        List<ExamAnswerDTO> answers = item.getAnswerList();
        int letter = 0;
        for (int i = 0; i < answers.size(); i++) {
            if (!isChoice(answers.get(i))) {
                continue;
            }
            if (indexes.contains(String.valueOf(i))) {
                letters.add(String.valueOf((char) ('A' + letter)));
            }
            letter++;
        }
        return TextUtils.join(",", letters);
    }
}
