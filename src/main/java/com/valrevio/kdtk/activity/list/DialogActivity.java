/*
 * Hosts one of several fragments in a window stretched to fill the screen, chosen by the integer
 * "type" extra. Type 1 shows AddressFormFragment with the "pcode" extra, 2 shows ImageListFragment
 * with the whole extras bundle, 3 shows NoHeadFragment and 5 shows SearchFragment. The static
 * helpers build the type-2 intent from one URL or a list of URLs and start it with the no_change
 * animation on both sides. onBackPressed and the type-2 failure path repeat that animation, so the
 * screen appears and leaves without a visible transition.
 */
package com.valrevio.kdtk.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.AddressFormFragment;
import com.valrevio.kdtk.fragment.ImageListFragment;
import com.valrevio.kdtk.fragment.NoHeadFragment;
import com.valrevio.kdtk.fragment.SearchFragment;

import java.util.ArrayList;

public class DialogActivity extends BaseActivity3 {

    /**
     * Wraps the single URL in a one-element list so both entry points share the same intent
     * building.
     */
    public static void startImageListActivity(Context context, String imageUrl) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(imageUrl);
        startImageListActivity(context, list);
    }

    /**
     * onCreate reads back type 2 and the list under "data". Because context is cast to Activity
     * for overridePendingTransition, callers must pass an Activity.
     */
    public static void startImageListActivity(Context context, ArrayList<String> list) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("type", 2);
        intent.putStringArrayListExtra("data", list);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.no_change, R.anim.no_change);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing extra and leads straight to finish, before any layout is built.
        int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
        } else {
            FrameLayout layout = new FrameLayout(this);
            // The id lets the replace transactions below target this container, which is created
            // in code rather than inflated.
            layout.setId(R.id.content_layout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            setContentView(layout);

            // Makes the window match its parent in both directions before any fragment is
            // attached.
            WindowManager.LayoutParams home_Params = getWindow().getAttributes();
            home_Params.height = WindowManager.LayoutParams.MATCH_PARENT;
            home_Params.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(home_Params);
            switch (type) {

                case 1:
                    final AddressFormFragment dfragment = new AddressFormFragment();
                    Bundle b = new Bundle();
                    b.putString("pcode", getIntent().getStringExtra("pcode"));
                    dfragment.setArguments(b);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_layout, dfragment).commit();
                    // A transparent window background, also used by case 5, lets whatever lies
                    // behind show around the fragment's own views.
                    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    break;
                case 2:
                    ArrayList<String> list = getIntent().getStringArrayListExtra("data");
                    // A type-2 intent without a list closes immediately, using the same no_change
                    // transition the launcher used.
                    if (list == null) {
                        finish();
                        overridePendingTransition(R.anim.no_change, R.anim.no_change);
                    } else {
                        ImageListFragment imageListFragment = new ImageListFragment();
                        // The whole extras bundle, including "data" and "type", becomes the
                        // fragment's arguments.
                        Bundle arg = getIntent().getExtras();
                        imageListFragment.setArguments(arg);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_layout, imageListFragment).commit();
                    }
                    break;
                case 3:
                    android.support.v4.app.Fragment sFragment = new NoHeadFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_layout, sFragment).commit();
                    // Unlike cases 1 and 5, this case fills the window with a solid ColorDrawable
                    // built from a packed int colour.
                    getWindow().setBackgroundDrawable(new ColorDrawable(-854537));
                    break;
                case 5:
                    SearchFragment searchFragmet = new SearchFragment();
                    searchFragmet.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_layout, searchFragmet).commit();
                    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the finishing activity leaves with no visible animation, matching
        // how it was started.
        overridePendingTransition(R.anim.no_change, R.anim.no_change);
    }
}
