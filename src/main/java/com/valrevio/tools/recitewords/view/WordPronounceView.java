/*
 * Shows a word (or its meaning) with one or two pronunciation buttons, each carrying an animated
 * icon as a compound drawable, in one of six layout variants chosen at construction. initView
 * fixes the variant and inflates either the compact single-button layout (types 3 and 6) or the
 * word-plus-two-buttons layout. bindWord then fills the text and stores the audio sources as
 * button tags. startLoading and setPlayState swap a fresh AnimationDrawable into the same drawable
 * slot that stopDrawable and showFinalFrame read, so all four must agree on it: the right slot for
 * type 2 and the left slot otherwise.
 */
package com.valrevio.tools.recitewords.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.yt.ytdeep.client.dto.WordDTO;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.tools.R;

public class WordPronounceView extends RelativeLayout {
    /**
     * Layout variants. Types 3 and 6 share the compact layout, and 4 and 5 show the meaning with
     * no buttons. Any other value inflates the word layout and matches no case in the switch, so
     * its defaults stay as inflated.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;

    /**
     * Null for types 3 and 6, whose layout has no word view.
     */
    private TextView wordView;
    private Button pronOneButton;
    /**
     * Null for types 3 and 6; code that touches it either checks for null or runs only for other
     * types.
     */
    private Button pronTwoButton;
    /**
     * Set only for types 3 and 6, where it takes the click listener instead of the button.
     */
    private FrameLayout pronContainer;
    private int layoutType;

