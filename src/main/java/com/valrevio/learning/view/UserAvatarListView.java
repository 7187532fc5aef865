/*
 * A grid of circular user avatars limited to a given number of rows. The column count comes from
 * the screen width. When users exceed the available cells, the last cell shows a "more" image
 * instead of an avatar. The outer view only forwards users to its adapter, which decides what each
 * cell shows.
 */
package com.valrevio.learning.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.yt.ytdeep.client.dto.UserDTO;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.learning.R;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.view.NoScrollGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class UserAvatarListView extends LinearLayout {
    private NoScrollGridView gridView;
    private UserAvatarAdapter userAdapter;
    public UserAvatarListView(Context context) {
        super(context);
        initView(context);
    }

    public UserAvatarListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserAvatarListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_user_avatar_list,this,true);
        gridView = (NoScrollGridView) findViewById(R.id.grid_avatar_list);
        userAdapter = new UserAvatarAdapter();
        gridView.setAdapter(userAdapter);
    }
    public void setUsers(List<UserDTO> users,int maxShowRowCount){
        userAdapter.setUsers(users,maxShowRowCount);
    }

    public class UserAvatarAdapter extends BaseAdapter {
        /**
         * True when users were cut off. getCount then adds one extra cell, and getUser returns
         * null for that cell.
         */
        private boolean hasMoreItems = false;

        /**
         * Holds the holder of the cell being bound by getView.
         */
        private AvatarHolder currentHolder;

        private List<UserDTO> users = new ArrayList<>();
        /**
         * Computed once per adapter from the full screen width, at 50 dp per avatar after a 10 dp
         * margin. Example: 1080 px at 3x density gives (1080 - 30) / 150 = 7 columns.
         */
        private int columnCount = (FragmentTags.getScreenWidth() - DensityUtil.dipToPx(10))/DensityUtil.dipToPx(50);
        @Override
        public int getCount() {
            return hasMoreItems ? users.size() + 1 : users.size();
        }

        public void setUsers(List<UserDTO> allUsers, int maxShowRowCount){
            // Example: 7 columns, 2 rows and 20 users. Fourteen cells fit, so the first 13 users
            // are kept and the 14th cell becomes "more". A column count of 0 shows every user.
            if(columnCount>0&&columnCount*maxShowRowCount<allUsers.size()){
                //加上一个特殊item显示更多
                users = allUsers.subList(0, columnCount*maxShowRowCount-1);
            }
            else{
                users = allUsers;
            }
            hasMoreItems = allUsers.size()>users.size();
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        public UserDTO getUser(int position){
            // Positions past the kept users, which can only be the extra "more" cell, yield null.
            return position>users.size()-1?null:users.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, with the holder stored in the view tag so the avatar view is
            // looked up only once per row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_user_avatar_item, null);
                currentHolder = new AvatarHolder();
                currentHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
                convertView.setTag(currentHolder);
            } else {
                currentHolder = (AvatarHolder) convertView.getTag();
            }
            UserDTO user = getUser(position);
            if(user != null) {
                ImageLoader.display(getContext(), user.getSmallPhoto(), R.drawable.ic_course_lecturer_default, currentHolder.avatarView);
            } else {
                // The extra cell loads the "more" image instead of a photo.
                Glide.with(getContext()).load(Integer.valueOf(R.drawable.img_head_portrait_more)).into(currentHolder.avatarView);
            }
            return convertView;
        }

        private class AvatarHolder {
            CircleImageView avatarView;
        }
    }
}
