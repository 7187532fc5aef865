/*
 * Edits one profile field, nickname, sex or year, chosen by the "index" intent extra, and returns
 * the choice to the caller. initParams accepts only indexes 1 to 3; initViews builds the screen in
 * code inside root_view, and bindActions wires the nickname editor it created. Each path puts the
 * value into the launching intent under "data", calls setResult with the index as the result code
 * and finishes. Sex and year are picked with a single tap and hide the save button; the nickname
 * is checked for blankness before it is returned.
 */
package com.valrevio.kdtk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.UserDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.DisplayUtil;

import java.util.Calendar;

/**
 * 编辑昵称/性别/年份的activity
 */
public class UserInfoBaseInfoActivity extends BaseActivity2 implements TextWatcher, OnClickListener,OnEditorActionListener {

    public static final int INDEX_NICK   = 1;
    public static final int INDEX_SEX    = 2;
    public static final int INDEX_YEAR = 3;

    /**
     * Pixel size of one dp unit; every padding, margin and divider height here is a multiple of
     * it.
     */
    private int             dpUnit;
    private LinearLayout    rootView;
    /**
     * Which field is edited (1 nick, 2 sex, 3 year); it is also sent back as the result code.
     */
    private int             index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_base_view);
    }

    @Override
    protected boolean initParams() {
        // Defaults to -1, which the check below rejects, as it does any value outside 1 to 3.
        index = getIntent().getIntExtra("index", -1);
        return 1 == index || 2 == index || 3 == index;
    }

    @Override
    protected void initViews() {
        rootView = (LinearLayout) findViewById(R.id.root_view);
        dpUnit = DisplayUtil.dp2px(getResources(), 1);

        // Top divider with a 10-unit margin; the cast holds because createDividerLine always sets
        // LinearLayout.LayoutParams.
        View line = createDividerLine();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) line.getLayoutParams();
        params.setMargins(0, dpUnit * 10, 0, 0);
        line.setLayoutParams(params);
        rootView.addView(line);

        if (INDEX_NICK == index) {
            setTitleText("昵称");
            rootView.addView(createNickView());
            rootView.addView(createDividerLine());
        }else if (INDEX_SEX == index) {
            // Sex and year are chosen by a single tap, so the save button is hidden.
            findViewById(R.id.tv_save).setVisibility(View.GONE);
            setTitleText("性别");
            String[] items = new String[] { "男", "女" };
            // Parallel to items: each option is tagged with the matching UserDTO constant, which
            // the click handler reads back.
            Integer[] itemsInt = new Integer[] { UserDTO.USER_SEX_MAN , UserDTO.USER_SEX_WOMAN };
            for (int n = 0; n < items.length; n++) {
                TextView tvItem = createOptionView(items[n], itemsInt[n]);
                tvItem.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        // The tag was stored as an Integer in createOptionView; it is turned into
                        // text and parsed back, so the caller receives an Integer under data.
                        getIntent().putExtra("data", Integer.valueOf(view.getTag().toString()));
                        // The result code is the index rather than RESULT_OK, so the caller can
                        // tell which field came back.
                        setResult(index, getIntent());
                        finish();
                        
                    }
                    
                });
                rootView.addView(tvItem);
                rootView.addView(createDividerLine());
            }
        }else if(INDEX_YEAR == index){
            findViewById(R.id.tv_save).setVisibility(View.GONE);
            setTitleText("年份");
            ScrollView scrollView = createScrollView();
            rootView.addView(scrollView);
            // This lookup works only after the scroll view is attached to rootView, since its
            // inner layout carries this id.
            LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
            int start = Calendar.getInstance().get(Calendar.YEAR);
            // Ten options, from the current calendar year through the ninth year after it.
            for (int year = start; year < start + 10; year++) {
                TextView tvItem = createOptionView(year + "", year);
                tvItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TextView each = (TextView) view;
                        // Unlike sex, the year is returned as the option's text, a String, not its
                        // Integer tag.
                        getIntent().putExtra("data", each.getText().toString());
                        setResult(index, getIntent());
                        finish();
                    }

                });
                contentLayout.addView(tvItem);
                contentLayout.addView(createDividerLine());
            }
        }
    }

    protected void setTitleText(String title){
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(title);
    }
    @Override
    protected void initDatas() {

    }

    private ScrollView createScrollView() {
        ScrollView scrollView = new ScrollView(rootView.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(params);
        scrollView.setVerticalScrollBarEnabled(false);

        LinearLayout linearLayout = new LinearLayout(rootView.getContext());
        linearLayout.setId(R.id.content_layout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // FrameLayout params because ScrollView is a FrameLayout holding this single child; the
        // height wraps content so the list can scroll.
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(fParams);
        scrollView.addView(linearLayout);
        return scrollView;
    }

    private TextView createOptionView(String item , Integer itemInt) {
        TextView tvItem = new TextView(rootView.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvItem.setLayoutParams(params);
        tvItem.setBackgroundResource(R.drawable.white_grey_btn);
        tvItem.setClickable(true);
        tvItem.setPadding(dpUnit * 10, dpUnit * 15, dpUnit * 20, dpUnit * 15);
        tvItem.setTextColor(getResources().getColor(R.color.common_font_color));
        tvItem.setText(item);
        // Only the sex handler reads this tag back; the year handler uses the text.
        tvItem.setTag(itemInt);
        tvItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_large));
        return tvItem;
    }
    private FrameLayout createNickView() {
        FrameLayout fLayout = new FrameLayout(rootView.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fLayout.setLayoutParams(params);

        ImageView imgClear = new ImageView(rootView.getContext());
        imgClear.setId(R.id.img_clear);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        imgClear.setPadding(dpUnit * 5, 0, dpUnit * 5, 0);
        imgClear.setImageResource(R.drawable.icon_clear);
        // Stays hidden until afterTextChanged sees non-blank text; prefilling the nick does not
        // trigger it, since the watcher is attached later in bindActions.
        imgClear.setVisibility(View.INVISIBLE);
        imgClear.setLayoutParams(fParams);
        // Added before the icon so the icon is drawn on top, at the right edge of the field.
        fLayout.addView(createNickEditText());
        fLayout.addView(imgClear);
        return fLayout;
    }

    private EditText createNickEditText() {
        EditText editText = new EditText(rootView.getContext());
        editText.setId(R.id.edit_input);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_small));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(params);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.requestFocus();

        editText.setHint("请输入昵称(最多16个字符)");
        String userNick = UserManager.getInstance().getUserNick();
        // Prefills the current nick and puts the cursor after it.
        if (!TextUtils.isEmpty(userNick)) {
            editText.setText(userNick);
            editText.setSelection(editText.length());
        }
        editText.setPadding(dpUnit * 10, dpUnit * 15, dpUnit * 20, dpUnit * 15);
        // -1 is the ARGB int 0xFFFFFFFF, an opaque white background.
        editText.setBackgroundColor(-1);
        // Caps input at 16 characters to match the hint; longer typed or pasted text is cut off.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
        return editText;
    }

    @Override
    protected void bindActions() {

        // The listener is set for every index, but onClick acts only for the nickname, the one
        // case where the button stays visible.
        findViewById(R.id.tv_save).setOnClickListener(this);
        if (INDEX_NICK == index) {
            // Relies on initViews having created the field with this id.
            EditText editText = (EditText) findViewById(R.id.edit_input);
            editText.setOnEditorActionListener(this);
            // Shows the keyboard 200 ms later rather than at once, after the field built in
            // initViews has had time to be attached and focused.
            editText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) editText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, 200L);
            ImageView imgClear = (ImageView) findViewById(R.id.img_clear);
            imgClear.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Clearing the text fires afterTextChanged, which hides the icon again.
                    editText.setText("");
                }
            });
            editText.addTextChangedListener(this);
        }
    }
    
    private View createDividerLine() {
        View line = new View(getLayoutInflater().getContext());
        // The height is half a dp truncated to int; e.g. a dpUnit of 3 gives (int) 1.5 = 1 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5 * dpUnit));
        line.setLayoutParams(params);
        line.setBackgroundColor(0x1A000000);
        return line;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Fires for the Done key set in createNickEditText; returning true consumes the action
        // whether or not the nick is accepted, so a blank nick keeps the screen open.
        if (validateNick()) {
            setResult(index ,getIntent());
            finish();
        }
        return true;
    }
    private boolean validateNick() {
        EditText editText = (EditText) findViewById(R.id.edit_input);
        String nick = editText.getText().toString();
        if (StringUtil.isBlank(nick)) {
            CustomToast.showToast("请输入昵称");
            return false;
        }
        // Stores the nick in the launching intent as a side effect, so callers pass getIntent() to
        // setResult afterwards.
        getIntent().putExtra("data", nick);
        return true;
    }
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_save && INDEX_NICK == index){
            if(validateNick()){
                setResult(index ,getIntent());
                finish();
            }
        }
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Shows the clear icon only while the field holds non-blank text.
        if (StringUtil.isNotBlank(editable.toString())) {
            findViewById(R.id.img_clear).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.img_clear).setVisibility(View.INVISIBLE);
        }
    }

}
