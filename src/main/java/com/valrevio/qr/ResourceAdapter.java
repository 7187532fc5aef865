package com.valrevio.qr;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a list of resources: the icon of the resource's kind and its title. Made with the
 * list it fills, the rows carry a check box (R.id.checkBox) and resources can be picked: select()
 * and selectAll(), getSelectResources() the picked ones' ids in list order.
 */
public class ResourceAdapter extends BaseAdapter {

    private final Context context;
    private final boolean selectable;
    private final List<ResourceDTO> resources = new ArrayList<ResourceDTO>();
    private final Set<Long> selected = new LinkedHashSet<Long>();

    /**
     * Rows without check boxes.
     */
    public ResourceAdapter(Context context) {
        this.context = context;
        this.selectable = false;
    }

    /**
     * Rows with check boxes, for the list that shows them.
     */
    public ResourceAdapter(Context context, ListView listView) {
        this.context = context;
        this.selectable = true;
    }

    public void setData(List<ResourceDTO> data) {
        resources.clear();
        if (data != null) {
            resources.addAll(data);
        }
        selected.retainAll(ids());
        notifyDataSetChanged();
    }

    public void clearData() {
        resources.clear();
        selected.clear();
        notifyDataSetChanged();
    }

    public List<ResourceDTO> getData() {
        return new ArrayList<ResourceDTO>(resources);
    }

    private List<Long> ids() {
        List<Long> ids = new ArrayList<Long>();
        for (ResourceDTO res : resources) {
            ids.add(res.getId());
        }
        return ids;
    }

    /**
     * Picks the resource at the position, or lets it go when it was picked; true when it is
     * picked now. A position outside the list picks nothing.
     */
    public boolean select(int position) {
        if (position < 0 || position >= resources.size()) {
            return false;
        }
        Long id = resources.get(position).getId();
        boolean nowSelected;
        if (selected.contains(id)) {
            selected.remove(id);
            nowSelected = false;
        } else {
            selected.add(id);
            nowSelected = true;
        }
        notifyDataSetChanged();
        return nowSelected;
    }

    public void selectAll(boolean select) {
        selected.clear();
        if (select) {
            selected.addAll(ids());
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return position >= 0 && position < resources.size() && selected.contains(resources.get(position).getId());
    }

    /**
     * The ids of the picked resources, in the list's order.
     */
    public List<Long> getSelectResources() {
        List<Long> picked = new ArrayList<Long>();
        for (ResourceDTO res : resources) {
            if (selected.contains(res.getId())) {
                picked.add(res.getId());
            }
        }
        return picked;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public ResourceDTO getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = resources.get(position).getId();
        return id == null ? position : id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        if (convertView == null) {
            row = new Row();
            convertView = row.create();
            convertView.setTag(row);
        } else {
            row = (Row) convertView.getTag();
        }
        ResourceDTO res = getItem(position);
        row.icon.setImageResource(QrCodeUtils.getHistoryResourceType(res.getType()).getIconResId());
        row.title.setText(res.getTitle());
        if (selectable) {
            row.checkBox.setVisibility(View.VISIBLE);
            row.checkBox.setChecked(isSelected(position));
        } else {
            row.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class Row {
        ImageView icon;
        TextView title;
        CheckBox checkBox;

        View create() {
            int pad = DensityUtil.dp2px(context.getResources(), 12);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(pad, pad, pad, pad);
            layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            icon = new ImageView(context);
            int side = DensityUtil.dp2px(context.getResources(), 24);
            layout.addView(icon, new LinearLayout.LayoutParams(side, side));
            title = new TextView(context);
            title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setPadding(pad, 0, pad, 0);
            layout.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            checkBox = new CheckBox(context);
            checkBox.setId(R.id.checkBox);
            // The row takes the tap; the box only shows the state.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            layout.addView(checkBox);
            return layout;
        }
    }
}
