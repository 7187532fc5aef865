/*
 * Builds its views in code as a black FrameLayout with three stacked layers: the frame image
 * filling it, a translucent bar along the top with close at the left and save at the right, and a
 * translucent input pinned to the bottom. It keeps no state of its own beyond its child views. The
 * owner fills the image with renderImage, reads the text, and binds a single click listener to
 * both buttons.
 */
package com.valrevio.kdtk.video.note;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseCustomView;

/**
 * The editor of a note on a video frame: the frame taken from the video, the words to write on it,
 * and the close and save buttons (ids img_back and btn_save).
 */
public class NoteEditorView extends BaseCustomView {

    /**
     * Hears that the editor went away.
     */
    public interface Delegate {
        /**
         * existVideoNote: the video has notes now (the one saved, or earlier ones).
         */
        void onDismiss(boolean existVideoNote);
    }

    private ImageView frameView;
    private EditText inputEdit;
    private View closeButton;
    /**
     * Created in initView; bindActions must come after construction.
     */
    private View saveButton;

    public NoteEditorView(Context context) {
        super(context);
    }

    public NoteEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // The black background shows wherever the fitted frame leaves space.
        setBackgroundColor(0xFF000000);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added first so the bar and input, added later, are drawn over the image.
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int padding = DensityUtil.dp2px(12);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0x8C000000);
        closeButton = makeButton(context, R.id.img_back, "<");
        saveButton = makeButton(context, R.id.btn_save, context.getString(R.string.note_save));
        bar.addView(closeButton);
        // A spacer with weight 1 takes the free width and pushes save to the right end.
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(saveButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(48), Gravity.TOP));

        inputEdit = new EditText(context);
        inputEdit.setId(R.id.et_input);
        inputEdit.setHint(R.string.note_input_hint);
        inputEdit.setBackgroundColor(0xCCFFFFFF);
        inputEdit.setGravity(Gravity.TOP);
        inputEdit.setMinHeight(DensityUtil.dp2px(72));
        // The input stops growing at a quarter of the screen height, for example 480 px on a 1920
        // px high screen.
        inputEdit.setMaxHeight(getResources().getDisplayMetrics().heightPixels / 4);
        inputEdit.setPadding(padding, padding, padding, padding);
        // Held at the bottom; with the dialog's adjust-resize mode it sits just above the
        // keyboard.
        addView(inputEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static TextView makeButton(Context context, int id, String text) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dp2px(16);
        button.setPadding(padding, 0, padding, 0);
        // LinearLayout params because both buttons go into the bar; MATCH_PARENT makes them as
        // tall as the bar.
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }

    /**
     * Shows the frame kept at imagePath.
     */
    public void renderImage(String imagePath) {
        // A null path clears the image, as does a file BitmapFactory cannot decode, since
        // decodeFile then returns null.
        frameView.setImageBitmap(imagePath == null ? null : BitmapFactory.decodeFile(imagePath));
    }

    public String getInputText() {
        // The raw text, untrimmed; NoteEditorFragment trims it before saving.
        return inputEdit.getText().toString();
    }

    /**
     * Close and save hear listener; it tells them by id.
     */
    public void bindActions(OnClickListener listener) {
        // Both buttons share one listener, which must check the clicked view's id.
        closeButton.setOnClickListener(listener);
        saveButton.setOnClickListener(listener);
    }

    /**
     * Exposed so the owner can hide the keyboard from this field.
     */
    public EditText getInputEdit() {
        return inputEdit;
    }

    /**
     * The editor fills what holds it.
     */
    public static FrameLayout.LayoutParams fullSize() {
        // MATCH_PARENT in both directions, for use with setContentView.
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