    /**
     * Both XML constructors pass TYPE_1, which initView replaces with the typeLayout attribute
     * (default TYPE_1) whenever attrs are present.
     */
    public WordPronounceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, TYPE_1);

    }

    public WordPronounceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, TYPE_1);

    }

    /**
     * Programmatic constructor; with no attrs, the given type is used as is.
     */
    public WordPronounceView(Context context, int typeLayout) {
        super(context);
        initView(context, null, typeLayout);
    }

    private void initView(Context context, AttributeSet attrs, int typeLayout) {

        if (null != attrs) {
            int[] mAttr = new int[]{R.attr.typeLayout};
            TypedArray ta = context.obtainStyledAttributes(attrs, mAttr);
            typeLayout = ta.getInt(0, TYPE_1);
            ta.recycle();
        }
        this.layoutType = typeLayout;

        // Makes the view wrap its content in both directions.
        setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Compact variant: one button inside a container, shown at full opacity in its stopped
        // play state. It returns before the word-view setup below, because that view does not
        // exist in this layout.
        if (isType3()) {
            inflate(context, R.layout.view_word_pronounce_type_3, this);
            pronOneButton = (Button) findViewById(R.id.btn_pron_1);
            pronContainer = (FrameLayout) findViewById(R.id.btn_pron_container);
            showFinalFrame(pronOneButton);
            RelativeLayout.LayoutParams params = (LayoutParams) pronContainer.getLayoutParams();
            params.topMargin = FragmentTags.dimenPx(R.dimen.recite_word_5_in_phone);
            pronContainer.setLayoutParams(params);
            setPlayState(pronOneButton, false);
            ViewHelper.setAlpha(pronOneButton, 1.0f);
            return;
        }

        inflate(context, R.layout.view_word_pronounce, this);
        wordView = (TextView) findViewById(R.id.tv_word);
        pronOneButton = (Button) findViewById(R.id.btn_pron_1);
        pronTwoButton = (Button) findViewById(R.id.btn_pron_2);
        // Puts any animated icon the layout gave the buttons on its last frame before the
        // variant-specific changes.
        showFinalFrame(pronOneButton);
        showFinalFrame(pronTwoButton);

        // Fresh params replace the ones the layout gave the word view, so each case must set every
        // rule and margin it needs.
        RelativeLayout.LayoutParams wordParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch (typeLayout) {
            case TYPE_1:
                wordParams.addRule(ALIGN_PARENT_LEFT);
                // Text size in the default scaled-pixel unit.
                wordView.setTextSize(35);
                break;

            // Centred word with 25dp side margins and a single styled play button.
            case TYPE_2:

                wordView.setGravity(Gravity.CENTER_HORIZONTAL);
                wordParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                wordParams.leftMargin = DensityUtil.dp(25);
                wordParams.rightMargin = DensityUtil.dp(25);
                applySingleLayout();

                break;
            // The wide variants show the meaning (see bindWord) in px-sized text with both buttons
            // hidden. Type 5 uses the 70 dimen as its top margin instead of the 30 one.
            case TYPE_4:
            case TYPE_5:
                wordView.setGravity(Gravity.CENTER_HORIZONTAL);
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FragmentTags.dimenPx(R.dimen.recite_word_text_22_in_phone));
                wordView.setLineSpacing(DensityUtil.dp(4), 1.0f);
                wordParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                int margin = FragmentTags.dimenPx(R.dimen.recite_word_25_in_phone);
                wordParams.leftMargin = margin;
                wordParams.rightMargin = margin;
                int topMargin = TYPE_5 == typeLayout ? R.dimen.recite_word_70_in_phone : R.dimen.recite_word_30_in_phone;
                wordParams.topMargin = FragmentTags.dimenPx(topMargin);
                pronOneButton.setVisibility(View.GONE);
                pronTwoButton.setVisibility(View.GONE);
                break;
        }

        wordView.setLayoutParams(wordParams);
    }

    /**
     * Routes clicks to the pronunciation controls rather than to this layout, so taps elsewhere on
     * the view are not reported.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        if (isType3()) {
            pronContainer.setOnClickListener(l);
            return;
        }

        pronOneButton.setOnClickListener(l);
        if (null != pronTwoButton) {
            pronTwoButton.setOnClickListener(l);
        }

    }

    public void bindWord(WordDTO wordDTO) {

        // Type 1 fills each button from its own phonetic text and audio; other types only get the
        // tag set below.
        if (isType1()) {
            bindPronunciation(pronOneButton, wordDTO.getPhEn(), wordDTO.getPhEnMp3(), wordDTO.getPhEn(), "");
            bindPronunciation(pronTwoButton, wordDTO.getPhAm(), wordDTO.getPhAmMp3(), wordDTO.getPhEn(), "");
        }

        // Prefers the PhEn audio and falls back to PhAm. For example, an empty PhEnMp3 with a
        // non-empty PhAmMp3 tags the first button with the PhAm audio, overwriting the tag that
        // type 1 just set.
        String mp3 = !TextUtils.isEmpty(wordDTO.getPhEnMp3()) ? wordDTO.getPhEnMp3() : wordDTO.getPhAmMp3();

        pronOneButton.setTag(mp3);

        // Type 2 hides its only button when neither audio source exists.
        if (isType2()) {
            pronOneButton.setVisibility(TextUtils.isEmpty(mp3) ? View.GONE : View.VISIBLE);
        }

        // Types 4 and 5 show the meaning and the others show the name; types 3 and 6 have no word
        // view.
        if (null != wordView) {
            wordView.setText(isWideLayout(layoutType) ? wordDTO.getMean() : wordDTO.getName());
        }
    }

    private boolean isType3() {
        return TYPE_3 == layoutType || TYPE_6 == layoutType;
    }

    private boolean isType1() {
        return TYPE_1 == layoutType;
    }

    public static boolean isWideLayout(int typeLayout) {
        return TYPE_4 == typeLayout || TYPE_5 == typeLayout;
    }

    public boolean isType2() {
        return TYPE_2 == layoutType;
    }

    /**
     * Stops the current icon, then places a new tinted loading animation in the same slot and
     * starts it. Types 3 and 6 get loading_blue with the color_3ca6fe tint; the others get
     * loading_white tinted white.
     */
    public void startLoading(Button btnPron) {
        stopDrawable(btnPron);
        AnimationDrawable aDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), isType3() ? R.drawable.loading_blue : R.drawable.loading_white);
        int colorRes = isType3() ? R.color.color_3ca6fe : R.color.white;
        DrawableCompat.setTint(aDrawable, FragmentTags.colorInt(colorRes));
        aDrawable.setBounds(getDrawableBound());
        if (isType2()) {
            FragmentTags.setCompoundDrawables(btnPron, null, null, aDrawable, null);
        } else {
            FragmentTags.setCompoundDrawables(btnPron, aDrawable, null, null, null);
        }
        aDrawable.start();
    }

    /**
     * Each call loads a new animation instance instead of reusing the one already in the slot,
     * after stopping the old one.
     */
    public void setPlayState(Button btnPron, boolean isPlaying) {
        stopDrawable(btnPron);

        AnimationDrawable aDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), isType3() ? R.drawable.audio_play_large_anim : R.drawable.audio_play_anim);
        aDrawable.setBounds(getDrawableBound());

        if (isType2()) {
            FragmentTags.setCompoundDrawables(btnPron, null, null, aDrawable, null);
        } else {
            FragmentTags.setCompoundDrawables(btnPron, aDrawable, null, null, null);
        }
        if (isPlaying) {
            aDrawable.start();
        } else {
            // When not playing, the animation is stopped and held on the frame at index 2, so the
            // drawable needs at least three frames.
            aDrawable.stop();
            aDrawable.selectDrawable(2);
        }
    }

    /**
     * Reads slot 2 (right) for type 2 and slot 0 (left) otherwise, matching where startLoading and
     * setPlayState place the icon. The slot must hold an AnimationDrawable or nothing, since the
     * cast throws on any other drawable.
     */
    private void stopDrawable(Button btnPron) {
        AnimationDrawable aDrawable = (AnimationDrawable) btnPron.getCompoundDrawables()[isType2() ? 2 : 0];
        if (null != aDrawable) {
            aDrawable.stop();
        }
    }

    private void showFinalFrame(Button button) {
        // Reads the same slot as stopDrawable; if the slot is empty, nothing happens.
        AnimationDrawable aDrawable = (AnimationDrawable) button.getCompoundDrawables()[isType2() ? 2 : 0];
        if (null != aDrawable) {
            aDrawable.selectDrawable(aDrawable.getNumberOfFrames() - 1);
        }
    }

    /**
     * Square bounds from 0,0, sized by the icon dimen for types 3 and 6 and by the pron size dimen
     * otherwise.
     */
    private Rect getDrawableBound() {
        int size = isType3() ? FragmentTags.dimenPx(R.dimen.recite_word_exercise_pron_icon_size) : FragmentTags.dimenPx(R.dimen.recite_word_exercise_pron_size);
        return new Rect(0, 0, size, size);
    }


    /**
     * Hides the button when there is no phonetic text and disables it when there is no audio. For
     * example, text present with empty audio gives a visible, disabled button with its drawables
     * cleared. The tag always receives phMp3, even when it is empty.
     */
    private void bindPronunciation(Button btn, String ph, String phMp3, String phEn, String prefix) {
        btn.setVisibility(TextUtils.isEmpty(ph) ? View.GONE : View.VISIBLE);
        btn.setEnabled(!TextUtils.isEmpty(phMp3));

        // The top padding depends on phEn, not ph, and goes to the second button whichever button
        // is being bound: 15dp when phEn is empty, 7.5dp otherwise.
        int paddingTop = DensityUtil.dpF(TextUtils.isEmpty(phEn) ? 15 : 7.5f);
        pronTwoButton.setPadding(0, paddingTop, 0, pronTwoButton.getPaddingBottom());

        if (TextUtils.isEmpty(phMp3)) {
            FragmentTags.clearCompoundDrawables(btn, 0, 0, 0, 0);
        }

        btn.setTag(phMp3);
        // The text is prefix followed by ph; with the empty prefix that bindWord passes, it is
        // just the phonetic text.
        btn.setText(FragmentTags.formatString("%s%s", new Object[]{prefix, ph}));
    }

    /**
     * Type 2 setup: one styled, text-less button in its stopped state, with the second button
     * hidden.
     */
    private void applySingleLayout() {
        styleButton(pronOneButton);
        pronOneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, FragmentTags.dimenPx(R.dimen.recite_word_text_15_in_phone));
        pronOneButton.setText("");
        setPlayState(pronOneButton, false);
        pronTwoButton.setVisibility(View.GONE);
    }

    private void styleButton(Button button) {
        button.setGravity(Gravity.CENTER);

        button.setBackgroundResource(R.drawable.shape_round_black_alpha_5);

        int padding = FragmentTags.dimenPx(R.dimen.recite_word_15_in_phone);
        button.setCompoundDrawablePadding(DensityUtil.dp(12));
        ViewHelper.setAlpha(button, 0.65f);
        button.setPadding(padding, 0, padding, 0);
        // Edits the params the inflated layout gave the button, so the button must be a direct
        // child of a RelativeLayout.
        LayoutParams oneParams = (LayoutParams) button.getLayoutParams();
        oneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        oneParams.height = FragmentTags.dimenPx(R.dimen.recite_word_exercise_pron_h);
        oneParams.topMargin = FragmentTags.dimenPx(R.dimen.recite_word_20_in_phone);
        button.setLayoutParams(oneParams);
    }
}
