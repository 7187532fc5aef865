package com.valrevio.zzm.home.bookshelf.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.BookChapter;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.valrevio.zzm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's catalogue for BookCatalogView: one group per chapter, one child per section (both
 * CrCodeDTOs). While the book is locked (the delegate's shouldPlay(): not bought, or its study
 * card not bound) the sections of chapters that are not free show a lock and the free chapters
 * carry a "free" mark.
 */
public class CatalogAdapter extends BaseExpandableListAdapter {

    /**
     * Whether the book's non-free content is locked right now.
     */
    public interface CatalogDelegate {
        boolean shouldPlay();
    }

    private final Context context;
    private final List<BookChapter> chapters = new ArrayList<BookChapter>();
    private CatalogDelegate delegate;
    private int payState;

    public CatalogAdapter(Context context) {
        this.context = context;
    }

    public void setDelegate(CatalogDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The chapters to show; the caller calls notifyDataSetChanged.
     */
    public void setData(List<BookChapter> data) {
        chapters.clear();
        if (data != null) {
            chapters.addAll(data);
        }
    }

    /**
     * One of BookCatalogActivity's PAY_STATE_ values; the rows are drawn again for it (whether the
     * book is locked is asked of the delegate).
     */
    public void setPayState(int payState) {
        this.payState = payState;
        notifyDataSetChanged();
    }

    /**
     * A chapter anyone may open: one with no auth type, or one that asks for nothing or a login
     * only.
     */
    public boolean isGroupFree(int groupPosition) {
        CrCodeDTO chapter = getGroup(groupPosition).getChapter();
        Integer authType = chapter == null ? null : chapter.getAuthType();
        return authType == null
                || CrCodeDTO.CRCODE_AUTH_CODE_NEED_NO.equals(authType)
                || CrCodeDTO.CRCODE_AUTH_CODE_NEED_LOGIN.equals(authType);
    }

    private boolean isLocked() {
        return delegate != null && delegate.shouldPlay();
    }

    public int getPayState() {
        return payState;
    }

    @Override
    public int getGroupCount() {
        return chapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CrCodeDTO> sections = getGroup(groupPosition).getSections();
        return sections == null ? 0 : sections.size();
    }

    @Override
    public BookChapter getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public CrCodeDTO getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getSections().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        CrCodeDTO chapter = getGroup(groupPosition).getChapter();
        return chapter != null && chapter.getId() != null ? chapter.getId() : groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        CrCodeDTO section = getChild(groupPosition, childPosition);
        return section != null && section.getId() != null ? section.getId() : childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.item_catalog_group, null);
        }
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView freeView = (TextView) view.findViewById(R.id.tv_free);
        ImageView arrowView = (ImageView) view.findViewById(R.id.iv_arrow);
        CrCodeDTO chapter = getGroup(groupPosition).getChapter();
        titleView.setText(chapter == null ? null : chapter.getCrName());
        freeView.setVisibility(isLocked() && isGroupFree(groupPosition) ? View.VISIBLE : View.GONE);
        arrowView.setRotation(isExpanded ? 180f : 0f);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(context, R.layout.item_catalog_child, null);
        }
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        ImageView lockView = (ImageView) view.findViewById(R.id.iv_lock);
        CrCodeDTO section = getChild(groupPosition, childPosition);
        titleView.setText(section == null ? null : section.getCrName());
        lockView.setVisibility(isLocked() && !isGroupFree(groupPosition) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
