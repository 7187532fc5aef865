/*
 * Builds the points page in code, loads its numbers from PointTaskService.detail once the activity
 * is created, and lets the user check in or open the ranking and the journal. A check-in disables
 * its button until the answer comes, shows the result through a dialog class looked up in
 * BeanManager (or a toast when none is found), then reloads the detail so the balance and week
 * points take in the new points. Each network callback checks getActivity() first, since it may
 * arrive after the fragment has left its activity.
 */
package com.valrevio.pointtask;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.yt.ytdeep.client.dto.CheckInDTO;
import com.yt.ytdeep.client.dto.PointPageDetailDTO;

/**
 * The points page: the user's balance, this week's points and place, how many tasks there are to
 * earn points with, the daily check-in (its result in the dialog registered under
 * CHECK_IN_DIALOG_BEAN), and the way to this week's ranking and to the points journal (both shown
 * by FragContainerActivity).
 */
public class PointTaskFragment extends Fragment {

    private static final String TAG = "PointTaskFragment";

    /**
     * The bean key of the check-in result dialog's class.
     */
    static final String CHECK_IN_DIALOG_BEAN = "pointtask.CheckInSuccessDialog";

    /**
     * Started by class name through setClassName, so this class holds no compile-time reference to
     * that activity.
     */
    static final String FRAG_CONTAINER = "com.valrevio.common.FragContainerActivity";
    /**
     * FragContainerActivity's types of the ranking and the journal.
     */
    static final int TYPE_POINT_RANKING = 0x02;
    /**
     * Passed by openContainer as the int extra named "type".
     */
    static final int TYPE_JOUR_LIST = 0x03;

    private TextView balanceView;
    private TextView weekView;
    private TextView rankView;
    private TextView tasksView;
    private TextView statusView;
    private Button checkInButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels: at density 2.0 this is 32 px; the cast truncates, so at
        // density 1.33 the 21.28 becomes 21.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);

        // The order of these calls is the order on screen. The fields set here are written by
        // render and loadDetail, so those must only run after onCreateView.
        balanceView = addText(content, 22);
        weekView = addText(content, 15);
        rankView = addText(content, 15);
        tasksView = addText(content, 15);
        statusView = addText(content, 13);

