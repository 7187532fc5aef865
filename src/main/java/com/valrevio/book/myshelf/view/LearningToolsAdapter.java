/*
 * Backs a list or grid of learning tools, each a BannerDTO drawn as an icon over its name. setData
 * replaces the adapter's own list and refreshes the view. getView builds a vertical cell in code
 * the first time and reuses it afterwards, filling the icon through ImageLoader and the name from
 * the tool.
 */
package com.valrevio.book.myshelf.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.ImageLoader;
import com.yt.ytdeep.client.dto.BannerDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The learning tools of the study page, each its picture above its name.
 */
public class LearningToolsAdapter extends BaseAdapter {

    private final Context context;
    private final List<BannerDTO> tools = new ArrayList<BannerDTO>();

    public LearningToolsAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list empties the adapter rather than keeping the old tools. The caller's elements are
     * copied into the adapter's own list, so later changes to the caller's list are not seen until
     * setData is called again.
     */
    public void setData(List<BannerDTO> data) {
        tools.clear();
        if (data != null) {
            tools.addAll(data);
        }
        notifyDataSetChanged();
    }

    public BannerDTO getTool(int position) {
        return tools.get(position);
    }

    @Override
    public int getCount() {
        return tools.size();
    }

    @Override
    public Object getItem(int position) {
        return getTool(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever setData changes the order of the
        // tools.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused cell is taken to be one built below, with the icon at child 0 and the name at
        // child 1.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(8, 12, 8, 12);
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(96, 96));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
        }
        BannerDTO tool = tools.get(position);
        ImageView icon = (ImageView) cell.getChildAt(0);
        // Clearing the drawable for a tool without an image keeps a recycled cell from showing the
        // icon of the tool it showed before.
        if (TextUtils.isEmpty(tool.getImgUrl())) {
            icon.setImageDrawable(null);
        } else {
            ImageLoader.loadImage(context, tool.getImgUrl(), icon);
        }
        ((TextView) cell.getChildAt(1)).setText(tool.getName());
        return cell;
    }
}
