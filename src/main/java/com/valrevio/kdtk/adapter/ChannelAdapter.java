package com.valrevio.kdtk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.component.treeview.ChannelTreeElement;
import com.valrevio.kdtk.component.treeview.TreeViewAdapter;
import com.valrevio.kdtk.model.ChannelModel;

/**
 * The rows of a ChannelView: a channel tree (ChannelModel) in the item layout of the tree's kind,
 * each row indented by its level, with its count and an action (open the channel's items) that
 * goes to the AdapterDelegate; opening and closing rows is TreeViewItemClickListener's.
 */
public class ChannelAdapter extends TreeViewAdapter {

    /**
     * Hears the action of a row: the channel's id (as text) and name.
     */
    public interface AdapterDelegate {
        void onExerciseClick(String channelId, String cName);
    }

    private final ChannelModel channelModel;
    private final int itemLayout;
    /** One dp in pixels; a level is indented by 20 of them. */
    private final int padding;
    private AdapterDelegate adapterDelegate;

    public ChannelAdapter(ChannelModel channelModel, int itemLayout, int padding) {
        super(channelModel.getElements(), channelModel.getElementsData(), null);
        this.channelModel = channelModel;
        this.itemLayout = itemLayout;
        this.padding = padding;
    }

    public void setAdapterDelegate(AdapterDelegate adapterDelegate) {
        this.adapterDelegate = adapterDelegate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        }
        final ChannelTreeElement element = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.tree_icon);
        TextView name = (TextView) view.findViewById(R.id.tree_name);
        TextView count = (TextView) view.findViewById(R.id.tree_count);
        View action = view.findViewById(R.id.btn_exercise);

        view.setPadding(padding * 20 * element.getLevel() + padding * 10, view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
        name.setText(element.getName());
        if (element.isHasChildren()) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(element.isExpanded() ? R.drawable.ic_tree_expanded : R.drawable.ic_tree_collapsed);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        count.setText(countText(element));
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterDelegate != null) {
                    adapterDelegate.onExerciseClick(String.valueOf(element.getId()), element.getName());
                }
            }
        });
        return view;
    }

    /**
     * What counts under the row: favourites and mistakes by number, the home tree as done/all.
     */
    private String countText(ChannelTreeElement element) {
        switch (channelModel.getType()) {
            case ChannelModel.TYPE_FAV_EXAMITEM:
            case ChannelModel.TYPE_MISTAKE:
                return element.getRightCount() + "题";
            case ChannelModel.TYPE_FAV_KNOWLEDGE:
                return element.getRightCount() + "个";
            default:
                return element.getRightCount() + "/" + element.getTotalCount();
        }
    }
}
