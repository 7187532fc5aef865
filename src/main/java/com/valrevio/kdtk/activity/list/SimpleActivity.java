/*
 * A generic screen with a common header that swaps a fragment into R.id.content_layout according
 * to the "type" extra, setting the header title for each case. Several cases check that their
 * required extras are present and finish otherwise. The chosen fragment is kept in
 * currentFragment, which the header's help icon passes to the join-classroom activity along with a
 * request code. showResourceList is the static launcher for type 9. Subclasses can change the
 * icon's image and click action through getHelpIconRes and onHelpClick.
 */
package com.valrevio.kdtk.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.GoodsDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.JoinOnlineClassRoomActivity;
import com.valrevio.zzm.bookdetail.BookDetailFragment;
import com.valrevio.kdtk.fragment.CourseListFragment;
import com.valrevio.kdtk.fragment.GoodsAddressFragment;
import com.valrevio.kdtk.fragment.GoodsDetailFragment;
import com.valrevio.kdtk.fragment.NoHeadFragment;
import com.valrevio.kdtk.fragment.OrderListFragment;
import com.valrevio.kdtk.fragment.OrderStateFragment;
import com.valrevio.kdtk.helper.OrderHelper;
import com.valrevio.kdtk.model.ReceiveAddress;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.qr.ResourceListFragment;

