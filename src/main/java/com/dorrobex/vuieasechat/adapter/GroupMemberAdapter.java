/*
 * Binds a list of GroupMember entries to grid cells, reusing a recycled cell view when the grid
 * passes one in. Each cell shows the member's nick as text and hands both nick and avatar path to
 * EaseUserUtils to fill the image. The cell layout and view ids are looked up by resource name at
 * run time through UZResourcesIDFinder rather than through generated R constants.
 */
package com.dorrobex.vuieasechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.vuieasechat.domain.GroupMember;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.List;

/**
 * Grid adapter of the group details screen: one cell (avatar and nickname) per member; a null
 * list gives no cells.
 */
public class GroupMemberAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied, so the caller's later changes to this list only show after
     * notifyDataSetChanged.
     */
    private List<GroupMember> mList;

    public GroupMemberAdapter(Context context, List<GroupMember> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is reordered or
        // changed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with attachToRoot false: the grid adds the returned view itself, and the
            // parent is passed only so the item layout's params resolve.
            view = LayoutInflater.from(mContext).inflate(UZResourcesIDFinder.getResLayoutID("em_group_member_item"), parent, false);
        }
        GroupMember member = mList.get(position);
        ImageView avatar = (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("iv_avatar"));
        TextView nick = (TextView) view.findViewById(UZResourcesIDFinder.getResIdID("tv_nick"));
        nick.setText(member.getNick());
        EaseUserUtils.setUserAvatar(mContext, member.getNick(), member.getAvatar(), avatar);
        return view;
    }
}
