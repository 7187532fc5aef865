/*
 * Lets the user pick books by switching one fragment container between a book list and a book
 * search view. The add button creates the search fragment on first use and swaps it in, sliding a
 * search bar into view; going back hides the bar again once its exit animation ends. The button
 * beside the input toggles between barcode scanning and keyword search depending on whether the
 * input is empty, and the button's tag tracks which mode is active. A scan runs in a separate
 * activity, and its result returns through onActivityResult as a barcode search. Hint overlays
 * appear whenever the shared preference store reports that their tips key still needs showing.
 */
package com.valrevio.zzm.lib.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.ui.TipsMask;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.qr.QRScannerActivity;

@Deprecated
public class ARBookActivity extends BaseActivity2 {

    /**
     * This request code links the scanner launched in clickListener to the result handled in
     * onActivityResult.
     */
    private static final int REQUEST_SCAN = 100;

    private View searchBar;
    private ImageView searchButton;
    private EditText searchInput;
    private ImageView addButton;
    private BookListFragment bookListFragment;
    private BookSearchFragment searchFragment;
    /**
     * Holds the fragment last passed to switchFragment. It is compared by identity with
     * searchFragment to choose the search bar animation and the back behaviour.
     */
    private Fragment currentFragment;

    @Override
    public void initTitle() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.ar_activity_title_book);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_main);

        searchBar = findViewById(R.id.ly_search);
        searchButton = (ImageView) findViewById(R.id.button);
        searchInput = (EditText) findViewById(R.id.input);
        addButton = (ImageView) findViewById(R.id.img_add);

        bookListFragment = new BookListFragment();

        searchInput.addTextChangedListener(searchTextWatcher);
        searchInput.setOnTouchListener(touchListener);
        searchInput.setOnEditorActionListener(editorActionListener);
        // The tag starts as "scan" to match the empty input. afterTextChanged and onClick both
        // read it to learn the button's current role.
        searchButton.setTag("scan");
        searchButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        // On this first call, currentFragment and searchFragment are both null. switchFragment
        // therefore takes its second branch and plays the exit animation on the search bar, which
        // ends with the bar hidden and the add button shown.
        switchFragment(bookListFragment);
        setTitle("选择书籍");
        
        
        // When the store reports that the "AR_BOOK_LIST" tip is still needed, a padded text hint
        // is pointed at the add button through a TipsMask overlay.
        if(((SharedPreferenceStoreManager) BeanManager.getBean(SharedPreferenceStoreManager.class)).needShowTips("AR_BOOK_LIST")){
        	int marging = DensityUtil.dp2px(getResources(), 10);
        	TextView textView = new TextView(this);
    		textView.setText("您可以在这里添加带AR标识的书籍！");
    		textView.setPadding(marging, marging, marging, marging);
    		textView.setTextColor(-12105913);
    		textView.setBackgroundResource(R.drawable.shape_roundrect_white);
			TipsMask tipsMask = new TipsMask(this);
			tipsMask.setTipsViewMargin(marging, marging);
			tipsMask.show(addButton, textView);
        }
        
    }

    @Override
    public void onBackPressed() {
        // Pressing back in the search view returns to the book list instead of leaving the
        // activity.
        if (currentFragment == searchFragment) {
            switchFragment(bookListFragment);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Only a successful scan that returns data is used, and only once the search fragment
        // exists. The barcode text arrives in the "result" extra.
        if (requestCode == REQUEST_SCAN && responseCode == RESULT_OK && data != null && searchFragment != null) {
            searchFragment.searchBookByBarCode(data.getStringExtra("result"));
        }
    }

    private void switchFragment(Fragment fragment) {
        // Every switch replaces the container's content using the slide animations, and the title,
        // add button and search bar are then adjusted to match.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
        ft.replace(R.id.fragment, fragment);
        ft.commit();


        // Entering the search view clears the title, hides the add button and slides the search
        // bar in at once.
        if (fragment == searchFragment) {
        	setTitle("");
            addButton.setVisibility(View.GONE);
            this.searchBar.setVisibility(View.VISIBLE);
            this.searchBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_right));
        }else if(currentFragment == searchFragment){
        	Animation anim = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
            anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					setTitle("选择书籍");
					addButton.setVisibility(View.VISIBLE);
                    searchBar.setVisibility(View.GONE);
				}
			});
            this.searchBar.startAnimation(anim);
        }
        
        // This assignment must come after the comparisons above, because they depend on the
        // previous fragment.
        currentFragment = fragment;
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The tag check makes the switch to search mode run only on the first non-empty text,
            // not on every keystroke. The close icon drawn at the right end marks the area that
            // touchListener treats as a clear tap.
            if (s.length() > 0 && searchButton.getTag().equals("scan")) {
                UiUtils.setCompoundDrawablesWithIntrinsicBounds(searchInput, 0, 0, R.drawable.ar_close, 0);

                searchButton.setImageResource(R.drawable.navibar_search);
                searchButton.setTag("search");
            } else if (s.length() == 0) {
                UiUtils.setCompoundDrawablesWithIntrinsicBounds(searchInput, R.drawable.navibar_search, 0, 0, 0);
                searchButton.setImageResource(R.drawable.navibar_scan_barcode);
                searchButton.setTag("scan");
            }
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
		@Override
        public boolean onTouch(View v, MotionEvent event) {
            // A tap on the right end of the input clears it
            if (v == searchInput && event.getAction() == MotionEvent.ACTION_UP && event.getX() > searchInput.getWidth() - DensityUtil.dp2px(getResources(), 30)) {
                searchInput.setText("");
                return true;
            }
            return false;
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action runs a keyword search with the current text and hides the soft
            // keyboard if the input method is active. Returning true consumes the action.
            searchFragment.searchBookByKeyword(searchInput.getEditableText().toString());
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	if(v == searchButton){
        		// The previous results are cleared before either mode's action runs.
        		searchFragment.clearSearchResult();
        		// The tag chooses between a keyword search and a barcode scan. A scan's result
        		// comes back later through onActivityResult under REQUEST_SCAN.
        		if(searchButton.getTag().equals("search")){
            		searchFragment.searchBookByKeyword(searchInput.getEditableText().toString());
            	}else if(searchButton.getTag().equals("scan")){
                    // The scanner is started with the "rawmode" extra set to true.
                    startActivityForResult(new Intent(ARBookActivity.this, QRScannerActivity.class).putExtra("rawmode", true), REQUEST_SCAN);
                }
        	}else if(v == addButton){
        		// The search fragment and its scan tip are created only on the first press of the
        		// add button. Later presses reuse the same instance, which onActivityResult and
        		// the search listeners also depend on.
        		if(searchFragment == null){
        			searchFragment = new BookSearchFragment();
        			// This shows the "AR_BOOK_SCAN" tip, pointed at the scan/search button, under
        			// the same store check and layout as the book list tip in onCreate.
        			if(((SharedPreferenceStoreManager) BeanManager.getBean(SharedPreferenceStoreManager.class)).needShowTips("AR_BOOK_SCAN")){
                    	int marging = DensityUtil.dp2px(getResources(), 10);
                    	TextView textView = new TextView(ARBookActivity.this);
                		textView.setText("扫描条形码可以更精确的查找书籍！");
                		textView.setPadding(marging, marging, marging, marging);
                		textView.setTextColor(-12105913);
                		textView.setBackgroundResource(R.drawable.shape_roundrect_white);
            			TipsMask tipsMask = new TipsMask(ARBookActivity.this);
            			tipsMask.setTipsViewMargin(marging, marging);
            			tipsMask.show(searchButton, textView);
                    }
        		}
        		switchFragment(searchFragment);
        	}
        }
    };
}
