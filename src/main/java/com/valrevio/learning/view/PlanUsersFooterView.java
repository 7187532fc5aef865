package com.valrevio.learning.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.learning.R;
import com.yt.ytdeep.client.dto.UserDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The foot of a study plan's promotion page: how many have joined the plan and the avatars of some
 * of them (two rows at most).
 */
public class PlanUsersFooterView extends LinearLayout {

    static final int MAX_ROWS = 2;

    private TextView countView;
    private UserAvatarListView avatarListView;

    public PlanUsersFooterView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_plan_users_footer, this);
        countView = (TextView) findViewById(R.id.tv_learner_count);
        avatarListView = (UserAvatarListView) findViewById(R.id.view_learner_avatars);
    }

    /**
     * nums: how many have joined (null: as many as the users given); users: those to show.
     */
    public void setData(Integer nums, List<UserDTO> users) {
        int count = nums != null ? nums : (users == null ? 0 : users.size());
        countView.setText("已有" + count + "人加入学习");
        avatarListView.setUsers(users == null ? new ArrayList<UserDTO>() : users, MAX_ROWS);
    }
}