public class SimpleActivity extends BaseActivity3 {
    /**
     * The fragment last committed; onHelpClick hands it to the join-classroom request.
     */
    protected Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout must contain both the common header and R.id.content_layout, because
        // the cases below look up each of them.
        LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.simple_activity, null);
        setContentView(ll);

        int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
        } else {
            switch (type) {

                case 1:
                    // which picks the title. A value of 1 also adds the help icon, 2 changes the
                    // title, and any other value, including the default 0, keeps the first title
                    // with no icon.
                    int which = getIntent().getIntExtra("which", 0);

                    String title = "课堂";
                    if (which == 1) {
                        title = "课堂";
                        addHelpIcon();
                    } else if (which == 2) {
                        title = "书籍";
                    }
                    setHeadTitle(title);
                    currentFragment = new CourseListFragment();
                    currentFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_layout, currentFragment).commit();
                    break;
                case 2:
                    setHeadTitle("我的错题");
                    break;
                case 3:
                    showGoodsAddress();
                    break;
                case 5:
                    showNoHeadFragment();
                    break;
                case 6:
                    showGoodsDetail();
                    break;
                case 7:
                    showOrderState();
                    break;
                case 8:
                    setHeadTitle("全部订单");
                    currentFragment = new OrderListFragment();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_layout, currentFragment).commit();
                    break;
                case 9:
                    String qrcode = getIntent().getStringExtra("qrcode");
                    // A blank or missing qrcode ends the screen, and break leaves the switch so no
                    // fragment is created.
                    if (StringUtil.isBlank(qrcode)) {
                        finish();
                        break;
                    }

                    setHeadTitle("资源列表");
                    currentFragment = new ResourceListFragment();
                    currentFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_layout, currentFragment).commit();
                    break;
                case 10:
                    // -1 marks a missing bookId. The primitive is boxed for equals, so a bookId of
                    // -1 finishes the screen, and so does a null or empty bookName.
                    long bookId = getIntent().getLongExtra("bookId",-1);
                    String bookName = getIntent().getStringExtra("bookName");
                    if (Long.valueOf(-1).equals(bookId) || TextUtils.isEmpty(bookName)) {
                        finish();
                        break;
                    }

                    // The book name doubles as the header title.
                    setHeadTitle(bookName);
                    currentFragment = new BookDetailFragment();
                    currentFragment.setArguments(getIntent().getExtras());
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_layout, currentFragment).commit();
                    break;
            }
        }
    }

    /**
     * Type 9 routes onCreate to the resource list case, and the review flag travels in the extras.
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, which Android requires when
     * starting an activity from outside an activity.
     */
    public static void showResourceList(Context context, String qrcode, boolean review) {
        Intent intent = new Intent(context, SimpleActivity.class);
        intent.putExtra("qrcode", qrcode);
        intent.putExtra("review", review);
        intent.putExtra("type", 9);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void showNoHeadFragment() {
        // Writes canFinish=false into this activity's own intent before the fragment exists, so
        // anything that later reads that intent sees it.
        getIntent().putExtra("canFinish", false);
        // Removes the common header from its parent so the headerless fragment gets the screen;
        // the layout must contain the header for this lookup.
        View head_view = findViewById(R.id.common_head_id);
        ViewGroup parent = (ViewGroup) head_view.getParent();
        parent.removeView(head_view);
        currentFragment = new NoHeadFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, currentFragment).commit();
    }

    private void showGoodsAddress() {
        setHeadTitle("收货地址");
        // The title is set before the null check, so it is applied even when the screen then
        // finishes.
        GoodsDTO data = (GoodsDTO) getIntent().getSerializableExtra("data");
        if (data == null) {
            finish();
        } else {
            currentFragment = new GoodsAddressFragment();
            Bundle b = new Bundle();
            b.putSerializable("data", data);
            // Quantity defaults to 1 when the caller omits "num". Only "data" and "num" are
            // forwarded, unlike the cases that pass all the extras.
            b.putInt("num", getIntent().getIntExtra("num", 1));
            currentFragment.setArguments(b);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, currentFragment).commit();
        }
    }

    private void showOrderState() {
        ReceiveAddress address = (ReceiveAddress) getIntent().getSerializableExtra("address");
        UserOrderDTO orderDTO = (UserOrderDTO) getIntent().getSerializableExtra("order");
        // Both extras are required. The address is only checked here and reaches the fragment
        // through the full extras bundle.
        if (orderDTO == null || address == null) {
            finish();
        } else {
            // The header title is the order's online-payment state as worked out by OrderHelper.
            String state = OrderHelper.getInstance().getOrderStateOfOnlinePayment(orderDTO);
            setHeadTitle(state);
            currentFragment = new OrderStateFragment();
            currentFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, currentFragment).commit();
        }
    }

    private void showGoodsDetail() {
        setHeadTitle("资料详情");
        // The fragment is created before the null check; when data is missing it is never
        // committed.
        currentFragment = new GoodsDetailFragment();
        GoodsDTO data = (GoodsDTO) getIntent().getSerializableExtra("data");
        if (data == null) {
            finish();
        } else {
            Bundle b = new Bundle();
            b.putSerializable("data", data);
            currentFragment.setArguments(b);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout,
                    currentFragment).commit();
        }
    }

    /**
     * Subclasses can override this to change the image addBelpIcon places in the header.
     */
    protected int getHelpIconRes() {
        return R.drawable.icon_join_classroom;
    }

    protected void onHelpClick() {
        // Request code 1001 identifies the join-classroom request to whoever receives its result.
        JoinOnlineClassRoomActivity.toActivity(currentFragment, 1001);
    }

    protected void addHelpIcon() {
        // The header must be a RelativeLayout, because the icon relies on its right-alignment and
        // centring rules.
        RelativeLayout root_view = (RelativeLayout) findViewById(R.id.common_head_id);
        Context context = getLayoutInflater().getContext();
        ImageView helpIcon = new ImageView(context);
        RelativeLayout.LayoutParams helpIconParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        helpIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        helpIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        helpIcon.setLayoutParams(helpIconParams);
        // Padding of 20 dp on the left and 15 dp on the right is converted to pixels for the
        // current display; the icon spans the full header height.
        helpIcon.setPadding(DisplayUtil.dipToPixels(getResources(), 20), 0,
                DisplayUtil.dipToPixels(getResources(), 15), 0);
        helpIcon.setImageResource(getHelpIconRes());
        root_view.addView(helpIcon);

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHelpClick();
            }
        });
    }
}