        // Kept in a field so checkIn can disable it while a request is in flight.
        checkInButton = addButton(content, "签到");
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
        addButton(content, "积分排行").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContainer(TYPE_POINT_RANKING);
            }
        });
        addButton(content, "积分明细").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContainer(TYPE_JOUR_LIST);
            }
        });

        // A ScrollView takes a single child, so the whole column goes in as one view and scrolls
        // when it is taller than the screen.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(content);
        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading here, after onCreateView has run, means statusView and the other views exist
        // before loadDetail writes to them.
        loadDetail();
    }

    private TextView addText(LinearLayout parent, int sizeSp) {
        TextView view = new TextView(getActivity());
        view.setTextSize(sizeSp);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private Button addButton(LinearLayout parent, String text) {
        Button button = new Button(getActivity());
        button.setText(text);
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void loadDetail() {
        // The loading text stays until render clears it on success or the server message replaces
        // it on failure.
        statusView.setText("加载中…");
        PointTaskService service = BeanManager.getBean(PointTaskService.class);
        service.detail(new INetDataHandler<PointPageDetailDTO>() {
            @Override
            public void bizSuccess(PointPageDetailDTO detail) {
                // The answer can arrive after the fragment left its activity; the views are then
                // not touched.
                if (getActivity() == null) {
                    return;
                }
                render(detail);
            }

            @Override
            public boolean bizFail(RPCResult<PointPageDetailDTO> result, NetResponse<PointPageDetailDTO> response) {
                if (getActivity() != null) {
                    statusView.setText(result.getMsg());
                }
                return true;
            }
        });
    }

    void render(PointPageDetailDTO detail) {
        // Cleared before the null check, so a null detail removes the loading text but leaves the
        // values of an earlier load in place.
        statusView.setText("");
        if (detail == null) {
            return;
        }
        balanceView.setText("积分余额：" + valueOf(detail.getBalance()));
        StringBuilder week = new StringBuilder("本周积分：").append(valueOf(detail.getWeekAmount()));
        // The change is shown only when it is non-zero, with an explicit plus for gains: 12 gives
        // "（+12）", while -3 gives "（-3）" because the number carries its own minus.
        if (detail.getDeltaAmount() != null && detail.getDeltaAmount() != 0) {
            week.append("（").append(detail.getDeltaAmount() > 0 ? "+" : "").append(detail.getDeltaAmount()).append("）");
        }
        weekView.setText(week);
        // The server's rank text wins; otherwise a positive place is shown, e.g. rankText null and
        // weekRankNo 4 give "本周排名：第4名"; a null or zero place falls to the no-rank text.
        if (detail.getRankText() != null && detail.getRankText().length() > 0) {
            rankView.setText(detail.getRankText());
        } else if (detail.getWeekRankNo() != null && detail.getWeekRankNo() > 0) {
            rankView.setText("本周排名：第" + detail.getWeekRankNo() + "名");
        } else {
            rankView.setText("本周暂无排名");
        }
        // A null task list counts as zero tasks.
        int tasks = detail.getPointTasks() == null ? 0 : detail.getPointTasks().size();
        tasksView.setText("可做任务：" + tasks + "项");
    }

    private static long valueOf(Long value) {
        // Null becomes 0, so the page never prints "null" and unboxing cannot throw.
        return value == null ? 0 : value;
    }

    private void checkIn() {
        // Disabled so a second tap cannot start another check-in before the first answers; both
        // callbacks enable it again.
        checkInButton.setEnabled(false);
        PointTaskService service = BeanManager.getBean(PointTaskService.class);
        service.checkIn(new INetDataHandler<CheckInDTO>() {
            @Override
            public void bizSuccess(CheckInDTO checkIn) {
                // When the fragment has left its activity the method returns at once, leaving the
                // button as it is and showing nothing.
                if (getActivity() == null) {
                    return;
                }
                checkInButton.setEnabled(true);
                showCheckInResult(checkIn);
                // Reloaded after a successful check-in so the balance and week points include the
                // points just earned.
                loadDetail();
            }

            @Override
            public boolean bizFail(RPCResult<CheckInDTO> result, NetResponse<CheckInDTO> response) {
                if (getActivity() != null) {
                    checkInButton.setEnabled(true);
                    CustomToast.showToast(result.getMsg());
                }
                return true;
            }
        });
    }

    /**
     * Shows the check-in result in the dialog class registered under CHECK_IN_DIALOG_BEAN; without
     * one, in a toast.
     */
    @SuppressWarnings("unchecked")
    private void showCheckInResult(CheckInDTO checkIn) {
        DialogFragment dialog = null;
        try {
            // The bean is expected to be a Class object; the cast is unchecked, hence the
            // suppressed warning. Any failure here, from a bean of another type to a class without
            // a usable no-argument constructor for newInstance, is logged and falls back to the
            // toast below.
            Class<? extends DialogFragment> dialogClass = (Class<? extends DialogFragment>) BeanManager.getBean(CHECK_IN_DIALOG_BEAN);
            if (dialogClass != null) {
                dialog = dialogClass.newInstance();
            }
        } catch (Exception e) {
            Logger.e(TAG, "check-in dialog", e);
        }
        if (dialog == null) {
            // The toast shows the same text the dialog would, built by buildMessage; a null
            // check-in gives an empty text.
            CustomToast.showToast(CheckInSuccessDialog.buildMessage(checkIn));
            return;
        }
        Bundle args = new Bundle();
        // The dialog reads the DTO back under ARG_CHECK_IN, so the key must be the same on both
        // sides.
        args.putSerializable(CheckInSuccessDialog.ARG_CHECK_IN, checkIn);
        dialog.setArguments(args);
        // commitAllowingStateLoss, since this runs in a network callback that may come after
        // onSaveInstanceState, where a plain commit throws IllegalStateException; the dialog may
        // then not survive a restore. The bean key doubles as the fragment tag.
        getFragmentManager().beginTransaction().add(dialog, CHECK_IN_DIALOG_BEAN).commitAllowingStateLoss();
    }

    private void openContainer(int type) {
        Intent intent = new Intent();
        // The activity is named by string and resolved in this app's package through
        // getActivity().
        intent.setClassName(getActivity(), FRAG_CONTAINER);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
