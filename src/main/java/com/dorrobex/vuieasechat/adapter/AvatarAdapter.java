package com.dorrobex.vuieasechat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Grid adapter that shows one avatar per invited member, in the same order as the members list.
 */
public class AvatarAdapter extends BaseAdapter {
    private List<String> mList;
    private List<String> memberList;

    private Context mContext;

    public AvatarAdapter(Context context,String creater,String avatar,List<String> members) {
        mContext=context;

        this.memberList=members;
        // The avatar list is built once here, so later changes to members do not change getCount
        // or what is shown.
        mList = getInviteMember(creater,avatar,members);

    }
    /**
     * Maps each member name to its path in the avatar JSON, falling back to the default avatar
     * name when the key is missing or empty. If avatar is null or not valid JSON, every member
     * gets the default avatar name; if members is null, the list stays empty.
     */
    private List<String> getInviteMember(String creater,String avatar, List<String> members){
        List<String> avatarlist = new ArrayList<>();
        try {
            JSONObject avatarJson = new JSONObject(avatar);

            for (int i=0;i<members.size();i++){
                String member = members.get(i);
                String avatarPath = avatarJson.optString(member,"");
                if (TextUtils.isEmpty(avatarPath)){
                    avatarlist.add("ease_default_avatar");
                }else {
                    avatarlist.add(avatarPath);
                }

            }
        }catch (Exception e){
            while (members != null && avatarlist.size() < members.size()) {
                avatarlist.add("ease_default_avatar");
            }
        }
        return avatarlist;
    }
    @Override
    public int getCount() {
        // The count comes from the built avatar list, not from memberList.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int positoin, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view==null){
            viewHolder=new ViewHolder();
            // Rows are inflated only when no recycled view is passed in; the holder is kept in the
            // tag so later calls skip findViewById.
            view=LayoutInflater.from(mContext).inflate(UZResourcesIDFinder.getResLayoutID("em_mo_avatar_item"),null);
            viewHolder.vAvatar= (ImageView) view.findViewById(UZResourcesIDFinder.getResIdID("iv_avater"));
            view.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) view.getTag();
        }
        String avatar = mList.get(positoin);
        // An empty entry falls back to the default drawable. Entries built above are never empty,
        // since missing paths were already replaced with a name.
        if(TextUtils.isEmpty(avatar)){
            Glide.with(mContext).load(UZResourcesIDFinder.getResDrawableID("ease_default_avatar"))
                    .into(viewHolder.vAvatar);
        }else{
            // A path that cannot be loaded shows the default drawable through error().
            Glide.with(mContext).load(mList.get(positoin)).error(UZResourcesIDFinder.getResDrawableID("ease_default_avatar"))
                    .into(viewHolder.vAvatar);
        }


        return view;
    }
    class ViewHolder{
        ImageView vAvatar;
    }

}
